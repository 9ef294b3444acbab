package org.cyberix.apiv2.standardReport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;
import javax.ws.rs.core.Link;

import org.immutables.value.Generated;

@Generated(from = "AgedReceivables", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings
@javax.annotation.concurrent.Immutable
public final class ImmutableAgedReceivables implements AgedReceivables {
  private final String startDate;
  private final Long total;
  private final Long limit;
  private final Long offset;
  private final ImmutableMap<String, Object> filters;
  private final ImmutableList<AgedReceivable> data;
  private final @Nullable ImmutableList<Link> links;

  private ImmutableAgedReceivables(
      String startDate,
      Long total,
      Long limit,
      Long offset,
      ImmutableMap<String, Object> filters,
      ImmutableList<AgedReceivable> data,
      @Nullable ImmutableList<Link> links) {
    this.startDate = startDate;
    this.total = total;
    this.limit = limit;
    this.offset = offset;
    this.filters = filters;
    this.data = data;
    this.links = links;
  }

  /**
   * @return The value of the {@code startDate} attribute
   */
  @Override
  public String getStartDate() {
    return startDate;
  }

  /**
   * @return The value of the {@code total} attribute
   */
  @Override
  public Long getTotal() {
    return total;
  }

  /**
   * @return The value of the {@code limit} attribute
   */
  @Override
  public Long getLimit() {
    return limit;
  }

  /**
   * @return The value of the {@code offset} attribute
   */
  @Override
  public Long getOffset() {
    return offset;
  }

  /**
   * @return The value of the {@code filters} attribute
   */
  @Override
  public ImmutableMap<String, Object> getFilters() {
    return filters;
  }

  /**
   * @return The value of the {@code data} attribute
   */
  @Override
  public ImmutableList<AgedReceivable> getData() {
    return data;
  }

  /**
   * @return The value of the {@code links} attribute
   */
  @Override
  public @Nullable ImmutableList<Link> getLinks() {
    return links;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AgedReceivables#getStartDate() startDate} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for startDate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAgedReceivables withStartDate(String value) {
    String newValue = Objects.requireNonNull(value, "startDate");
    if (this.startDate.equals(newValue)) return this;
    return new ImmutableAgedReceivables(newValue, this.total, this.limit, this.offset, this.filters, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AgedReceivables#getTotal() total} attribute.
   * A value equals check will be performed to avoid returning a new instance equals to the current one.
   * An equals check is used to prevent copying of the same value.
   * @param value A new value for total
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAgedReceivables withTotal(Long value) {
    Long newValue = Objects.requireNonNull(value, "total");
    if (this.total.equals(newValue)) return this;
    return new ImmutableAgedReceivables(this.startDate, newValue, this.limit, this.offset, this.filters, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AgedReceivables#getLimit() limit} attribute.
   * A value equals check will be performed to avoid returning a new instance equals to the current one.
   * An equals check is used to prevent copying of the same value.
   * @param value A new value for limit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAgedReceivables withLimit(Long value) {
    Long newValue = Objects.requireNonNull(value, "limit");
    if (this.limit.equals(newValue)) return this;
    return new ImmutableAgedReceivables(this.startDate, this.total, newValue, this.offset, this.filters, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AgedReceivables#getOffset() offset} attribute.
   * A value equals check will be performed to avoid returning a new instance equals to the current one.
   * An equals check is used to prevent copying of the same value.
   * @param value A new value for offset
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAgedReceivables withOffset(Long value) {
    Long newValue = Objects.requireNonNull(value, "offset");
    if (this.offset.equals(newValue)) return this;
    return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, newValue, this.filters, this.data, this.links);
  }

  /**
   * Copy the current immutable object by replacing the {@link AgedReceivables#getFilters() filters} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the filters map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAgedReceivables withFilters(Map<String, ? extends Object> entries) {
    if (this.filters == entries) return this;
    ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, newValue, this.data, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link AgedReceivables#getData() data}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAgedReceivables withData(AgedReceivable... elements) {
    ImmutableList<AgedReceivable> newValue = ImmutableList.copyOf(elements);
    return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, this.filters, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link AgedReceivables#getData() data}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of data elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAgedReceivables withData(Iterable<? extends AgedReceivable> elements) {
    if (this.data == elements) return this;
    ImmutableList<AgedReceivable> newValue = ImmutableList.copyOf(elements);
    return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, this.filters, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link AgedReceivables#getLinks() links}.
   * <p><em>If the passed {@code elements} is null, the links value is reset to absent.</em>
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAgedReceivables withLinks(@Nullable Link... elements) {
    if (elements == null) {
      return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, this.filters, this.data, null);
    } else {
      ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
      return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, this.filters, this.data, newValue);
    }
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link AgedReceivables#getLinks() links}.
   * <p><em>If the passed {@code elements} is null, the links value is reset to absent.</em>
   * A shallow reference check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of links elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAgedReceivables withLinks(@Nullable Iterable<? extends Link> elements) {
    if (this.links == elements) return this;
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableAgedReceivables(this.startDate, this.total, this.limit, this.offset, this.filters, this.data, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAgedReceivables} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAgedReceivables
        && equalTo((ImmutableAgedReceivables) another);
  }

  private boolean equalTo(ImmutableAgedReceivables another) {
    return startDate.equals(another.startDate)
        && total.equals(another.total)
        && limit.equals(another.limit)
        && offset.equals(another.offset)
        && filters.equals(another.filters)
        && data.equals(another.data)
        && Objects.equals(links, another.links);
  }

  /**
   * Computes a hash code from attributes: {@code startDate}, {@code total}, {@code limit}, {@code offset}, {@code filters}, {@code data}, {@code links}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + startDate.hashCode();
    h += (h << 5) + total.hashCode();
    h += (h << 5) + limit.hashCode();
    h += (h << 5) + offset.hashCode();
    h += (h << 5) + filters.hashCode();
    h += (h << 5) + data.hashCode();
    h += (h << 5) + Objects.hashCode(links);
    return h;
  }

  /**
   * Prints the immutable value {@code AgedReceivables} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("AgedReceivables")
        .omitNullValues()
        .add("startDate", startDate)
        .add("total", total)
        .add("limit", limit)
        .add("offset", offset)
        .add("filters", filters)
        .add("data", data)
        .add("links", links)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link AgedReceivables} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AgedReceivables instance
   */
  public static ImmutableAgedReceivables copyOf(AgedReceivables instance) {
    if (instance instanceof ImmutableAgedReceivables) {
      return (ImmutableAgedReceivables) instance;
    }
    return ImmutableAgedReceivables.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAgedReceivables ImmutableAgedReceivables}.
   * <pre>
   * ImmutableAgedReceivables.builder()
   *    .startDate(String) // required {@link AgedReceivables#getStartDate() startDate}
   *    .total(Long) // required {@link AgedReceivables#getTotal() total}
   *    .limit(Long) // required {@link AgedReceivables#getLimit() limit}
   *    .offset(Long) // required {@link AgedReceivables#getOffset() offset}
   *    .putFilters|putAllFilters(String =&gt; Object) // {@link AgedReceivables#getFilters() filters} mappings
   *    .addData|addAllData(org.cyberix.apiv2.standardReport.AgedReceivable) // {@link AgedReceivables#getData() data} elements
   *    .addLinks|addAllLinks(javax.ws.rs.core.Link) // {@link AgedReceivables#getLinks() links} elements
   *    .build();
   * </pre>
   * @return A new ImmutableAgedReceivables builder
   */
  public static ImmutableAgedReceivables.Builder builder() {
    return new ImmutableAgedReceivables.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAgedReceivables ImmutableAgedReceivables}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "AgedReceivables", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_START_DATE = 0x1L;
    private static final long INIT_BIT_TOTAL = 0x2L;
    private static final long INIT_BIT_LIMIT = 0x4L;
    private static final long INIT_BIT_OFFSET = 0x8L;
    private long initBits = 0xfL;

    private @Nullable String startDate;
    private @Nullable Long total;
    private @Nullable Long limit;
    private @Nullable Long offset;
    private ImmutableMap.Builder<String, Object> filters = ImmutableMap.builder();
    private ImmutableList.Builder<AgedReceivable> data = ImmutableList.builder();
    private ImmutableList.Builder<Link> links = null;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code org.cyberix.apiv2.standardReport.AgedReceivables} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AgedReceivables instance) {
      Objects.requireNonNull(instance, "instance");
      startDate(instance.getStartDate());
      total(instance.getTotal());
      limit(instance.getLimit());
      offset(instance.getOffset());
      putAllFilters(instance.getFilters());
      addAllData(instance.getData());
      List<Link> linksValue = instance.getLinks();
      if (linksValue != null) {
        addAllLinks(linksValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link AgedReceivables#getStartDate() startDate} attribute.
     * @param startDate The value for startDate 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder startDate(String startDate) {
      this.startDate = Objects.requireNonNull(startDate, "startDate");
      initBits &= ~INIT_BIT_START_DATE;
      return this;
    }

    /**
     * Initializes the value for the {@link AgedReceivables#getTotal() total} attribute.
     * @param total The value for total 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder total(Long total) {
      this.total = Objects.requireNonNull(total, "total");
      initBits &= ~INIT_BIT_TOTAL;
      return this;
    }

    /**
     * Initializes the value for the {@link AgedReceivables#getLimit() limit} attribute.
     * @param limit The value for limit 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder limit(Long limit) {
      this.limit = Objects.requireNonNull(limit, "limit");
      initBits &= ~INIT_BIT_LIMIT;
      return this;
    }

    /**
     * Initializes the value for the {@link AgedReceivables#getOffset() offset} attribute.
     * @param offset The value for offset 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder offset(Long offset) {
      this.offset = Objects.requireNonNull(offset, "offset");
      initBits &= ~INIT_BIT_OFFSET;
      return this;
    }

    /**
     * Put one entry to the {@link AgedReceivables#getFilters() filters} map.
     * Nulls are not permitted
     * @param key The key in the filters map
     * @param value The associated value in the filters map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putFilters(String key, Object value) {
      this.filters.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link AgedReceivables#getFilters() filters} map.
     * Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putFilters(Map.Entry<String, ? extends Object> entry) {
      this.filters.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link AgedReceivables#getFilters() filters} map.
     * Nulls are not permitted as keys or values.
     * This method is able to replace the whole map in one call comparing to the {@link #putFilters(String, Object)} method.
     * @param entries The entries that will be added to the filters map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder filters(Map<String, ? extends Object> entries) {
      this.filters = ImmutableMap.builder();
      return putAllFilters(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link AgedReceivables#getFilters() filters} map.
     * Nulls are not permitted as keys or values.
     * @param entries The entries that will be added to the filters map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllFilters(Map<String, ? extends Object> entries) {
      this.filters.putAll(entries);
      return this;
    }

    /**
     * Adds one element to {@link AgedReceivables#getData() data} list.
     * @param element A data element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addData(AgedReceivable element) {
      this.data.add(element);
      return this;
    }

    /**
     * Adds elements to {@link AgedReceivables#getData() data} list.
     * @param elements An array of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addData(AgedReceivable... elements) {
      this.data.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link AgedReceivables#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder data(Iterable<? extends AgedReceivable> elements) {
      this.data = ImmutableList.builder();
      return addAllData(elements);
    }

    /**
     * Adds elements to {@link AgedReceivables#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllData(Iterable<? extends AgedReceivable> elements) {
      this.data.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link AgedReceivables#getLinks() links} list.
     * @param element A links element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addLinks(Link element) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(element);
      return this;
    }

    /**
     * Adds elements to {@link AgedReceivables#getLinks() links} list.
     * @param elements An array of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addLinks(Link... elements) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link AgedReceivables#getLinks() links} list.
     * @param elements An iterable of links elements. A null value will reset any previously set or added elements.
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder links(@Nullable Iterable<? extends Link> elements) {
      if (elements == null) {
        this.links = null;
        return this;
      }
      this.links = ImmutableList.builder();
      return addAllLinks(elements);
    }

    /**
     * Adds elements to {@link AgedReceivables#getLinks() links} list.
     * @param elements An iterable of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllLinks(Iterable<? extends Link> elements) {
      Objects.requireNonNull(elements, "links element");
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableAgedReceivables ImmutableAgedReceivables}.
     * @return An immutable instance of AgedReceivables
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAgedReceivables build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAgedReceivables(startDate, total, limit, offset, filters.build(), data.build(), links == null ? null : links.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_START_DATE) != 0) attributes.add("startDate");
      if ((initBits & INIT_BIT_TOTAL) != 0) attributes.add("total");
      if ((initBits & INIT_BIT_LIMIT) != 0) attributes.add("limit");
      if ((initBits & INIT_BIT_OFFSET) != 0) attributes.add("offset");
      return "Cannot build AgedReceivables, some of required attributes are not set " + attributes;
    }
  }
}

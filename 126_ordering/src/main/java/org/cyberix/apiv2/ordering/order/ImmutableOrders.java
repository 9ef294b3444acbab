package org.cyberix.apiv2.ordering.order;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.ws.rs.core.Link;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Orders}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableOrders.builder()}.
 */
@Generated(from = "Orders", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class ImmutableOrders implements Orders {
  private final Long total;
  private final Long limit;
  private final Long offset;
  private final ImmutableList<Order> data;
  private final @Nullable ImmutableList<Link> links;

  private ImmutableOrders(Long total, Long limit, Long offset, ImmutableList<Order> data, @Nullable ImmutableList<Link> links) {
    this.total = total;
    this.limit = limit;
    this.offset = offset;
    this.data = data;
    this.links = links;
  }

  /**
   * The total number of elements.
   */
  @Override
  public Long getTotal() {
    return total;
  }

  /**
   * The limit on the number of elements to be returned in a page.
   */
  @Override
  public Long getLimit() {
    return limit;
  }

  /**
   * Number of pages to skip before starting to collect the result set
   */
  @Override
  public Long getOffset() {
    return offset;
  }

  /**
   * List of elements
   */
  @Override
  public ImmutableList<Order> getData() {
    return data;
  }

  /**
   * Links of the resource
   */
  @Override
  public @Nullable ImmutableList<Link> getLinks() {
    return links;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Orders#getTotal() total} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for total
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrders withTotal(Long value) {
    Long newValue = Objects.requireNonNull(value, "total");
    if (this.total.equals(newValue)) return this;
    return new ImmutableOrders(newValue, this.limit, this.offset, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Orders#getLimit() limit} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for limit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrders withLimit(Long value) {
    Long newValue = Objects.requireNonNull(value, "limit");
    if (this.limit.equals(newValue)) return this;
    return new ImmutableOrders(this.total, newValue, this.offset, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Orders#getOffset() offset} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for offset
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrders withOffset(Long value) {
    Long newValue = Objects.requireNonNull(value, "offset");
    if (this.offset.equals(newValue)) return this;
    return new ImmutableOrders(this.total, this.limit, newValue, this.data, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Orders#getData() data}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrders withData(Order... elements) {
    ImmutableList<Order> newValue = ImmutableList.copyOf(elements);
    return new ImmutableOrders(this.total, this.limit, this.offset, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Orders#getData() data}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of data elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrders withData(Iterable<? extends Order> elements) {
    if (this.data == elements) return this;
    ImmutableList<Order> newValue = ImmutableList.copyOf(elements);
    return new ImmutableOrders(this.total, this.limit, this.offset, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Orders#getLinks() links}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrders withLinks(@Nullable Link... elements) {
    if (elements == null) {
      return new ImmutableOrders(this.total, this.limit, this.offset, this.data, null);
    }
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableOrders(this.total, this.limit, this.offset, this.data, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Orders#getLinks() links}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of links elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrders withLinks(@Nullable Iterable<? extends Link> elements) {
    if (this.links == elements) return this;
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableOrders(this.total, this.limit, this.offset, this.data, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOrders} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOrders
        && equalTo((ImmutableOrders) another);
  }

  private boolean equalTo(ImmutableOrders another) {
    return total.equals(another.total)
        && limit.equals(another.limit)
        && offset.equals(another.offset)
        && data.equals(another.data)
        && Objects.equals(links, another.links);
  }

  /**
   * Computes a hash code from attributes: {@code total}, {@code limit}, {@code offset}, {@code data}, {@code links}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + total.hashCode();
    h += (h << 5) + limit.hashCode();
    h += (h << 5) + offset.hashCode();
    h += (h << 5) + data.hashCode();
    h += (h << 5) + Objects.hashCode(links);
    return h;
  }

  /**
   * Prints the immutable value {@code Orders} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Orders")
        .omitNullValues()
        .add("total", total)
        .add("limit", limit)
        .add("offset", offset)
        .add("data", data)
        .add("links", links)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Orders} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Orders instance
   */
  public static ImmutableOrders copyOf(Orders instance) {
    if (instance instanceof ImmutableOrders) {
      return (ImmutableOrders) instance;
    }
    return ImmutableOrders.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableOrders ImmutableOrders}.
   * <pre>
   * ImmutableOrders.builder()
   *    .total(Long) // required {@link Orders#getTotal() total}
   *    .limit(Long) // required {@link Orders#getLimit() limit}
   *    .offset(Long) // required {@link Orders#getOffset() offset}
   *    .addData|addAllData(org.cyberix.apiv2.ordering.order.Order) // {@link Orders#getData() data} elements
   *    .addLinks|addAllLinks(javax.ws.rs.core.Link) // {@link Orders#getLinks() links} elements
   *    .build();
   * </pre>
   * @return A new ImmutableOrders builder
   */
  public static ImmutableOrders.Builder builder() {
    return new ImmutableOrders.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableOrders ImmutableOrders}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Orders", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_TOTAL = 0x1L;
    private static final long INIT_BIT_LIMIT = 0x2L;
    private static final long INIT_BIT_OFFSET = 0x4L;
    private long initBits = 0x7L;

    private @Nullable Long total;
    private @Nullable Long limit;
    private @Nullable Long offset;
    private ImmutableList.Builder<Order> data = ImmutableList.builder();
    private ImmutableList.Builder<Link> links = null;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Orders} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Orders instance) {
      Objects.requireNonNull(instance, "instance");
      total(instance.getTotal());
      limit(instance.getLimit());
      offset(instance.getOffset());
      addAllData(instance.getData());
      @Nullable List<Link> linksValue = instance.getLinks();
      if (linksValue != null) {
        addAllLinks(linksValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Orders#getTotal() total} attribute.
     * @param total The value for total 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder total(Long total) {
      this.total = Objects.requireNonNull(total, "total");
      initBits &= ~INIT_BIT_TOTAL;
      return this;
    }

    /**
     * Initializes the value for the {@link Orders#getLimit() limit} attribute.
     * @param limit The value for limit 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder limit(Long limit) {
      this.limit = Objects.requireNonNull(limit, "limit");
      initBits &= ~INIT_BIT_LIMIT;
      return this;
    }

    /**
     * Initializes the value for the {@link Orders#getOffset() offset} attribute.
     * @param offset The value for offset 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder offset(Long offset) {
      this.offset = Objects.requireNonNull(offset, "offset");
      initBits &= ~INIT_BIT_OFFSET;
      return this;
    }

    /**
     * Adds one element to {@link Orders#getData() data} list.
     * @param element A data element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addData(Order element) {
      this.data.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Orders#getData() data} list.
     * @param elements An array of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addData(Order... elements) {
      this.data.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Orders#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder data(Iterable<? extends Order> elements) {
      this.data = ImmutableList.builder();
      return addAllData(elements);
    }

    /**
     * Adds elements to {@link Orders#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllData(Iterable<? extends Order> elements) {
      this.data.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link Orders#getLinks() links} list.
     * @param element A links element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addLinks(Link element) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Orders#getLinks() links} list.
     * @param elements An array of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addLinks(Link... elements) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Orders#getLinks() links} list.
     * @param elements An iterable of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder links(@Nullable Iterable<? extends Link> elements) {
      if (elements == null) {
        this.links = null;
        return this;
      }
      this.links = ImmutableList.builder();
      return addAllLinks(elements);
    }

    /**
     * Adds elements to {@link Orders#getLinks() links} list.
     * @param elements An iterable of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllLinks(Iterable<? extends Link> elements) {
      Objects.requireNonNull(elements, "links element");
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableOrders ImmutableOrders}.
     * @return An immutable instance of Orders
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOrders build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOrders(total, limit, offset, data.build(), links == null ? null : links.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TOTAL) != 0) attributes.add("total");
      if ((initBits & INIT_BIT_LIMIT) != 0) attributes.add("limit");
      if ((initBits & INIT_BIT_OFFSET) != 0) attributes.add("offset");
      return "Cannot build Orders, some of required attributes are not set " + attributes;
    }
  }
}

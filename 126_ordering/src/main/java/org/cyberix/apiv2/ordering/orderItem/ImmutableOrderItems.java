package org.cyberix.apiv2.ordering.orderItem;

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
 * Immutable implementation of {@link OrderItems}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableOrderItems.builder()}.
 */
@Generated(from = "OrderItems", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class ImmutableOrderItems implements OrderItems {
  private final Long total;
  private final Long limit;
  private final Long offset;
  private final ImmutableList<OrderItem> data;
  private final @Nullable ImmutableList<Link> links;

  private ImmutableOrderItems(Long total, Long limit, Long offset, ImmutableList<OrderItem> data, @Nullable ImmutableList<Link> links) {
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
  public ImmutableList<OrderItem> getData() {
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
   * Copy the current immutable object by setting a value for the {@link OrderItems#getTotal() total} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for total
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrderItems withTotal(Long value) {
    Long newValue = Objects.requireNonNull(value, "total");
    if (this.total.equals(newValue)) return this;
    return new ImmutableOrderItems(newValue, this.limit, this.offset, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OrderItems#getLimit() limit} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for limit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrderItems withLimit(Long value) {
    Long newValue = Objects.requireNonNull(value, "limit");
    if (this.limit.equals(newValue)) return this;
    return new ImmutableOrderItems(this.total, newValue, this.offset, this.data, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OrderItems#getOffset() offset} attribute.
   * A value equality check is used to prevent copying if the value is equal to the current value.
   * @param value A new value for offset
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOrderItems withOffset(Long value) {
    Long newValue = Objects.requireNonNull(value, "offset");
    if (this.offset.equals(newValue)) return this;
    return new ImmutableOrderItems(this.total, this.limit, newValue, this.data, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link OrderItems#getData() data}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrderItems withData(OrderItem... elements) {
    ImmutableList<OrderItem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableOrderItems(this.total, this.limit, this.offset, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link OrderItems#getData() data}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of data elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrderItems withData(Iterable<? extends OrderItem> elements) {
    if (this.data == elements) return this;
    ImmutableList<OrderItem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableOrderItems(this.total, this.limit, this.offset, newValue, this.links);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link OrderItems#getLinks() links}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrderItems withLinks(@Nullable Link... elements) {
    if (elements == null) {
      return new ImmutableOrderItems(this.total, this.limit, this.offset, this.data, null);
    }
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableOrderItems(this.total, this.limit, this.offset, this.data, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link OrderItems#getLinks() links}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of links elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrderItems withLinks(@Nullable Iterable<? extends Link> elements) {
    if (this.links == elements) return this;
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableOrderItems(this.total, this.limit, this.offset, this.data, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOrderItems} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOrderItems
        && equalTo((ImmutableOrderItems) another);
  }

  private boolean equalTo(ImmutableOrderItems another) {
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
   * Prints the immutable value {@code OrderItems} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("OrderItems")
        .omitNullValues()
        .add("total", total)
        .add("limit", limit)
        .add("offset", offset)
        .add("data", data)
        .add("links", links)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link OrderItems} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OrderItems instance
   */
  public static ImmutableOrderItems copyOf(OrderItems instance) {
    if (instance instanceof ImmutableOrderItems) {
      return (ImmutableOrderItems) instance;
    }
    return ImmutableOrderItems.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableOrderItems ImmutableOrderItems}.
   * <pre>
   * ImmutableOrderItems.builder()
   *    .total(Long) // required {@link OrderItems#getTotal() total}
   *    .limit(Long) // required {@link OrderItems#getLimit() limit}
   *    .offset(Long) // required {@link OrderItems#getOffset() offset}
   *    .addData|addAllData(org.cyberix.apiv2.ordering.orderItem.OrderItem) // {@link OrderItems#getData() data} elements
   *    .addLinks|addAllLinks(javax.ws.rs.core.Link) // {@link OrderItems#getLinks() links} elements
   *    .build();
   * </pre>
   * @return A new ImmutableOrderItems builder
   */
  public static ImmutableOrderItems.Builder builder() {
    return new ImmutableOrderItems.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableOrderItems ImmutableOrderItems}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "OrderItems", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_TOTAL = 0x1L;
    private static final long INIT_BIT_LIMIT = 0x2L;
    private static final long INIT_BIT_OFFSET = 0x4L;
    private long initBits = 0x7L;

    private @Nullable Long total;
    private @Nullable Long limit;
    private @Nullable Long offset;
    private ImmutableList.Builder<OrderItem> data = ImmutableList.builder();
    private ImmutableList.Builder<Link> links = null;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code OrderItems} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(OrderItems instance) {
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
     * Initializes the value for the {@link OrderItems#getTotal() total} attribute.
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
     * Initializes the value for the {@link OrderItems#getLimit() limit} attribute.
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
     * Initializes the value for the {@link OrderItems#getOffset() offset} attribute.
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
     * Adds one element to {@link OrderItems#getData() data} list.
     * @param element A data element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addData(OrderItem element) {
      this.data.add(element);
      return this;
    }

    /**
     * Adds elements to {@link OrderItems#getData() data} list.
     * @param elements An array of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addData(OrderItem... elements) {
      this.data.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link OrderItems#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder data(Iterable<? extends OrderItem> elements) {
      this.data = ImmutableList.builder();
      return addAllData(elements);
    }

    /**
     * Adds elements to {@link OrderItems#getData() data} list.
     * @param elements An iterable of data elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllData(Iterable<? extends OrderItem> elements) {
      this.data.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link OrderItems#getLinks() links} list.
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
     * Adds elements to {@link OrderItems#getLinks() links} list.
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
     * Sets or replaces all elements for {@link OrderItems#getLinks() links} list.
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
     * Adds elements to {@link OrderItems#getLinks() links} list.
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
     * Builds a new {@link ImmutableOrderItems ImmutableOrderItems}.
     * @return An immutable instance of OrderItems
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOrderItems build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOrderItems(total, limit, offset, data.build(), links == null ? null : links.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TOTAL) != 0) attributes.add("total");
      if ((initBits & INIT_BIT_LIMIT) != 0) attributes.add("limit");
      if ((initBits & INIT_BIT_OFFSET) != 0) attributes.add("offset");
      return "Cannot build OrderItems, some of required attributes are not set " + attributes;
    }
  }
}

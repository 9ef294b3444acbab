package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link UnMatchingAccountOperationDetail}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableUnMatchingAccountOperationDetail.builder()}.
 */
@Generated(from = "UnMatchingAccountOperationDetail", generator = "Immutables")
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressFBWarnings
@Immutable
public final class ImmutableUnMatchingAccountOperationDetail implements UnMatchingAccountOperationDetail {
  private final Long id;

  private ImmutableUnMatchingAccountOperationDetail(Long id) {
    this.id = id;
  }

  /**
   * AccountOperation Id
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public Long getId() {
    return id;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UnMatchingAccountOperationDetail#getId() id} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUnMatchingAccountOperationDetail withId(Long value) {
    Long newValue = Objects.requireNonNull(value, "id");
    if (this.id.equals(newValue)) return this;
    return new ImmutableUnMatchingAccountOperationDetail(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUnMatchingAccountOperationDetail} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUnMatchingAccountOperationDetail
        && equalTo((ImmutableUnMatchingAccountOperationDetail) another);
  }

  private boolean equalTo(ImmutableUnMatchingAccountOperationDetail another) {
    return id.equals(another.id);
  }

  /**
   * Computes a hash code from attributes: {@code id}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + id.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code UnMatchingAccountOperationDetail} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "UnMatchingAccountOperationDetail{"
        + "id=" + id
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "UnMatchingAccountOperationDetail", generator = "Immutables")
  @SuppressWarnings("all")
  static final class Json implements UnMatchingAccountOperationDetail {
    @Nullable Long id;
    @JsonProperty("id")
    public void setId(Long id) {
      this.id = id;
    }
    @Override
    public Long getId() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableUnMatchingAccountOperationDetail fromJson(Json json) {
    ImmutableUnMatchingAccountOperationDetail.Builder builder = ImmutableUnMatchingAccountOperationDetail.builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    return builder.build();
  }


  /**
   * Creates an immutable copy of a {@link UnMatchingAccountOperationDetail} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UnMatchingAccountOperationDetail instance
   */
  public static ImmutableUnMatchingAccountOperationDetail copyOf(UnMatchingAccountOperationDetail instance) {
    if (instance instanceof ImmutableUnMatchingAccountOperationDetail) {
      return (ImmutableUnMatchingAccountOperationDetail) instance;
    }
    return ImmutableUnMatchingAccountOperationDetail.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableUnMatchingAccountOperationDetail ImmutableUnMatchingAccountOperationDetail}.
   * <pre>
   * ImmutableUnMatchingAccountOperationDetail.builder()
   *    .id(Long) // required {@link UnMatchingAccountOperationDetail#getId() id}
   *    .build();
   * </pre>
   * @return A new ImmutableUnMatchingAccountOperationDetail builder
   */
  public static ImmutableUnMatchingAccountOperationDetail.Builder builder() {
    return new ImmutableUnMatchingAccountOperationDetail.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableUnMatchingAccountOperationDetail ImmutableUnMatchingAccountOperationDetail}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "UnMatchingAccountOperationDetail", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Long id;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code UnMatchingAccountOperationDetail} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(UnMatchingAccountOperationDetail instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      return this;
    }

    /**
     * Initializes the value for the {@link UnMatchingAccountOperationDetail#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    public final Builder id(Long id) {
      this.id = Objects.requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    /**
     * Builds a new {@link ImmutableUnMatchingAccountOperationDetail ImmutableUnMatchingAccountOperationDetail}.
     * @return An immutable instance of UnMatchingAccountOperationDetail
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableUnMatchingAccountOperationDetail build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableUnMatchingAccountOperationDetail(id);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      return "Cannot build UnMatchingAccountOperationDetail, some of required attributes are not set " + attributes;
    }
  }
}

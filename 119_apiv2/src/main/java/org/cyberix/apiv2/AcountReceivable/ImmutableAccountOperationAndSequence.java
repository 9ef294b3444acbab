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
 * Immutable implementation of {@link AccountOperationAndSequence}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAccountOperationAndSequence.builder()}.
 */
@Generated(from = "AccountOperationAndSequence", generator = "Immutables")
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressFBWarnings
@Immutable
public final class ImmutableAccountOperationAndSequence implements AccountOperationAndSequence {
  private final Integer sequence;
  private final Long id;

  private ImmutableAccountOperationAndSequence(Integer sequence, Long id) {
    this.sequence = sequence;
    this.id = id;
  }

  /**
   * Order by this attribute. 
   * @return The value of the {@code sequence} attribute
   */
  @JsonProperty("sequence")
  @Override
  public Integer getSequence() {
    return sequence;
  }

  /**
   * Id of attribute to order by.
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public Long getId() {
    return id;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountOperationAndSequence#getSequence() sequence} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sequence
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountOperationAndSequence withSequence(Integer value) {
    Integer newValue = Objects.requireNonNull(value, "sequence");
    if (this.sequence.equals(newValue)) return this;
    return new ImmutableAccountOperationAndSequence(newValue, this.id);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountOperationAndSequence#getId() id} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountOperationAndSequence withId(Long value) {
    Long newValue = Objects.requireNonNull(value, "id");
    if (this.id.equals(newValue)) return this;
    return new ImmutableAccountOperationAndSequence(this.sequence, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAccountOperationAndSequence} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAccountOperationAndSequence
        && equalTo((ImmutableAccountOperationAndSequence) another);
  }

  private boolean equalTo(ImmutableAccountOperationAndSequence another) {
    return sequence.equals(another.sequence)
        && id.equals(another.id);
  }

  /**
   * Computes a hash code from attributes: {@code sequence}, {@code id}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sequence.hashCode();
    h += (h << 5) + id.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AccountOperationAndSequence} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AccountOperationAndSequence{"
        + "sequence=" + sequence
        + ", id=" + id
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "AccountOperationAndSequence", generator = "Immutables")
  @SuppressWarnings("all")
  static final class Json implements AccountOperationAndSequence {
    @Nullable Integer sequence;
    @Nullable Long id;
    /**
     * Order by this attribute. 
     * @param sequence 
     */
    @JsonProperty("sequence")
    public void setSequence(Integer sequence) {
      this.sequence = sequence;
    }
    /**
     * Id of attribute to order by.
     * @param id 
     */
    @JsonProperty("id")
    public void setId(Long id) {
      this.id = id;
    }
    @Override
    public Integer getSequence() { throw new UnsupportedOperationException(); }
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
  static ImmutableAccountOperationAndSequence fromJson(Json json) {
    ImmutableAccountOperationAndSequence.Builder builder = ImmutableAccountOperationAndSequence.builder();
    if (json.sequence != null) {
      builder.sequence(json.sequence);
    }
    if (json.id != null) {
      builder.id(json.id);
    }
    return builder.build();
  }


  /**
   * Creates an immutable copy of a {@link AccountOperationAndSequence} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AccountOperationAndSequence instance
   */
  public static ImmutableAccountOperationAndSequence copyOf(AccountOperationAndSequence instance) {
    if (instance instanceof ImmutableAccountOperationAndSequence) {
      return (ImmutableAccountOperationAndSequence) instance;
    }
    return ImmutableAccountOperationAndSequence.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAccountOperationAndSequence ImmutableAccountOperationAndSequence}.
   * <pre>
   * ImmutableAccountOperationAndSequence.builder()
   *    .sequence(Integer) // required {@link AccountOperationAndSequence#getSequence() sequence}
   *    .id(Long) // required {@link AccountOperationAndSequence#getId() id}
   *    .build();
   * </pre>
   * @return A new ImmutableAccountOperationAndSequence builder
   */
  public static ImmutableAccountOperationAndSequence.Builder builder() {
    return new ImmutableAccountOperationAndSequence.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAccountOperationAndSequence ImmutableAccountOperationAndSequence}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "AccountOperationAndSequence", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SEQUENCE = 0x1L;
    private static final long INIT_BIT_ID = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Integer sequence;
    private @Nullable Long id;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AccountOperationAndSequence} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AccountOperationAndSequence instance) {
      Objects.requireNonNull(instance, "instance");
      sequence(instance.getSequence());
      id(instance.getId());
      return this;
    }

    /**
     * Initializes the value for the {@link AccountOperationAndSequence#getSequence() sequence} attribute.
     * @param sequence The value for sequence 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sequence")
    public final Builder sequence(Integer sequence) {
      this.sequence = Objects.requireNonNull(sequence, "sequence");
      initBits &= ~INIT_BIT_SEQUENCE;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountOperationAndSequence#getId() id} attribute.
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
     * Builds a new {@link ImmutableAccountOperationAndSequence ImmutableAccountOperationAndSequence}.
     * @return An immutable instance of AccountOperationAndSequence
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAccountOperationAndSequence build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAccountOperationAndSequence(sequence, id);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SEQUENCE) != 0) attributes.add("sequence");
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      return "Cannot build AccountOperationAndSequence, some of required attributes are not set " + attributes;
    }
  }
}

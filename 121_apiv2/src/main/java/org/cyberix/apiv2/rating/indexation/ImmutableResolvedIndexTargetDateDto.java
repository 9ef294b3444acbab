package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.util.Date;
import java.util.Objects;

import org.immutables.value.Generated;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.commons.utils.CustomDateSerializer;

@Generated(
    from = "ResolvedIndexTargetDateDto",
    generator = "Immutables"
)
@SuppressFBWarnings
public final class ImmutableResolvedIndexTargetDateDto implements ResolvedIndexTargetDateDto {
  private final @Nullable Resource indexation;
  private final @Nullable Date targetDate;

  private ImmutableResolvedIndexTargetDateDto(
      @Nullable Resource indexation,
      @Nullable Date targetDate) {
    this.indexation = indexation;
    this.targetDate = targetDate;
  }

  /**
   * @return The value of the {@code indexation} attribute
   */
  @JsonProperty("indexation")
  @Override
  public @Nullable Resource getIndexation() {
    return indexation;
  }

  /**
   * @return The value of the {@code targetDate} attribute
   */
  @JsonProperty("targetDate")
  @JsonSerialize(using = CustomDateSerializer.class)
  @Override
  public @Nullable Date getTargetDate() {
    return targetDate;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ResolvedIndexTargetDateDto#getIndexation() indexation} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for indexation (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableResolvedIndexTargetDateDto withIndexation(@Nullable Resource value) {
    if (this.indexation == value) return this;
    return new ImmutableResolvedIndexTargetDateDto(value, this.targetDate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ResolvedIndexTargetDateDto#getTargetDate() targetDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for targetDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableResolvedIndexTargetDateDto withTargetDate(@Nullable Date value) {
    if (this.targetDate == value) return this;
    return new ImmutableResolvedIndexTargetDateDto(this.indexation, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableResolvedIndexTargetDateDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableResolvedIndexTargetDateDto
        && equalsByValue((ImmutableResolvedIndexTargetDateDto) another);
  }

  private boolean equalsByValue(ImmutableResolvedIndexTargetDateDto another) {
    return Objects.equals(indexation, another.indexation)
        && Objects.equals(targetDate, another.targetDate);
  }

  /**
   * Computes a hash code from attributes: {@code indexation}, {@code targetDate}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(indexation);
    h += (h << 5) + Objects.hashCode(targetDate);
    return h;
  }

  /**
   * Prints the immutable value {@code ResolvedIndexTargetDateDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ResolvedIndexTargetDateDto{"
        + "indexation=" + indexation
        + ", targetDate=" + targetDate
        + "}";
  }

  /**
   * JSON-bindable data structure used to read an immutable {@code ResolvedIndexTargetDateDto} instance.
   * @deprecated Do not use this type directly, it exists only for JSON binding
   */
  @Deprecated
  @JsonDeserialize
  @Generated(
      from = "ResolvedIndexTargetDateDto",
      generator = "Immutables"
  )
  static final class Json implements ResolvedIndexTargetDateDto {
    @JsonIgnore @Nullable Resource _indexation;
    @JsonIgnore @Nullable Date _targetDate;

    @JsonProperty("indexation")
    public void setIndexation(@Nullable Resource indexation) {
      this._indexation = indexation;
    }

    @JsonProperty("targetDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public void setTargetDate(@Nullable Date targetDate) {
      this._targetDate = targetDate;
    }

    @Override
    public Resource getIndexation() { throw new UnsupportedOperationException(); }

    @Override
    public Date getTargetDate() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method, it exists only for JSON binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableResolvedIndexTargetDateDto fromJson(Json json) {
    Builder builder = builder();
    if (json._indexation != null) {
      builder.indexation(json._indexation);
    }
    if (json._targetDate != null) {
      builder.targetDate(json._targetDate);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ResolvedIndexTargetDateDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ResolvedIndexTargetDateDto instance
   */
  public static ImmutableResolvedIndexTargetDateDto copyOf(ResolvedIndexTargetDateDto instance) {
    if (instance instanceof ImmutableResolvedIndexTargetDateDto) {
      return (ImmutableResolvedIndexTargetDateDto) instance;
    }
    return ImmutableResolvedIndexTargetDateDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableResolvedIndexTargetDateDto ImmutableResolvedIndexTargetDateDto}.
   * @return A new ImmutableResolvedIndexTargetDateDto builder
   */
  public static ImmutableResolvedIndexTargetDateDto.Builder builder() {
    return new ImmutableResolvedIndexTargetDateDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableResolvedIndexTargetDateDto ImmutableResolvedIndexTargetDateDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "ResolvedIndexTargetDateDto",
      generator = "Immutables"
  )
  public static final class Builder {
    private @Nullable Resource indexation;
    private @Nullable Date targetDate;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ResolvedIndexTargetDateDto} instance.
     * Non-null attribute values replace those already set; null values do not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ResolvedIndexTargetDateDto instance) {
      Objects.requireNonNull(instance, "instance");
      Resource indexationValue = instance.getIndexation();
      if (indexationValue != null) {
        indexation(indexationValue);
      }
      Date targetDateValue = instance.getTargetDate();
      if (targetDateValue != null) {
        targetDate(targetDateValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ResolvedIndexTargetDateDto#getIndexation() indexation} attribute.
     * @param indexation The value for indexation (can be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("indexation")
    public final Builder indexation(@Nullable Resource indexation) {
      this.indexation = indexation;
      return this;
    }

    /**
     * Initializes the value for the {@link ResolvedIndexTargetDateDto#getTargetDate() targetDate} attribute.
     * @param targetDate The value for targetDate (can be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("targetDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public final Builder targetDate(@Nullable Date targetDate) {
      this.targetDate = targetDate;
      return this;
    }

    /**
     * Builds a new {@link ImmutableResolvedIndexTargetDateDto ImmutableResolvedIndexTargetDateDto}.
     * @return An immutable instance of ResolvedIndexTargetDateDto
     */
    public ImmutableResolvedIndexTargetDateDto build() {
      return new ImmutableResolvedIndexTargetDateDto(indexation, targetDate);
    }
  }
}

package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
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

/**
 * Immutable implementation of {@link ResolvedIndexTargetDateDto}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableResolvedIndexTargetDateDto.builder()}.
 */
@Generated(from = "ResolvedIndexTargetDateDto", generator = "Immutables")
@SuppressWarnings({"all"})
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
  @Override
  @JsonProperty("indexation")
  public @Nullable Resource getIndexation() {
    return indexation;
  }

  /**
   * @return The value of the {@code targetDate} attribute
   */
  @Override
  @JsonSerialize(using = CustomDateSerializer.class)
  @JsonProperty("targetDate")
  public @Nullable Date getTargetDate() {
    return targetDate;
  }

  /**
   * Copy current instance with <em>indexation</em> attribute set to the specified value.
   * @param value A new value for indexation (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableResolvedIndexTargetDateDto withIndexation(@Nullable Resource value) {
    if (this.indexation == value) return this;
    return new ImmutableResolvedIndexTargetDateDto(value, this.targetDate);
  }

  /**
   * Copy current instance with <em>targetDate</em> attribute set to the specified value.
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
        && equalTo(0, (ImmutableResolvedIndexTargetDateDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableResolvedIndexTargetDateDto another) {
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

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ResolvedIndexTargetDateDto", generator = "Immutables")
  static final class Json implements ResolvedIndexTargetDateDto {
    @Nullable Resource indexation;
    @Nullable Date targetDate;
    @JsonProperty("indexation")
    public void setIndexation(@Nullable Resource indexation) {
      this.indexation = indexation;
    }
    @JsonProperty("targetDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public void setTargetDate(@Nullable Date targetDate) {
      this.targetDate = targetDate;
    }
    @Override
    public Resource getIndexation() { throw new UnsupportedOperationException(); }
    @Override
    public Date getTargetDate() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableResolvedIndexTargetDateDto fromJson(Json json) {
    Builder builder = ImmutableResolvedIndexTargetDateDto.builder();
    if (json.indexation != null) {
      builder.indexation(json.indexation);
    }
    if (json.targetDate != null) {
      builder.targetDate(json.targetDate);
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
   * <pre>
   * ImmutableResolvedIndexTargetDateDto.builder()
   *    .indexation(org.cyberix.apiv2.models.Resource | null) // nullable indexation
   *    .targetDate(java.util.Date | null) // nullable targetDate
   *    .build();
   * </pre>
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
  @Generated(from = "ResolvedIndexTargetDateDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable Resource indexation;
    private @Nullable Date targetDate;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ResolvedIndexTargetDateDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ResolvedIndexTargetDateDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable Resource indexationValue = instance.getIndexation();
      if (indexationValue != null) {
        indexation(indexationValue);
      }
      @Nullable Date targetDateValue = instance.getTargetDate();
      if (targetDateValue != null) {
        targetDate(targetDateValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ResolvedIndexTargetDateDto#getIndexation() indexation} attribute.
     * @param indexation The value for indexation (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("indexation")
    @CanIgnoreReturnValue 
    public final Builder indexation(@Nullable Resource indexation) {
      this.indexation = indexation;
      return this;
    }

    /**
     * Initializes the value for the {@link ResolvedIndexTargetDateDto#getTargetDate() targetDate} attribute.
     * @param targetDate The value for targetDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonProperty("targetDate")
    @CanIgnoreReturnValue 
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

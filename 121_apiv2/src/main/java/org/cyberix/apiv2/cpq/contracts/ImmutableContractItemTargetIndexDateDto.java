package org.cyberix.apiv2.cpq.contracts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.util.Objects;

import org.immutables.value.Generated;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.model.rating.indexation.IndexationTargetDateModeEnum;

@Generated(from = "ContractItemTargetIndexDateDto", generator = "Immutables")
@SuppressFBWarnings
public final class ImmutableContractItemTargetIndexDateDto implements ContractItemTargetIndexDateDto {
  private final @Nullable Resource indexation;
  private final @Nullable IndexationTargetDateModeEnum targetDateMode;

  private ImmutableContractItemTargetIndexDateDto(
      @Nullable Resource indexation,
      @Nullable IndexationTargetDateModeEnum targetDateMode) {
    this.indexation = indexation;
    this.targetDateMode = targetDateMode;
  }

  /**
   * @return The value of the {@code indexation} attribute
   */
  @JsonProperty("indexation")
  @Override
@Nullable
  public Resource getIndexation() {
    return indexation;
  }

  /**
   * @return The value of the {@code targetDateMode} attribute
   */
  @JsonProperty("targetDateMode")
  @Override
@Nullable
  public IndexationTargetDateModeEnum getTargetDateMode() {
    return targetDateMode;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ContractItemTargetIndexDateDto#getIndexation() indexation} attribute.
   * A value strict equality check (using {@code ==}) is used to determine whether to set the value, so instances created from equal values (using {@code equals}) may still result in a new object.
   * @param value A new value for indexation (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableContractItemTargetIndexDateDto withIndexation(@Nullable Resource value) {
    if (this.indexation == value) return this;
    return new ImmutableContractItemTargetIndexDateDto(value, this.targetDateMode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ContractItemTargetIndexDateDto#getTargetDateMode() targetDateMode} attribute.
   * A value strict equality check (using {@code ==}) is used to determine whether to set the value, so instances created from equal values (using {@code equals}) may still result in a new object.
   * @param value A new value for targetDateMode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableContractItemTargetIndexDateDto withTargetDateMode(@Nullable IndexationTargetDateModeEnum value) {
    if (this.targetDateMode == value) return this;
    return new ImmutableContractItemTargetIndexDateDto(this.indexation, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableContractItemTargetIndexDateDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableContractItemTargetIndexDateDto
        && equalsByValue((ImmutableContractItemTargetIndexDateDto) another);
  }

  private boolean equalsByValue(ImmutableContractItemTargetIndexDateDto another) {
    return Objects.equals(indexation, another.indexation)
        && Objects.equals(targetDateMode, another.targetDateMode);
  }

  /**
   * Computes a hash code from attributes: {@code indexation}, {@code targetDateMode}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(indexation);
    h += (h << 5) + Objects.hashCode(targetDateMode);
    return h;
  }

  /**
   * Prints the immutable value {@code ContractItemTargetIndexDateDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ContractItemTargetIndexDateDto{"
        + "indexation=" + indexation
        + ", targetDateMode=" + targetDateMode
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @Generated(from = "ContractItemTargetIndexDateDto", generator = "Immutables")
  static final class Json implements ContractItemTargetIndexDateDto {
    @JsonIgnore
    @Nullable Resource _indexation;
    @JsonIgnore
    @Nullable IndexationTargetDateModeEnum _targetDateMode;

    Json() {
    }

    @JsonProperty("indexation")
    public void setIndexation(@Nullable Resource indexation) {
      this._indexation = indexation;
    }

    @JsonProperty("targetDateMode")
    public void setTargetDateMode(@Nullable IndexationTargetDateModeEnum targetDateMode) {
      this._targetDateMode = targetDateMode;
    }

    @Override
    public Resource getIndexation() { throw new UnsupportedOperationException(); }

    @Override
    public IndexationTargetDateModeEnum getTargetDateMode() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableContractItemTargetIndexDateDto fromJson(Json json) {
    ImmutableContractItemTargetIndexDateDto.Builder builder = ImmutableContractItemTargetIndexDateDto.builder();
    if (json._indexation != null) {
      builder.indexation(json._indexation);
    }
    if (json._targetDateMode != null) {
      builder.targetDateMode(json._targetDateMode);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ContractItemTargetIndexDateDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ContractItemTargetIndexDateDto instance
   */
  public static ImmutableContractItemTargetIndexDateDto copyOf(ContractItemTargetIndexDateDto instance) {
    if (instance instanceof ImmutableContractItemTargetIndexDateDto) {
      return (ImmutableContractItemTargetIndexDateDto) instance;
    }
    return ImmutableContractItemTargetIndexDateDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableContractItemTargetIndexDateDto ImmutableContractItemTargetIndexDateDto}.
   * @return A new ImmutableContractItemTargetIndexDateDto builder
   */
  public static ImmutableContractItemTargetIndexDateDto.Builder builder() {
    return new ImmutableContractItemTargetIndexDateDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableContractItemTargetIndexDateDto ImmutableContractItemTargetIndexDateDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ContractItemTargetIndexDateDto", generator = "Immutables")
  public static final class Builder {

    private @Nullable Resource indexation;
    private @Nullable IndexationTargetDateModeEnum targetDateMode;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ContractItemTargetIndexDateDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(ContractItemTargetIndexDateDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable Resource indexationValue = instance.getIndexation();
      if (indexationValue != null) {
        indexation(indexationValue);
      }
      @Nullable IndexationTargetDateModeEnum targetDateModeValue = instance.getTargetDateMode();
      if (targetDateModeValue != null) {
        targetDateMode(targetDateModeValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ContractItemTargetIndexDateDto#getIndexation() indexation} attribute.
     * @param indexation The value for indexation (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @JsonProperty("indexation")
    public final Builder indexation(@Nullable Resource indexation) {
      this.indexation = indexation;
      return this;
    }

    /**
     * Initializes the value for the {@link ContractItemTargetIndexDateDto#getTargetDateMode() targetDateMode} attribute.
     * @param targetDateMode The value for targetDateMode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @JsonProperty("targetDateMode")
    public final Builder targetDateMode(@Nullable IndexationTargetDateModeEnum targetDateMode) {
      this.targetDateMode = targetDateMode;
      return this;
    }

    /**
     * Builds a new {@link ImmutableContractItemTargetIndexDateDto ImmutableContractItemTargetIndexDateDto}.
     * @return An immutable instance of ContractItemTargetIndexDateDto
     */
    public ImmutableContractItemTargetIndexDateDto build() {
      return new ImmutableContractItemTargetIndexDateDto(indexation, targetDateMode);
    }
  }
}

package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Objects;

import org.immutables.value.Generated;

@Generated(from = "ComputeFormulaResponseDto", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
public final class ImmutableComputeFormulaResponseDto implements ComputeFormulaResponseDto {
  private final @Nullable BigDecimal formulaValue;
  private final @Nullable String roundingMode;
  private final @Nullable Integer scale;
  private final @Nullable Long formulaId;
  private final @Nullable String formulaCode;
  private final @Nullable Boolean usedUnpublishedIndex;
  private final @Nullable ComputeFormulaRequestDto effectiveParameters;

  private ImmutableComputeFormulaResponseDto(
      @Nullable BigDecimal formulaValue,
      @Nullable String roundingMode,
      @Nullable Integer scale,
      @Nullable Long formulaId,
      @Nullable String formulaCode,
      @Nullable Boolean usedUnpublishedIndex,
      @Nullable ComputeFormulaRequestDto effectiveParameters) {
    this.formulaValue = formulaValue;
    this.roundingMode = roundingMode;
    this.scale = scale;
    this.formulaId = formulaId;
    this.formulaCode = formulaCode;
    this.usedUnpublishedIndex = usedUnpublishedIndex;
    this.effectiveParameters = effectiveParameters;
  }

  /**
   * @return The value of the {@code formulaValue} attribute
   */
  @JsonProperty("formulaValue")
  @Override
  public @Nullable BigDecimal getFormulaValue() {
    return formulaValue;
  }

  /**
   * @return The value of the {@code roundingMode} attribute
   */
  @JsonProperty("roundingMode")
  @Override
  public @Nullable String getRoundingMode() {
    return roundingMode;
  }

  /**
   * @return The value of the {@code scale} attribute
   */
  @JsonProperty("scale")
  @Override
  public @Nullable Integer getScale() {
    return scale;
  }

  /**
   * @return The value of the {@code formulaId} attribute
   */
  @JsonProperty("formulaId")
  @Override
  public @Nullable Long getFormulaId() {
    return formulaId;
  }

  /**
   * @return The value of the {@code formulaCode} attribute
   */
  @JsonProperty("formulaCode")
  @Override
  public @Nullable String getFormulaCode() {
    return formulaCode;
  }

  /**
   * @return The value of the {@code usedUnpublishedIndex} attribute
   */
  @JsonProperty("usedUnpublishedIndex")
  @Override
  public @Nullable Boolean getUsedUnpublishedIndex() {
    return usedUnpublishedIndex;
  }

  /**
   * @return The value of the {@code effectiveParameters} attribute
   */
  @JsonProperty("effectiveParameters")
  @Override
  public @Nullable ComputeFormulaRequestDto getEffectiveParameters() {
    return effectiveParameters;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getFormulaValue() formulaValue} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaValue (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withFormulaValue(@Nullable BigDecimal value) {
    if (Objects.equals(this.formulaValue, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        value,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getRoundingMode() roundingMode} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for roundingMode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withRoundingMode(@Nullable String value) {
    if (Objects.equals(this.roundingMode, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        value,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getScale() scale} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for scale (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withScale(@Nullable Integer value) {
    if (Objects.equals(this.scale, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        this.roundingMode,
        value,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getFormulaId() formulaId} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaId (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withFormulaId(@Nullable Long value) {
    if (Objects.equals(this.formulaId, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        value,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getFormulaCode() formulaCode} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaCode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withFormulaCode(@Nullable String value) {
    if (Objects.equals(this.formulaCode, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        value,
        this.usedUnpublishedIndex,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getUsedUnpublishedIndex() usedUnpublishedIndex} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for usedUnpublishedIndex (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withUsedUnpublishedIndex(@Nullable Boolean value) {
    if (Objects.equals(this.usedUnpublishedIndex, value)) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        value,
        this.effectiveParameters);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaResponseDto#getEffectiveParameters() effectiveParameters} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for effectiveParameters (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaResponseDto withEffectiveParameters(@Nullable ComputeFormulaRequestDto value) {
    if (this.effectiveParameters == value) return this;
    return new ImmutableComputeFormulaResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableComputeFormulaResponseDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableComputeFormulaResponseDto
        && equalTo(0, (ImmutableComputeFormulaResponseDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableComputeFormulaResponseDto another) {
    return Objects.equals(formulaValue, another.formulaValue)
        && Objects.equals(roundingMode, another.roundingMode)
        && Objects.equals(scale, another.scale)
        && Objects.equals(formulaId, another.formulaId)
        && Objects.equals(formulaCode, another.formulaCode)
        && Objects.equals(usedUnpublishedIndex, another.usedUnpublishedIndex)
        && Objects.equals(effectiveParameters, another.effectiveParameters);
  }

  /**
   * Computes a hash code from attributes: {@code formulaValue}, {@code roundingMode}, {@code scale}, {@code formulaId}, {@code formulaCode}, {@code usedUnpublishedIndex}, {@code effectiveParameters}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(formulaValue);
    h += (h << 5) + Objects.hashCode(roundingMode);
    h += (h << 5) + Objects.hashCode(scale);
    h += (h << 5) + Objects.hashCode(formulaId);
    h += (h << 5) + Objects.hashCode(formulaCode);
    h += (h << 5) + Objects.hashCode(usedUnpublishedIndex);
    h += (h << 5) + Objects.hashCode(effectiveParameters);
    return h;
  }

  /**
   * Prints the immutable value {@code ComputeFormulaResponseDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ComputeFormulaResponseDto"
        + "{formulaValue=" + formulaValue
        + ", roundingMode=" + roundingMode
        + ", scale=" + scale
        + ", formulaId=" + formulaId
        + ", formulaCode=" + formulaCode
        + ", usedUnpublishedIndex=" + usedUnpublishedIndex
        + ", effectiveParameters=" + effectiveParameters
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ComputeFormulaResponseDto", generator = "Immutables")
  static final class Json implements ComputeFormulaResponseDto {
    @Nullable BigDecimal formulaValue;
    @Nullable String roundingMode;
    @Nullable Integer scale;
    @Nullable Long formulaId;
    @Nullable String formulaCode;
    @Nullable Boolean usedUnpublishedIndex;
    @Nullable ComputeFormulaRequestDto effectiveParameters;
    @JsonProperty("formulaValue")
    public void setFormulaValue(@Nullable BigDecimal formulaValue) {
      this.formulaValue = formulaValue;
    }
    @JsonProperty("roundingMode")
    public void setRoundingMode(@Nullable String roundingMode) {
      this.roundingMode = roundingMode;
    }
    @JsonProperty("scale")
    public void setScale(@Nullable Integer scale) {
      this.scale = scale;
    }
    @JsonProperty("formulaId")
    public void setFormulaId(@Nullable Long formulaId) {
      this.formulaId = formulaId;
    }
    @JsonProperty("formulaCode")
    public void setFormulaCode(@Nullable String formulaCode) {
      this.formulaCode = formulaCode;
    }
    @JsonProperty("usedUnpublishedIndex")
    public void setUsedUnpublishedIndex(@Nullable Boolean usedUnpublishedIndex) {
      this.usedUnpublishedIndex = usedUnpublishedIndex;
    }
    @JsonProperty("effectiveParameters")
    public void setEffectiveParameters(@Nullable ComputeFormulaRequestDto effectiveParameters) {
      this.effectiveParameters = effectiveParameters;
    }
    @Override
    public BigDecimal getFormulaValue() { throw new UnsupportedOperationException(); }
    @Override
    public String getRoundingMode() { throw new UnsupportedOperationException(); }
    @Override
    public Integer getScale() { throw new UnsupportedOperationException(); }
    @Override
    public Long getFormulaId() { throw new UnsupportedOperationException(); }
    @Override
    public String getFormulaCode() { throw new UnsupportedOperationException(); }
    @Override
    public Boolean getUsedUnpublishedIndex() { throw new UnsupportedOperationException(); }
    @Override
    public ComputeFormulaRequestDto getEffectiveParameters() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableComputeFormulaResponseDto fromJson(Json json) {
    ImmutableComputeFormulaResponseDto.Builder builder = ImmutableComputeFormulaResponseDto.builder();
    if (json.formulaValue != null) {
      builder.formulaValue(json.formulaValue);
    }
    if (json.roundingMode != null) {
      builder.roundingMode(json.roundingMode);
    }
    if (json.scale != null) {
      builder.scale(json.scale);
    }
    if (json.formulaId != null) {
      builder.formulaId(json.formulaId);
    }
    if (json.formulaCode != null) {
      builder.formulaCode(json.formulaCode);
    }
    if (json.usedUnpublishedIndex != null) {
      builder.usedUnpublishedIndex(json.usedUnpublishedIndex);
    }
    if (json.effectiveParameters != null) {
      builder.effectiveParameters(json.effectiveParameters);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ComputeFormulaResponseDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ComputeFormulaResponseDto instance
   */
  public static ImmutableComputeFormulaResponseDto copyOf(ComputeFormulaResponseDto instance) {
    if (instance instanceof ImmutableComputeFormulaResponseDto) {
      return (ImmutableComputeFormulaResponseDto) instance;
    }
    return ImmutableComputeFormulaResponseDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableComputeFormulaResponseDto ImmutableComputeFormulaResponseDto}.
   * <pre>
   * ImmutableComputeFormulaResponseDto.builder()
   *    .formulaValue(java.math.BigDecimal | null) // nullable {@link ComputeFormulaResponseDto#getFormulaValue() formulaValue}
   *    .roundingMode(String | null) // nullable {@link ComputeFormulaResponseDto#getRoundingMode() roundingMode}
   *    .scale(Integer | null) // nullable {@link ComputeFormulaResponseDto#getScale() scale}
   *    .formulaId(Long | null) // nullable {@link ComputeFormulaResponseDto#getFormulaId() formulaId}
   *    .formulaCode(String | null) // nullable {@link ComputeFormulaResponseDto#getFormulaCode() formulaCode}
   *    .usedUnpublishedIndex(Boolean | null) // nullable {@link ComputeFormulaResponseDto#getUsedUnpublishedIndex() usedUnpublishedIndex}
   *    .effectiveParameters(ComputeFormulaRequestDto | null) // nullable {@link ComputeFormulaResponseDto#getEffectiveParameters() effectiveParameters}
   *    .build();
   * </pre>
   * @return A new ImmutableComputeFormulaResponseDto builder
   */
  public static ImmutableComputeFormulaResponseDto.Builder builder() {
    return new ImmutableComputeFormulaResponseDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableComputeFormulaResponseDto ImmutableComputeFormulaResponseDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ComputeFormulaResponseDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable BigDecimal formulaValue;
    private @Nullable String roundingMode;
    private @Nullable Integer scale;
    private @Nullable Long formulaId;
    private @Nullable String formulaCode;
    private @Nullable Boolean usedUnpublishedIndex;
    private @Nullable ComputeFormulaRequestDto effectiveParameters;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ComputeFormulaResponseDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(ComputeFormulaResponseDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable BigDecimal formulaValueValue = instance.getFormulaValue();
      if (formulaValueValue != null) {
        formulaValue(formulaValueValue);
      }
      @Nullable String roundingModeValue = instance.getRoundingMode();
      if (roundingModeValue != null) {
        roundingMode(roundingModeValue);
      }
      @Nullable Integer scaleValue = instance.getScale();
      if (scaleValue != null) {
        scale(scaleValue);
      }
      @Nullable Long formulaIdValue = instance.getFormulaId();
      if (formulaIdValue != null) {
        formulaId(formulaIdValue);
      }
      @Nullable String formulaCodeValue = instance.getFormulaCode();
      if (formulaCodeValue != null) {
        formulaCode(formulaCodeValue);
      }
      @Nullable Boolean usedUnpublishedIndexValue = instance.getUsedUnpublishedIndex();
      if (usedUnpublishedIndexValue != null) {
        usedUnpublishedIndex(usedUnpublishedIndexValue);
      }
      @Nullable ComputeFormulaRequestDto effectiveParametersValue = instance.getEffectiveParameters();
      if (effectiveParametersValue != null) {
        effectiveParameters(effectiveParametersValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getFormulaValue() formulaValue} attribute.
     * @param formulaValue The value for formulaValue (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("formulaValue")
    @CanIgnoreReturnValue
    public final Builder formulaValue(@Nullable BigDecimal formulaValue) {
      this.formulaValue = formulaValue;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getRoundingMode() roundingMode} attribute.
     * @param roundingMode The value for roundingMode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("roundingMode")
    @CanIgnoreReturnValue
    public final Builder roundingMode(@Nullable String roundingMode) {
      this.roundingMode = roundingMode;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getScale() scale} attribute.
     * @param scale The value for scale (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("scale")
    @CanIgnoreReturnValue
    public final Builder scale(@Nullable Integer scale) {
      this.scale = scale;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getFormulaId() formulaId} attribute.
     * @param formulaId The value for formulaId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("formulaId")
    @CanIgnoreReturnValue
    public final Builder formulaId(@Nullable Long formulaId) {
      this.formulaId = formulaId;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getFormulaCode() formulaCode} attribute.
     * @param formulaCode The value for formulaCode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("formulaCode")
    @CanIgnoreReturnValue
    public final Builder formulaCode(@Nullable String formulaCode) {
      this.formulaCode = formulaCode;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getUsedUnpublishedIndex() usedUnpublishedIndex} attribute.
     * @param usedUnpublishedIndex The value for usedUnpublishedIndex (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("usedUnpublishedIndex")
    @CanIgnoreReturnValue
    public final Builder usedUnpublishedIndex(@Nullable Boolean usedUnpublishedIndex) {
      this.usedUnpublishedIndex = usedUnpublishedIndex;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaResponseDto#getEffectiveParameters() effectiveParameters} attribute.
     * @param effectiveParameters The value for effectiveParameters (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("effectiveParameters")
    @CanIgnoreReturnValue
    public final Builder effectiveParameters(@Nullable ComputeFormulaRequestDto effectiveParameters) {
      this.effectiveParameters = effectiveParameters;
      return this;
    }

    /**
     * Builds a new {@link ImmutableComputeFormulaResponseDto ImmutableComputeFormulaResponseDto}.
     * @return An immutable instance of ComputeFormulaResponseDto
     */
    public ImmutableComputeFormulaResponseDto build() {
      return new ImmutableComputeFormulaResponseDto(
          formulaValue,
          roundingMode,
          scale,
          formulaId,
          formulaCode,
          usedUnpublishedIndex,
          effectiveParameters);
    }
  }
}

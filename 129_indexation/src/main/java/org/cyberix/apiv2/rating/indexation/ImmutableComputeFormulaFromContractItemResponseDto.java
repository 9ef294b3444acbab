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

/**
 * Immutable implementation of {@link ComputeFormulaFromContractItemResponseDto}.
 * Use the builder to create immutable instances:
 * {@code ImmutableComputeFormulaFromContractItemResponseDto.builder()}.
 * The {@code withXxx()} methods create modified copies of instances.
 */
@Generated(from = "ComputeFormulaFromContractItemResponseDto", generator = "Immutables")
@SuppressFBWarnings
public final class ImmutableComputeFormulaFromContractItemResponseDto
    implements ComputeFormulaFromContractItemResponseDto {
  private final @Nullable BigDecimal formulaValue;
  private final @Nullable String roundingMode;
  private final @Nullable Integer scale;
  private final @Nullable Long formulaId;
  private final @Nullable String formulaCode;
  private final @Nullable Boolean usedUnpublishedIndex;
  private final @Nullable ComputeFormulaRequestDto effectiveParameters;
  private final @Nullable Long contractItemId;
  private final @Nullable String contractItemCode;

  private ImmutableComputeFormulaFromContractItemResponseDto(
      @Nullable BigDecimal formulaValue,
      @Nullable String roundingMode,
      @Nullable Integer scale,
      @Nullable Long formulaId,
      @Nullable String formulaCode,
      @Nullable Boolean usedUnpublishedIndex,
      @Nullable ComputeFormulaRequestDto effectiveParameters,
      @Nullable Long contractItemId,
      @Nullable String contractItemCode) {
    this.formulaValue = formulaValue;
    this.roundingMode = roundingMode;
    this.scale = scale;
    this.formulaId = formulaId;
    this.formulaCode = formulaCode;
    this.usedUnpublishedIndex = usedUnpublishedIndex;
    this.effectiveParameters = effectiveParameters;
    this.contractItemId = contractItemId;
    this.contractItemCode = contractItemCode;
  }

  @JsonProperty("formulaValue")
  @Override
  public @Nullable BigDecimal getFormulaValue() {
    return formulaValue;
  }

  @JsonProperty("roundingMode")
  @Override
  public @Nullable String getRoundingMode() {
    return roundingMode;
  }

  @JsonProperty("scale")
  @Override
  public @Nullable Integer getScale() {
    return scale;
  }

  @JsonProperty("formulaId")
  @Override
  public @Nullable Long getFormulaId() {
    return formulaId;
  }

  @JsonProperty("formulaCode")
  @Override
  public @Nullable String getFormulaCode() {
    return formulaCode;
  }

  @JsonProperty("usedUnpublishedIndex")
  @Override
  public @Nullable Boolean getUsedUnpublishedIndex() {
    return usedUnpublishedIndex;
  }

  @JsonProperty("effectiveParameters")
  @Override
  public @Nullable ComputeFormulaRequestDto getEffectiveParameters() {
    return effectiveParameters;
  }

  @JsonProperty("contractItemId")
  @Override
  public @Nullable Long getContractItemId() {
    return contractItemId;
  }

  @JsonProperty("contractItemCode")
  @Override
  public @Nullable String getContractItemCode() {
    return contractItemCode;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaValue() formulaValue} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaValue (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withFormulaValue(@Nullable BigDecimal value) {
    if (Objects.equals(this.formulaValue, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        value,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getRoundingMode() roundingMode} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for roundingMode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withRoundingMode(@Nullable String value) {
    if (Objects.equals(this.roundingMode, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        value,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getScale() scale} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for scale (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withScale(@Nullable Integer value) {
    if (Objects.equals(this.scale, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        value,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaId() formulaId} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaId (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withFormulaId(@Nullable Long value) {
    if (Objects.equals(this.formulaId, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        value,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaCode() formulaCode} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for formulaCode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withFormulaCode(@Nullable String value) {
    if (Objects.equals(this.formulaCode, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        value,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getUsedUnpublishedIndex() usedUnpublishedIndex} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for usedUnpublishedIndex (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withUsedUnpublishedIndex(@Nullable Boolean value) {
    if (Objects.equals(this.usedUnpublishedIndex, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        value,
        this.effectiveParameters,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getEffectiveParameters() effectiveParameters} attribute.
   * A shallow reference equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for effectiveParameters (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withEffectiveParameters(@Nullable ComputeFormulaRequestDto value) {
    if (this.effectiveParameters == value) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        value,
        this.contractItemId,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getContractItemId() contractItemId} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for contractItemId (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withContractItemId(@Nullable Long value) {
    if (Objects.equals(this.contractItemId, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        value,
        this.contractItemCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaFromContractItemResponseDto#getContractItemCode() contractItemCode} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for contractItemCode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaFromContractItemResponseDto withContractItemCode(@Nullable String value) {
    if (Objects.equals(this.contractItemCode, value)) return this;
    return new ImmutableComputeFormulaFromContractItemResponseDto(
        this.formulaValue,
        this.roundingMode,
        this.scale,
        this.formulaId,
        this.formulaCode,
        this.usedUnpublishedIndex,
        this.effectiveParameters,
        this.contractItemId,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableComputeFormulaFromContractItemResponseDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableComputeFormulaFromContractItemResponseDto
        && equalTo(0, (ImmutableComputeFormulaFromContractItemResponseDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableComputeFormulaFromContractItemResponseDto another) {
    return Objects.equals(formulaValue, another.formulaValue)
        && Objects.equals(roundingMode, another.roundingMode)
        && Objects.equals(scale, another.scale)
        && Objects.equals(formulaId, another.formulaId)
        && Objects.equals(formulaCode, another.formulaCode)
        && Objects.equals(usedUnpublishedIndex, another.usedUnpublishedIndex)
        && Objects.equals(effectiveParameters, another.effectiveParameters)
        && Objects.equals(contractItemId, another.contractItemId)
        && Objects.equals(contractItemCode, another.contractItemCode);
  }

  /**
   * Computes a hash code from attributes: {@code formulaValue}, {@code roundingMode}, {@code scale}, {@code formulaId}, {@code formulaCode}, {@code usedUnpublishedIndex}, {@code effectiveParameters}, {@code contractItemId}, {@code contractItemCode}.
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
    h += (h << 5) + Objects.hashCode(contractItemId);
    h += (h << 5) + Objects.hashCode(contractItemCode);
    return h;
  }

  /**
   * Prints the immutable value {@code ComputeFormulaFromContractItemResponseDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ComputeFormulaFromContractItemResponseDto{"
        + "formulaValue=" + formulaValue
        + ", roundingMode=" + roundingMode
        + ", scale=" + scale
        + ", formulaId=" + formulaId
        + ", formulaCode=" + formulaCode
        + ", usedUnpublishedIndex=" + usedUnpublishedIndex
        + ", effectiveParameters=" + effectiveParameters
        + ", contractItemId=" + contractItemId
        + ", contractItemCode=" + contractItemCode
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ComputeFormulaFromContractItemResponseDto", generator = "Immutables")
  static final class Json implements ComputeFormulaFromContractItemResponseDto {
    @Nullable BigDecimal formulaValue;
    @Nullable String roundingMode;
    @Nullable Integer scale;
    @Nullable Long formulaId;
    @Nullable String formulaCode;
    @Nullable Boolean usedUnpublishedIndex;
    @Nullable ComputeFormulaRequestDto effectiveParameters;
    @Nullable Long contractItemId;
    @Nullable String contractItemCode;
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
    @JsonProperty("contractItemId")
    public void setContractItemId(@Nullable Long contractItemId) {
      this.contractItemId = contractItemId;
    }
    @JsonProperty("contractItemCode")
    public void setContractItemCode(@Nullable String contractItemCode) {
      this.contractItemCode = contractItemCode;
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
    @Override
    public Long getContractItemId() { throw new UnsupportedOperationException(); }
    @Override
    public String getContractItemCode() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableComputeFormulaFromContractItemResponseDto fromJson(Json json) {
    ImmutableComputeFormulaFromContractItemResponseDto.Builder builder = ImmutableComputeFormulaFromContractItemResponseDto.builder();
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
    if (json.contractItemId != null) {
      builder.contractItemId(json.contractItemId);
    }
    if (json.contractItemCode != null) {
      builder.contractItemCode(json.contractItemCode);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ComputeFormulaFromContractItemResponseDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ComputeFormulaFromContractItemResponseDto instance
   */
  public static ImmutableComputeFormulaFromContractItemResponseDto copyOf(ComputeFormulaFromContractItemResponseDto instance) {
    if (instance instanceof ImmutableComputeFormulaFromContractItemResponseDto) {
      return (ImmutableComputeFormulaFromContractItemResponseDto) instance;
    }
    return ImmutableComputeFormulaFromContractItemResponseDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableComputeFormulaFromContractItemResponseDto ImmutableComputeFormulaFromContractItemResponseDto}.
   * @return A new ImmutableComputeFormulaFromContractItemResponseDto builder
   */
  public static ImmutableComputeFormulaFromContractItemResponseDto.Builder builder() {
    return new ImmutableComputeFormulaFromContractItemResponseDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableComputeFormulaFromContractItemResponseDto ImmutableComputeFormulaFromContractItemResponseDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance of {@code ImmutableComputeFormulaFromContractItemResponseDto}.
   * {@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.
   */
  @Generated(from = "ComputeFormulaFromContractItemResponseDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable BigDecimal formulaValue;
    private @Nullable String roundingMode;
    private @Nullable Integer scale;
    private @Nullable Long formulaId;
    private @Nullable String formulaCode;
    private @Nullable Boolean usedUnpublishedIndex;
    private @Nullable ComputeFormulaRequestDto effectiveParameters;
    private @Nullable Long contractItemId;
    private @Nullable String contractItemCode;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ComputeFormulaFromContractItemResponseDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ComputeFormulaFromContractItemResponseDto instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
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
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      long bits = 0;
      if (object instanceof ComputeFormulaFromContractItemResponseDto) {
        ComputeFormulaFromContractItemResponseDto instance = (ComputeFormulaFromContractItemResponseDto) object;
        if ((bits & 0x1L) == 0) {
          @Nullable ComputeFormulaRequestDto effectiveParametersValue = instance.getEffectiveParameters();
          if (effectiveParametersValue != null) {
            effectiveParameters(effectiveParametersValue);
          }
          bits |= 0x1L;
        }
        if ((bits & 0x10L) == 0) {
          @Nullable String roundingModeValue = instance.getRoundingMode();
          if (roundingModeValue != null) {
            roundingMode(roundingModeValue);
          }
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          @Nullable Long formulaIdValue = instance.getFormulaId();
          if (formulaIdValue != null) {
            formulaId(formulaIdValue);
          }
          bits |= 0x20L;
        }
        @Nullable String contractItemCodeValue = instance.getContractItemCode();
        if (contractItemCodeValue != null) {
          contractItemCode(contractItemCodeValue);
        }
        if ((bits & 0x2L) == 0) {
          @Nullable BigDecimal formulaValueValue = instance.getFormulaValue();
          if (formulaValueValue != null) {
            formulaValue(formulaValueValue);
          }
          bits |= 0x2L;
        }
        @Nullable Long contractItemIdValue = instance.getContractItemId();
        if (contractItemIdValue != null) {
          contractItemId(contractItemIdValue);
        }
        if ((bits & 0x4L) == 0) {
          @Nullable Integer scaleValue = instance.getScale();
          if (scaleValue != null) {
            scale(scaleValue);
          }
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          @Nullable Boolean usedUnpublishedIndexValue = instance.getUsedUnpublishedIndex();
          if (usedUnpublishedIndexValue != null) {
            usedUnpublishedIndex(usedUnpublishedIndexValue);
          }
          bits |= 0x8L;
        }
        if ((bits & 0x40L) == 0) {
          @Nullable String formulaCodeValue = instance.getFormulaCode();
          if (formulaCodeValue != null) {
            formulaCode(formulaCodeValue);
          }
          bits |= 0x40L;
        }
      }
      if (object instanceof ComputeFormulaResponseDto) {
        ComputeFormulaResponseDto instance = (ComputeFormulaResponseDto) object;
        if ((bits & 0x1L) == 0) {
          @Nullable ComputeFormulaRequestDto effectiveParametersValue = instance.getEffectiveParameters();
          if (effectiveParametersValue != null) {
            effectiveParameters(effectiveParametersValue);
          }
          bits |= 0x1L;
        }
        if ((bits & 0x10L) == 0) {
          @Nullable String roundingModeValue = instance.getRoundingMode();
          if (roundingModeValue != null) {
            roundingMode(roundingModeValue);
          }
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          @Nullable Long formulaIdValue = instance.getFormulaId();
          if (formulaIdValue != null) {
            formulaId(formulaIdValue);
          }
          bits |= 0x20L;
        }
        if ((bits & 0x2L) == 0) {
          @Nullable BigDecimal formulaValueValue = instance.getFormulaValue();
          if (formulaValueValue != null) {
            formulaValue(formulaValueValue);
          }
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          @Nullable Integer scaleValue = instance.getScale();
          if (scaleValue != null) {
            scale(scaleValue);
          }
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          @Nullable Boolean usedUnpublishedIndexValue = instance.getUsedUnpublishedIndex();
          if (usedUnpublishedIndexValue != null) {
            usedUnpublishedIndex(usedUnpublishedIndexValue);
          }
          bits |= 0x8L;
        }
        if ((bits & 0x40L) == 0) {
          @Nullable String formulaCodeValue = instance.getFormulaCode();
          if (formulaCodeValue != null) {
            formulaCode(formulaCodeValue);
          }
          bits |= 0x40L;
        }
      }
    }

    /**
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaValue() formulaValue} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getRoundingMode() roundingMode} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getScale() scale} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaId() formulaId} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getFormulaCode() formulaCode} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getUsedUnpublishedIndex() usedUnpublishedIndex} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getEffectiveParameters() effectiveParameters} attribute.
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
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getContractItemId() contractItemId} attribute.
     * @param contractItemId The value for contractItemId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("contractItemId")
    @CanIgnoreReturnValue 
    public final Builder contractItemId(@Nullable Long contractItemId) {
      this.contractItemId = contractItemId;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaFromContractItemResponseDto#getContractItemCode() contractItemCode} attribute.
     * @param contractItemCode The value for contractItemCode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("contractItemCode")
    @CanIgnoreReturnValue 
    public final Builder contractItemCode(@Nullable String contractItemCode) {
      this.contractItemCode = contractItemCode;
      return this;
    }

    /**
     * Builds a new {@link ImmutableComputeFormulaFromContractItemResponseDto ImmutableComputeFormulaFromContractItemResponseDto}.
     * @return An immutable instance of ComputeFormulaFromContractItemResponseDto
     */
    public ImmutableComputeFormulaFromContractItemResponseDto build() {
      return new ImmutableComputeFormulaFromContractItemResponseDto(
          formulaValue,
          roundingMode,
          scale,
          formulaId,
          formulaCode,
          usedUnpublishedIndex,
          effectiveParameters,
          contractItemId,
          contractItemCode);
    }
  }
}

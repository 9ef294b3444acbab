package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Objects;

import org.immutables.value.Generated;

@Generated(from = "EreportingRateReconciliationDto", generator = "Immutables")
@SuppressFBWarnings
public final class ImmutableEreportingRateReconciliationDto implements EreportingRateReconciliationDto {

    private final @Nullable String categoryCode;
    private final @Nullable BigDecimal vatRate;
    private final @Nullable Boolean debitOption;
    private final @Nullable BigDecimal recordedHtAmount;
    private final @Nullable BigDecimal recordedVatAmount;
    private final @Nullable Integer recordedTransactionCount;
    private final @Nullable BigDecimal recomputedHtAmount;
    private final @Nullable BigDecimal recomputedVatAmount;
    private final @Nullable Integer recomputedTransactionCount;
    private final @Nullable Boolean matched;

    private ImmutableEreportingRateReconciliationDto(
            @Nullable String categoryCode,
            @Nullable BigDecimal vatRate,
            @Nullable Boolean debitOption,
            @Nullable BigDecimal recordedHtAmount,
            @Nullable BigDecimal recordedVatAmount,
            @Nullable Integer recordedTransactionCount,
            @Nullable BigDecimal recomputedHtAmount,
            @Nullable BigDecimal recomputedVatAmount,
            @Nullable Integer recomputedTransactionCount,
            @Nullable Boolean matched) {
        this.categoryCode = categoryCode;
        this.vatRate = vatRate;
        this.debitOption = debitOption;
        this.recordedHtAmount = recordedHtAmount;
        this.recordedVatAmount = recordedVatAmount;
        this.recordedTransactionCount = recordedTransactionCount;
        this.recomputedHtAmount = recomputedHtAmount;
        this.recomputedVatAmount = recomputedVatAmount;
        this.recomputedTransactionCount = recomputedTransactionCount;
        this.matched = matched;
    }

    /**
     * @return The value of the {@code categoryCode} attribute
     */
    @JsonProperty("categoryCode")
    @Override
    public @Nullable String getCategoryCode() {
        return categoryCode;
    }

    /**
     * @return The value of the {@code vatRate} attribute
     */
    @JsonProperty("vatRate")
    @Override
    public @Nullable BigDecimal getVatRate() {
        return vatRate;
    }

    /**
     * @return The value of the {@code debitOption} attribute
     */
    @JsonProperty("debitOption")
    @Override
    public @Nullable Boolean getDebitOption() {
        return debitOption;
    }

    /**
     * @return The value of the {@code recordedHtAmount} attribute
     */
    @JsonProperty("recordedHtAmount")
    @Override
    public @Nullable BigDecimal getRecordedHtAmount() {
        return recordedHtAmount;
    }

    /**
     * @return The value of the {@code recordedVatAmount} attribute
     */
    @JsonProperty("recordedVatAmount")
    @Override
    public @Nullable BigDecimal getRecordedVatAmount() {
        return recordedVatAmount;
    }

    /**
     * @return The value of the {@code recordedTransactionCount} attribute
     */
    @JsonProperty("recordedTransactionCount")
    @Override
    public @Nullable Integer getRecordedTransactionCount() {
        return recordedTransactionCount;
    }

    /**
     * @return The value of the {@code recomputedHtAmount} attribute
     */
    @JsonProperty("recomputedHtAmount")
    @Override
    public @Nullable BigDecimal getRecomputedHtAmount() {
        return recomputedHtAmount;
    }

    /**
     * @return The value of the {@code recomputedVatAmount} attribute
     */
    @JsonProperty("recomputedVatAmount")
    @Override
    public @Nullable BigDecimal getRecomputedVatAmount() {
        return recomputedVatAmount;
    }

    /**
     * @return The value of the {@code recomputedTransactionCount} attribute
     */
    @JsonProperty("recomputedTransactionCount")
    @Override
    public @Nullable Integer getRecomputedTransactionCount() {
        return recomputedTransactionCount;
    }

    /**
     * @return The value of the {@code matched} attribute
     */
    @JsonProperty("matched")
    @Override
    public @Nullable Boolean getMatched() {
        return matched;
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getCategoryCode() categoryCode} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for categoryCode
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withCategoryCode(@Nullable String value) {
        if (Objects.equals(this.categoryCode, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                value,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getVatRate() vatRate} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for vatRate
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withVatRate(@Nullable BigDecimal value) {
        if (Objects.equals(this.vatRate, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                value,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getDebitOption() debitOption} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for debitOption
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withDebitOption(@Nullable Boolean value) {
        if (Objects.equals(this.debitOption, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                value,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecordedHtAmount() recordedHtAmount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recordedHtAmount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecordedHtAmount(@Nullable BigDecimal value) {
        if (Objects.equals(this.recordedHtAmount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                value,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecordedVatAmount() recordedVatAmount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recordedVatAmount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecordedVatAmount(@Nullable BigDecimal value) {
        if (Objects.equals(this.recordedVatAmount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                value,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecordedTransactionCount() recordedTransactionCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recordedTransactionCount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecordedTransactionCount(@Nullable Integer value) {
        if (Objects.equals(this.recordedTransactionCount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                value,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecomputedHtAmount() recomputedHtAmount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recomputedHtAmount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecomputedHtAmount(@Nullable BigDecimal value) {
        if (Objects.equals(this.recomputedHtAmount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                value,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecomputedVatAmount() recomputedVatAmount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recomputedVatAmount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecomputedVatAmount(@Nullable BigDecimal value) {
        if (Objects.equals(this.recomputedVatAmount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                value,
                this.recomputedTransactionCount,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getRecomputedTransactionCount() recomputedTransactionCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for recomputedTransactionCount
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withRecomputedTransactionCount(@Nullable Integer value) {
        if (Objects.equals(this.recomputedTransactionCount, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                value,
                this.matched);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional
     * {@link EreportingRateReconciliationDto#getMatched() matched} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for matched
     * @return A modified copy of {@code this} object
     */
    public final ImmutableEreportingRateReconciliationDto withMatched(@Nullable Boolean value) {
        if (Objects.equals(this.matched, value)) return this;
        return new ImmutableEreportingRateReconciliationDto(
                this.categoryCode,
                this.vatRate,
                this.debitOption,
                this.recordedHtAmount,
                this.recordedVatAmount,
                this.recordedTransactionCount,
                this.recomputedHtAmount,
                this.recomputedVatAmount,
                this.recomputedTransactionCount,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableEreportingRateReconciliationDto} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableEreportingRateReconciliationDto
                && equalsByValue((ImmutableEreportingRateReconciliationDto) another);
    }

    private boolean equalsByValue(ImmutableEreportingRateReconciliationDto another) {
        return Objects.equals(this.categoryCode, another.categoryCode)
                && Objects.equals(this.vatRate, another.vatRate)
                && Objects.equals(this.debitOption, another.debitOption)
                && Objects.equals(this.recordedHtAmount, another.recordedHtAmount)
                && Objects.equals(this.recordedVatAmount, another.recordedVatAmount)
                && Objects.equals(this.recordedTransactionCount, another.recordedTransactionCount)
                && Objects.equals(this.recomputedHtAmount, another.recomputedHtAmount)
                && Objects.equals(this.recomputedVatAmount, another.recomputedVatAmount)
                && Objects.equals(this.recomputedTransactionCount, another.recomputedTransactionCount)
                && Objects.equals(this.matched, another.matched);
    }

    /**
     * Computes a hash code from attributes: {@code categoryCode}, {@code vatRate}, {@code debitOption}, {@code recordedHtAmount}, {@code recordedVatAmount}, {@code recordedTransactionCount}, {@code recomputedHtAmount}, {@code recomputedVatAmount}, {@code recomputedTransactionCount}, {@code matched}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Objects.hashCode(this.categoryCode);
        h += (h << 5) + Objects.hashCode(this.vatRate);
        h += (h << 5) + Objects.hashCode(this.debitOption);
        h += (h << 5) + Objects.hashCode(this.recordedHtAmount);
        h += (h << 5) + Objects.hashCode(this.recordedVatAmount);
        h += (h << 5) + Objects.hashCode(this.recordedTransactionCount);
        h += (h << 5) + Objects.hashCode(this.recomputedHtAmount);
        h += (h << 5) + Objects.hashCode(this.recomputedVatAmount);
        h += (h << 5) + Objects.hashCode(this.recomputedTransactionCount);
        h += (h << 5) + Objects.hashCode(this.matched);
        return h;
    }

    /**
     * Prints the immutable value {@code EreportingRateReconciliationDto} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "EreportingRateReconciliationDto{"
                + "categoryCode=" + categoryCode
                + ", vatRate=" + vatRate
                + ", debitOption=" + debitOption
                + ", recordedHtAmount=" + recordedHtAmount
                + ", recordedVatAmount=" + recordedVatAmount
                + ", recordedTransactionCount=" + recordedTransactionCount
                + ", recomputedHtAmount=" + recomputedHtAmount
                + ", recomputedVatAmount=" + recomputedVatAmount
                + ", recomputedTransactionCount=" + recomputedTransactionCount
                + ", matched=" + matched
                + "}";
    }

    /**
     * Mutable structure used only for JSON binding; its accessors are not supported.
     */
    @Deprecated
    @JsonDeserialize
    @Generated(from = "EreportingRateReconciliationDto", generator = "Immutables")
    static final class Json implements EreportingRateReconciliationDto {
        @JsonIgnore
        @Nullable String _categoryCode;
        @JsonIgnore
        @Nullable BigDecimal _vatRate;
        @JsonIgnore
        @Nullable Boolean _debitOption;
        @JsonIgnore
        @Nullable BigDecimal _recordedHtAmount;
        @JsonIgnore
        @Nullable BigDecimal _recordedVatAmount;
        @JsonIgnore
        @Nullable Integer _recordedTransactionCount;
        @JsonIgnore
        @Nullable BigDecimal _recomputedHtAmount;
        @JsonIgnore
        @Nullable BigDecimal _recomputedVatAmount;
        @JsonIgnore
        @Nullable Integer _recomputedTransactionCount;
        @JsonIgnore
        @Nullable Boolean _matched;

        @JsonProperty("categoryCode")
        public void setCategoryCode(@Nullable String categoryCode) {
            this._categoryCode = categoryCode;
        }

        @JsonProperty("vatRate")
        public void setVatRate(@Nullable BigDecimal vatRate) {
            this._vatRate = vatRate;
        }

        @JsonProperty("debitOption")
        public void setDebitOption(@Nullable Boolean debitOption) {
            this._debitOption = debitOption;
        }

        @JsonProperty("recordedHtAmount")
        public void setRecordedHtAmount(@Nullable BigDecimal recordedHtAmount) {
            this._recordedHtAmount = recordedHtAmount;
        }

        @JsonProperty("recordedVatAmount")
        public void setRecordedVatAmount(@Nullable BigDecimal recordedVatAmount) {
            this._recordedVatAmount = recordedVatAmount;
        }

        @JsonProperty("recordedTransactionCount")
        public void setRecordedTransactionCount(@Nullable Integer recordedTransactionCount) {
            this._recordedTransactionCount = recordedTransactionCount;
        }

        @JsonProperty("recomputedHtAmount")
        public void setRecomputedHtAmount(@Nullable BigDecimal recomputedHtAmount) {
            this._recomputedHtAmount = recomputedHtAmount;
        }

        @JsonProperty("recomputedVatAmount")
        public void setRecomputedVatAmount(@Nullable BigDecimal recomputedVatAmount) {
            this._recomputedVatAmount = recomputedVatAmount;
        }

        @JsonProperty("recomputedTransactionCount")
        public void setRecomputedTransactionCount(@Nullable Integer recomputedTransactionCount) {
            this._recomputedTransactionCount = recomputedTransactionCount;
        }

        @JsonProperty("matched")
        public void setMatched(@Nullable Boolean matched) {
            this._matched = matched;
        }

        @Override
        public String getCategoryCode() { throw new UnsupportedOperationException(); }

        @Override
        public BigDecimal getVatRate() { throw new UnsupportedOperationException(); }

        @Override
        public Boolean getDebitOption() { throw new UnsupportedOperationException(); }

        @Override
        public BigDecimal getRecordedHtAmount() { throw new UnsupportedOperationException(); }

        @Override
        public BigDecimal getRecordedVatAmount() { throw new UnsupportedOperationException(); }

        @Override
        public Integer getRecordedTransactionCount() { throw new UnsupportedOperationException(); }

        @Override
        public BigDecimal getRecomputedHtAmount() { throw new UnsupportedOperationException(); }

        @Override
        public BigDecimal getRecomputedVatAmount() { throw new UnsupportedOperationException(); }

        @Override
        public Integer getRecomputedTransactionCount() { throw new UnsupportedOperationException(); }

        @Override
        public Boolean getMatched() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableEreportingRateReconciliationDto fromJson(Json json) {
        ImmutableEreportingRateReconciliationDto.Builder builder = ImmutableEreportingRateReconciliationDto.builder();
        if (json._categoryCode != null) {
            builder.categoryCode(json._categoryCode);
        }
        if (json._vatRate != null) {
            builder.vatRate(json._vatRate);
        }
        if (json._debitOption != null) {
            builder.debitOption(json._debitOption);
        }
        if (json._recordedHtAmount != null) {
            builder.recordedHtAmount(json._recordedHtAmount);
        }
        if (json._recordedVatAmount != null) {
            builder.recordedVatAmount(json._recordedVatAmount);
        }
        if (json._recordedTransactionCount != null) {
            builder.recordedTransactionCount(json._recordedTransactionCount);
        }
        if (json._recomputedHtAmount != null) {
            builder.recomputedHtAmount(json._recomputedHtAmount);
        }
        if (json._recomputedVatAmount != null) {
            builder.recomputedVatAmount(json._recomputedVatAmount);
        }
        if (json._recomputedTransactionCount != null) {
            builder.recomputedTransactionCount(json._recomputedTransactionCount);
        }
        if (json._matched != null) {
            builder.matched(json._matched);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link EreportingRateReconciliationDto} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable EreportingRateReconciliationDto instance
     */
    public static ImmutableEreportingRateReconciliationDto copyOf(EreportingRateReconciliationDto instance) {
        if (instance instanceof ImmutableEreportingRateReconciliationDto) {
            return (ImmutableEreportingRateReconciliationDto) instance;
        }
        return ImmutableEreportingRateReconciliationDto.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableEreportingRateReconciliationDto ImmutableEreportingRateReconciliationDto}.
     * <pre>
     * ImmutableEreportingRateReconciliationDto.builder()
     *    .categoryCode(String | null) // nullable {@link EreportingRateReconciliationDto#getCategoryCode() categoryCode}
     *    .vatRate(java.math.BigDecimal | null) // nullable {@link EreportingRateReconciliationDto#getVatRate() vatRate}
     *    .debitOption(Boolean | null) // nullable {@link EreportingRateReconciliationDto#getDebitOption() debitOption}
     *    .recordedHtAmount(java.math.BigDecimal | null) // nullable {@link EreportingRateReconciliationDto#getRecordedHtAmount() recordedHtAmount}
     *    .recordedVatAmount(java.math.BigDecimal | null) // nullable {@link EreportingRateReconciliationDto#getRecordedVatAmount() recordedVatAmount}
     *    .recordedTransactionCount(Integer | null) // nullable {@link EreportingRateReconciliationDto#getRecordedTransactionCount() recordedTransactionCount}
     *    .recomputedHtAmount(java.math.BigDecimal | null) // nullable {@link EreportingRateReconciliationDto#getRecomputedHtAmount() recomputedHtAmount}
     *    .recomputedVatAmount(java.math.BigDecimal | null) // nullable {@link EreportingRateReconciliationDto#getRecomputedVatAmount() recomputedVatAmount}
     *    .recomputedTransactionCount(Integer | null) // nullable {@link EreportingRateReconciliationDto#getRecomputedTransactionCount() recomputedTransactionCount}
     *    .matched(Boolean | null) // nullable {@link EreportingRateReconciliationDto#getMatched() matched}
     *    .build();
     * </pre>
     * @return A new ImmutableEreportingRateReconciliationDto builder
     */
    public static ImmutableEreportingRateReconciliationDto.Builder builder() {
        return new ImmutableEreportingRateReconciliationDto.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableEreportingRateReconciliationDto ImmutableEreportingRateReconciliationDto}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or
     * collection, but instead used immediately to create instances.</em>
     */
    @Generated(from = "EreportingRateReconciliationDto", generator = "Immutables")
    public static final class Builder {
        private @Nullable String categoryCode;
        private @Nullable BigDecimal vatRate;
        private @Nullable Boolean debitOption;
        private @Nullable BigDecimal recordedHtAmount;
        private @Nullable BigDecimal recordedVatAmount;
        private @Nullable Integer recordedTransactionCount;
        private @Nullable BigDecimal recomputedHtAmount;
        private @Nullable BigDecimal recomputedVatAmount;
        private @Nullable Integer recomputedTransactionCount;
        private @Nullable Boolean matched;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code EreportingRateReconciliationDto} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(EreportingRateReconciliationDto instance) {
            Objects.requireNonNull(instance, "instance");
            String categoryCodeValue = instance.getCategoryCode();
            if (categoryCodeValue != null) {
                categoryCode(categoryCodeValue);
            }
            BigDecimal vatRateValue = instance.getVatRate();
            if (vatRateValue != null) {
                vatRate(vatRateValue);
            }
            Boolean debitOptionValue = instance.getDebitOption();
            if (debitOptionValue != null) {
                debitOption(debitOptionValue);
            }
            BigDecimal recordedHtAmountValue = instance.getRecordedHtAmount();
            if (recordedHtAmountValue != null) {
                recordedHtAmount(recordedHtAmountValue);
            }
            BigDecimal recordedVatAmountValue = instance.getRecordedVatAmount();
            if (recordedVatAmountValue != null) {
                recordedVatAmount(recordedVatAmountValue);
            }
            Integer recordedTransactionCountValue = instance.getRecordedTransactionCount();
            if (recordedTransactionCountValue != null) {
                recordedTransactionCount(recordedTransactionCountValue);
            }
            BigDecimal recomputedHtAmountValue = instance.getRecomputedHtAmount();
            if (recomputedHtAmountValue != null) {
                recomputedHtAmount(recomputedHtAmountValue);
            }
            BigDecimal recomputedVatAmountValue = instance.getRecomputedVatAmount();
            if (recomputedVatAmountValue != null) {
                recomputedVatAmount(recomputedVatAmountValue);
            }
            Integer recomputedTransactionCountValue = instance.getRecomputedTransactionCount();
            if (recomputedTransactionCountValue != null) {
                recomputedTransactionCount(recomputedTransactionCountValue);
            }
            Boolean matchedValue = instance.getMatched();
            if (matchedValue != null) {
                matched(matchedValue);
            }
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getCategoryCode() categoryCode} attribute.
         * @param categoryCode The value for categoryCode (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("categoryCode")
        @CanIgnoreReturnValue 
        public final Builder categoryCode(@Nullable String categoryCode) {
            this.categoryCode = categoryCode;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getVatRate() vatRate} attribute.
         * @param vatRate The value for vatRate (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("vatRate")
        @CanIgnoreReturnValue 
        public final Builder vatRate(@Nullable BigDecimal vatRate) {
            this.vatRate = vatRate;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getDebitOption() debitOption} attribute.
         * @param debitOption The value for debitOption (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("debitOption")
        @CanIgnoreReturnValue 
        public final Builder debitOption(@Nullable Boolean debitOption) {
            this.debitOption = debitOption;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecordedHtAmount() recordedHtAmount} attribute.
         * @param recordedHtAmount The value for recordedHtAmount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recordedHtAmount")
        @CanIgnoreReturnValue 
        public final Builder recordedHtAmount(@Nullable BigDecimal recordedHtAmount) {
            this.recordedHtAmount = recordedHtAmount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecordedVatAmount() recordedVatAmount} attribute.
         * @param recordedVatAmount The value for recordedVatAmount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recordedVatAmount")
        @CanIgnoreReturnValue 
        public final Builder recordedVatAmount(@Nullable BigDecimal recordedVatAmount) {
            this.recordedVatAmount = recordedVatAmount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecordedTransactionCount() recordedTransactionCount} attribute.
         * @param recordedTransactionCount The value for recordedTransactionCount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recordedTransactionCount")
        @CanIgnoreReturnValue 
        public final Builder recordedTransactionCount(@Nullable Integer recordedTransactionCount) {
            this.recordedTransactionCount = recordedTransactionCount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecomputedHtAmount() recomputedHtAmount} attribute.
         * @param recomputedHtAmount The value for recomputedHtAmount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recomputedHtAmount")
        @CanIgnoreReturnValue 
        public final Builder recomputedHtAmount(@Nullable BigDecimal recomputedHtAmount) {
            this.recomputedHtAmount = recomputedHtAmount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecomputedVatAmount() recomputedVatAmount} attribute.
         * @param recomputedVatAmount The value for recomputedVatAmount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recomputedVatAmount")
        @CanIgnoreReturnValue 
        public final Builder recomputedVatAmount(@Nullable BigDecimal recomputedVatAmount) {
            this.recomputedVatAmount = recomputedVatAmount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getRecomputedTransactionCount() recomputedTransactionCount} attribute.
         * @param recomputedTransactionCount The value for recomputedTransactionCount (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("recomputedTransactionCount")
        @CanIgnoreReturnValue 
        public final Builder recomputedTransactionCount(@Nullable Integer recomputedTransactionCount) {
            this.recomputedTransactionCount = recomputedTransactionCount;
            return this;
        }

        /**
         * Initializes the value for the {@link EreportingRateReconciliationDto#getMatched() matched} attribute.
         * @param matched The value for matched (nullable)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("matched")
        @CanIgnoreReturnValue 
        public final Builder matched(@Nullable Boolean matched) {
            this.matched = matched;
            return this;
        }

        /**
         * Builds a new {@link ImmutableEreportingRateReconciliationDto ImmutableEreportingRateReconciliationDto}.
         * @return An immutable instance of EreportingRateReconciliationDto
         */
        public ImmutableEreportingRateReconciliationDto build() {
            return new ImmutableEreportingRateReconciliationDto(
                    categoryCode,
                    vatRate,
                    debitOption,
                    recordedHtAmount,
                    recordedVatAmount,
                    recordedTransactionCount,
                    recomputedHtAmount,
                    recomputedVatAmount,
                    recomputedTransactionCount,
                    matched);
        }
    }
}

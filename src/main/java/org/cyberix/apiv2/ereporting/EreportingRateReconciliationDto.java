/*
 * Defines one reconciliation row. A category code, VAT rate and debit-option flag together
 * identify a bucket, and the row sets that bucket's recorded HT amount, VAT amount and transaction
 * count beside freshly recomputed ones. Jackson deserializes it into the Immutables-generated
 * ImmutableEreportingRateReconciliationDto. Amounts use BigDecimal, so decimal values keep their
 * exact scale. All attributes are nullable.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.math.BigDecimal;

import org.immutables.value.Value;

/**
 * Per-bucket reconciliation row: recorded stored totals vs recomputed totals
 * for a single category/tax/debit-option combination.
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = ImmutableEreportingRateReconciliationDto.class)
public interface EreportingRateReconciliationDto {

    @Schema(description = "E-reporting category code for this comparison bucket", example = "TLB1")
    @Nullable
    String getCategoryCode();

    /**
     * The rate is a fraction, not a percentage. With the examples, 1234.56 HT at 0.20 gives
     * 246.912, consistent with the 246.91 shown as the VAT amount.
     */
    @Schema(description = "VAT rate for this comparison bucket", example = "0.20")
    @Nullable
    BigDecimal getVatRate();

    @Schema(description = "Débit option flag for this comparison bucket", example = "false")
    @Nullable
    Boolean getDebitOption();

    @Schema(description = "HT amount as recorded in the period's rate total snapshot", example = "1234.56")
    @Nullable
    BigDecimal getRecordedHtAmount();

    /**
     * Compare this with recomputedVatAmount. Both are BigDecimal, so their scale is part of the
     * value that is carried.
     */
    @Schema(description = "VAT amount as recorded in the period's rate total snapshot", example = "246.91")
    @Nullable
    BigDecimal getRecordedVatAmount();

    @Schema(description = "Transaction count as recorded in the period's rate total snapshot", example = "12")
    @Nullable
    Integer getRecordedTransactionCount();

    @Schema(description = "HT amount as freshly recomputed from source invoice lines", example = "1234.56")
    @Nullable
    BigDecimal getRecomputedHtAmount();

    @Schema(description = "VAT amount as freshly recomputed from source invoice lines", example = "246.91")
    @Nullable
    BigDecimal getRecomputedVatAmount();

    @Schema(description = "Transaction count as freshly recomputed from source invoice lines", example = "12")
    @Nullable
    Integer getRecomputedTransactionCount();

    /**
     * Nullable, so a row can carry amounts without a verdict. The overall reconciled flag on the
     * provenance view also depends on the transaction counts.
     */
    @Schema(description = "Whether the recorded and recomputed values match exactly", example = "true")
    @Nullable
    Boolean getMatched();
}

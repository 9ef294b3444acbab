/*
 * Defines the reconciliation report for one e-reporting period. It repeats the period's
 * identifying fields and sets the recorded transaction count beside a fresh recomputation. It also
 * carries an overall verdict and one EreportingRateReconciliationDto row per category, VAT rate
 * and debit-option bucket. Jackson deserializes it into the Immutables-generated
 * ImmutableEreportingPeriodProvenanceDto. Every attribute, the list included, is nullable.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Date;
import java.util.List;

import org.immutables.value.Value;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * Provenance view of an e-reporting period: stored values vs fresh recomputation verdict
 * plus per-category reconciliation rows. High-level fields plus granular per-bucket rows.
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = ImmutableEreportingPeriodProvenanceDto.class)
public interface EreportingPeriodProvenanceDto {

    @Schema(description = "E-reporting period ID for this reconciliation", example = "42")
    @Nullable
    Long getPeriodId();

    @Schema(description = "Seller code for the reconciled period", example = "SELLER_FR")
    @Nullable
    String getSellerCode();

    @Schema(description = "Flux code for the reconciled period", example = "F10_3")
    @Nullable
    String getFluxCode();

    @Schema(description = "VAT regime code for the reconciled period", example = "STANDARD_MONTHLY")
    @Nullable
    String getRegime();

    @Schema(description = "Start date of the reconciled period", example = "2026-08-01T00:00:00Z")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getPeriodStart();

    @Schema(description = "End date of the reconciled period", example = "2026-08-31T23:59:59Z")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getPeriodEnd();

    /**
     * Compare this value with recomputedTransactionCount. With the schema examples both are 42,
     * which is one of the conditions for reconciled being true.
     */
    @Schema(description = "Transaction count as recorded in the period entity", example = "42")
    @Nullable
    Integer getRecordedTransactionCount();

    /**
     * Boxed Integer, so null (count not recomputed) differs from a recomputation that found 0
     * transactions.
     */
    @Schema(description = "Transaction count as freshly recomputed from source invoice lines", example = "42")
    @Nullable
    Integer getRecomputedTransactionCount();

    @Schema(description = "File path of the generated e-reporting file", example = "/var/opencell/ereporting/F10_3_SELLER_FR_2026-08.xml")
    @Nullable
    String getGeneratedFilePath();

    @JsonSerialize(using = CustomDateSerializer.class)
    @Schema(description = "Timestamp when the period was last generated (from Auditable.updated)", example = "2026-09-01T12:34:56Z")
    @Nullable
    Date getGeneratedAt();

    /**
     * The value is a nullable Boolean, so three states are possible: true, false, or null when no
     * verdict is present. A false verdict can come from a count mismatch alone, even when every
     * bucket row matched.
     */
    @Schema(description = "Overall reconciliation outcome: true if all comparisons matched and transaction counts matched", example = "true")
    @Nullable
    Boolean getReconciled();

    /**
     * Each row covers one bucket. A null list carries no per-bucket detail, and clients must not
     * treat it as proof that every bucket matched.
     */
    @Schema(description = "Detailed per-bucket comparison rows")
    @Nullable
    List<EreportingRateReconciliationDto> getRateReconciliations();
}

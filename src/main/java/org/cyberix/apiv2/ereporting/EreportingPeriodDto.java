/*
 * Defines the read-only view of one e-reporting period: who it was generated for, the date window,
 * the outcome status, and the file or error that resulted. Jackson deserializes it into the
 * Immutables-generated ImmutableEreportingPeriodDto. Because it extends Resource, Resource's
 * attributes travel with these fields in the same value. Every attribute is nullable, so a client
 * can send only the fields it knows.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Date;

import org.immutables.value.Value;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * Flat read-model for an e-reporting period, exposed as a {@link Resource}.
 *
 * <p>All fields are nullable.</p>
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = ImmutableEreportingPeriodDto.class)
public interface EreportingPeriodDto extends Resource {

    @Schema(description = "Seller code for which this period was generated", example = "SELLER_FR")
    @Nullable
    String getSellerCode();

    @Schema(description = "Flux code identifying the e-reporting data flow", example = "F10_3")
    @Nullable
    String getFluxCode();

    @Schema(description = "VAT regime code in force when this period was opened", example = "STANDARD_MONTHLY")
    @Nullable
    String getRegime();

    /**
     * CustomDateSerializer only governs how the date is written. Reading the date back uses
     * Jackson's default Date handling, as do periodEnd and generatedAt.
     */
    @Schema(description = "Start date of the reporting period window", example = "2026-08-01T00:00:00Z")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getPeriodStart();

    @Schema(description = "End date of the reporting period window", example = "2026-08-31T23:59:59Z")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getPeriodEnd();

    @Schema(description = "Generation outcome status for this period", example = "AVAILABLE")
    @Nullable
    String getStatus();

    /**
     * The count is a boxed Integer, so null (no count recorded) stays distinct from 0 (a generated
     * file with no transactions).
     */
    @Schema(description = "Total count of transactions included in this period's generated file", example = "42")
    @Nullable
    Integer getTransactionCount();

    @Schema(description = "File path to the generated e-reporting output file", example = "/var/opencell/ereporting/F10_3_SELLER_FR_2026-08.xml")
    @Nullable
    String getGeneratedFilePath();

    /**
     * Per the schema, this is meaningful only when status is ERROR. Read it together with
     * errorStage, which names the stage of the failed attempt.
     */
    @Schema(description = "Error diagnostics if generation failed (status = ERROR)", example = "Failed to access file system: permission denied")
    @Nullable
    String getErrorDiagnostics();

    /**
     * Null here signals that the period is not in error. Clients should check this field or
     * status, not assume that a present errorDiagnostics means a failure.
     */
    @Schema(description = "Generation stage at which the last failed attempt failed; null when not in error", example = "FILE_WRITING")
    @Nullable
    String getErrorStage();

    @Schema(description = "Timestamp when the period was last generated (from Auditable.updated)", example = "2026-09-01T12:34:56Z")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getGeneratedAt();
}

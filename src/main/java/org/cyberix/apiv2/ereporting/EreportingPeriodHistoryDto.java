/*
 * Defines one status transition of an e-reporting period: the new status, when it happened, and
 * what triggered it. The ImmutableEreportingPeriodHistoryDto generated from it builds from JSON
 * and skips null fields. All three attributes are nullable, so a partial entry still deserializes.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Date;

import org.immutables.value.Value;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * Single entry in an e-reporting period's status transition history,
 * representing a status transition with its timestamp and origin.
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = ImmutableEreportingPeriodHistoryDto.class)
public interface EreportingPeriodHistoryDto {

    @Nullable
    @Schema(description = "Status value being recorded", example = "GENERATED")
    String getStatus();

    /**
     * In the generated class, withEventDate compares Dates by reference. An equal but distinct
     * Date object therefore still produces a new copy, while withStatus and withOrigin compare
     * with equals.
     */
    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    @Schema(description = "Event timestamp when this status transition occurred", example = "2026-09-01T12:34:56Z")
    Date getEventDate();

    @Nullable
    @Schema(description = "Origin/trigger of this status transition", example = "job")
    String getOrigin();
}

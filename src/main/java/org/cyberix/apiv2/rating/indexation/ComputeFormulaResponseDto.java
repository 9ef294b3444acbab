/*
 * Immutable result of a formula computation: the value with its rounding mode and scale, the
 * formula's id and code, whether an unpublished index was used, and the parameters actually
 * applied.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.math.BigDecimal;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableComputeFormulaResponseDto.class)
public interface ComputeFormulaResponseDto {

    @JsonProperty("formulaValue")
    @Nullable
    BigDecimal getFormulaValue();

    @JsonProperty("roundingMode")
    @Nullable
    String getRoundingMode();

    @JsonProperty("scale")
    @Nullable
    Integer getScale();

    @JsonProperty("formulaId")
    @Nullable
    Long getFormulaId();

    @JsonProperty("formulaCode")
    @Nullable
    String getFormulaCode();

    @JsonProperty("usedUnpublishedIndex")
    @Nullable
    Boolean getUsedUnpublishedIndex();

    /**
     * Reuses the request DTO, so callers can compare the parameters they sent with the ones the
     * computation used.
     */
    @JsonProperty("effectiveParameters")
    @Nullable
    ComputeFormulaRequestDto getEffectiveParameters();
}

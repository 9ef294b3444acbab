/*
 * Immutable component of a formula that links an indexation to the factor applied to it; unlike
 * the formula, it is not a Resource and carries its own optional id.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.math.BigDecimal;

import org.immutables.value.Value;

/**
 * One component of an indexation formula: an indexation and its factor.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaComponentDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IndexationFormulaComponentDto {

    @Nullable
    @Schema(description = "Id of the component")
    Long getId();

    /**
     * Reuses the full IndexationDto, although only its id, code and status are described as
     * expected here.
     */
    @Nullable
    @Schema(description = "Indexation of the component (id, code and status)")
    IndexationDto getIndexation();

    @Nullable
    @Schema(description = "Factor applied to the indexation", example = "0.85")
    BigDecimal getFactor();
}

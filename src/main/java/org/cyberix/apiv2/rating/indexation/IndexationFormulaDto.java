/*
 * Immutable JSON form of an indexation formula extending Resource: descriptions, lifecycle status,
 * invariant, rounding settings, a disabled flag, custom fields and components. All properties are
 * @Nullable and omitted from output when unset. On update, the resource implementation replaces
 * the inherited code with the path code.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;

import org.immutables.value.Value;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.model.rating.indexation.IndexationFormulaStatusEnum;

/**
 * An indexation formula: an invariant plus weighted indexation components.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IndexationFormulaDto extends Resource {

    /**
     * Kept apart from the inherited code, so one body can carry both the current code and the new
     * one.
     */
    @Nullable
    @Schema(description = "New code, when the formula is renamed")
    String getNewCode();

    @Nullable
    @Schema(description = "Description of the formula")
    String getDescription();

    @Nullable
    @Schema(description = "Translated descriptions, by language code")
    Map<String, String> getDescriptionI18n();

    @Nullable
    @Schema(description = "Translated long descriptions, by language code")
    Map<String, String> getLongDescriptionI18n();

    @Nullable
    @Schema(description = "Status of the formula, managed through lifecycle actions")
    IndexationFormulaStatusEnum getStatus();

    @Nullable
    @Schema(description = "Invariant part of the formula", example = "0.15")
    BigDecimal getInvariant();

    /**
     * A java.math.RoundingMode, read and written by constant name such as HALF_UP.
     */
    @Nullable
    @Schema(description = "Rounding mode of the computed value", example = "HALF_UP")
    RoundingMode getRoundingMode();

    @Nullable
    @Schema(description = "Rounding precision of the computed value", example = "4")
    Integer getRoundingPrecision();

    @Nullable
    @Schema(description = "Whether the formula is disabled")
    Boolean getDisabled();

    @Nullable
    @Schema(description = "Custom field values")
    CustomFieldsDto getCustomFields();

    /**
     * A set of immutable components compared by value, so components with equal id, indexation and
     * factor collapse into one.
     */
    @Nullable
    @Schema(description = "Components of the formula")
    Set<IndexationFormulaComponentDto> getComponents();
}

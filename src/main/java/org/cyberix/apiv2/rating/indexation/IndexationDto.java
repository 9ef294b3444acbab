/*
 * Immutable JSON form of an indexation: plain and translated short and long descriptions,
 * lifecycle status, a disabled flag, custom fields and the set of its values. Every property is
 * @Nullable, and unset ones are dropped from output.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.immutables.value.Value;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.model.rating.indexation.IndexationStatusEnum;

/**
 * An indexation (price index) with its values.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IndexationDto extends Resource {

    @Nullable
    @Schema(description = "Description of the indexation")
    String getDescription();

    @Nullable
    @Schema(description = "Translated descriptions, by language code")
    Map<String, String> getDescriptionI18n();

    @Nullable
    @Schema(description = "Translated long descriptions, by language code")
    Map<String, String> getLongDescriptionI18n();

    /**
     * Typed with IndexationStatusEnum, so the JSON must carry one of that enum's constant names.
     */
    @Nullable
    @Schema(description = "Status of the indexation, managed through lifecycle actions")
    IndexationStatusEnum getStatus();

    /**
     * Boxed Boolean, so null leaves the flag unspecified.
     */
    @Nullable
    @Schema(description = "Whether the indexation is disabled")
    Boolean getDisabled();

    @Nullable
    @Schema(description = "Custom field values")
    CustomFieldsDto getCustomFields();

    /**
     * A Set of immutable values whose generated equals compares all attributes, so two identical
     * values collapse into one entry.
     */
    @Nullable
    @Schema(description = "Values of the indexation")
    Set<IndexationValueDto> getIndexationValues();
}

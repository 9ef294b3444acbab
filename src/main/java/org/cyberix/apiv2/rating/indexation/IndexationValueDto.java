/*
 * Immutable JSON form of one indexation value: its own optional id, the owning indexation, a
 * validity DatePeriod, the BigDecimal value, lifecycle status, publication date, publisher and
 * custom fields. All of these are optional, and unset ones are left out of output. It does not
 * extend Resource and carries an id but no code.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Date;

import org.immutables.value.Value;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.commons.utils.CustomDateSerializer;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.rating.indexation.IndexationValueStatusEnum;

/**
 * One value of an indexation over its validity period.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableIndexationValueDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IndexationValueDto {

    @Nullable
    @Schema(description = "Id of the indexation value")
    Long getId();

    @Nullable
    @Schema(description = "Indexation the value belongs to (id and code)")
    IndexationDto getIndexation();

    @Nullable
    @Schema(description = "Validity period of the value")
    DatePeriod getValidity();

    /**
     * BigDecimal keeps the exact decimal, so 1.05 stays 1.05 rather than becoming a nearby binary
     * double.
     */
    @Nullable
    @Schema(description = "The value", example = "1.05")
    BigDecimal getValue();

    /**
     * Enum-typed, so the JSON carries an IndexationValueStatusEnum constant name.
     */
    @Nullable
    @Schema(description = "Status of the value, managed through lifecycle actions")
    IndexationValueStatusEnum getStatus();

    /**
     * Written through CustomDateSerializer; reading is unaffected by this annotation.
     */
    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    @Schema(description = "Publication date of the value")
    Date getPublicationDate();

    @Nullable
    @Schema(description = "Publisher of the value")
    String getPublisher();

    @Nullable
    @Schema(description = "Custom field values")
    CustomFieldsDto getCustomFields();
}

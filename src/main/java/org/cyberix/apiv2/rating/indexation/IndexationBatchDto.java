/*
 * Immutable JSON form of an indexation batch: description, status with a message, the last job
 * execution, the scheduled execution date, the target index value date, its price indexation lines
 * and custom fields. Every property is @Nullable, and NON_NULL drops unset ones from output, so a
 * partial body is accepted. On update, the resource implementation overwrites the inherited id
 * with the path id.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Date;
import java.util.List;

import org.immutables.value.Value;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * A batch of price indexations run together.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableIndexationBatchDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IndexationBatchDto extends Resource {

    @Nullable
    @Schema(description = "Description of the batch")
    String getDescription();

    /**
     * The status is a plain String here, unlike the enum-typed statuses of indexations, formulas
     * and values.
     */
    @Nullable
    @Schema(description = "Status of the batch", example = "DRAFT")
    String getStatus();

    @Nullable
    @Schema(description = "Status message providing additional information")
    String getStatusMessage();

    @Nullable
    @Schema(description = "Last job execution of the batch")
    Resource getLastJobExecution();

    /**
     * Both dates are written through CustomDateSerializer; the annotation does not affect reading.
     */
    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    @Schema(description = "Scheduled execution date of the batch")
    Date getScheduledExecutionDate();

    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    @Schema(description = "Date of the index values to apply")
    Date getTargetIndexValueDate();

    @Nullable
    @Schema(description = "Price indexation lines of the batch")
    List<PriceIndexationDto> getPriceIndexations();

    @Nullable
    @Schema(description = "Custom field values")
    CustomFieldsDto getCustomFields();
}

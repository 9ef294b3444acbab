/*
 * Pairs an index with the target date used for it in a formula computation. The generated
 * immutable class implements it with both attributes optional, and JSON input is read into that
 * class.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Date;

import org.immutables.value.Value;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * The target date effectively applied for a given index during a formula computation.
 * 
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexTargetDateDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ResolvedIndexTargetDateDto {

    @Schema(description = "Indexation (id and code) for which the target date was resolved")
    @Nullable
    Resource getIndexation();

    /**
     * The date is written through CustomDateSerializer instead of Jackson's default Date handling,
     * and the generated getter carries the same serializer. A null date is left out of the output.
     */
    @Schema(description = "The resolved target date used for this index during computation", example = "2024-05-15T00:00:00+00:00")
    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    Date getTargetDate();
}

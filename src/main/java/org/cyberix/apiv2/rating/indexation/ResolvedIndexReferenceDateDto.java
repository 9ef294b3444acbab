/*
 * Immutable pair naming an indexation and the reference date resolved for it during a computation;
 * both are optional and dropped from output when null.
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

@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexReferenceDateDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ResolvedIndexReferenceDateDto {

    /**
     * A bare Resource reference, not a full IndexationDto.
     */
    @Schema(description = "Indexation (id and code) for which the reference date was resolved")
    @Nullable
    Resource getIndexation();

    /**
     * CustomDateSerializer applies only when writing; the schema example shows a timestamp with an
     * offset.
     */
    @Schema(description = "The resolved reference date used for this index during computation", example = "2024-01-01T00:00:00+00:00")
    @Nullable
    @JsonSerialize(using = CustomDateSerializer.class)
    Date getReferenceDate();
}

/*
 * Describes an immutable JSON value that pairs an indexation reference with the mode for resolving
 * its target index date. Immutables generates ImmutableContractItemTargetIndexDateDto from it.
 * Jackson reads input into that class through its builder, and null attributes are left out on
 * output.
 */
package org.cyberix.apiv2.cpq.contracts;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import org.immutables.value.Value;
import org.cyberix.apiv2.models.Resource;
import org.cyberix.model.rating.indexation.IndexationTargetDateModeEnum;

@Value.Immutable
@JsonInclude(JsonInclude.Include.NON_NULL)
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = ImmutableContractItemTargetIndexDateDto.class)
public interface ContractItemTargetIndexDateDto {

    /**
     * Both getters are nullable, so the generated builder accepts either one missing. The required
     * flag only marks the OpenAPI schema.
     */
    @Schema(description = "Indexation (id and/or code) for which the target date mode is set", required = true)
    @Nullable
    Resource getIndexation();

    @Schema(description = "Target index value date resolution mode for this index", required = true)
    @Nullable
    IndexationTargetDateModeEnum getTargetDateMode();
}

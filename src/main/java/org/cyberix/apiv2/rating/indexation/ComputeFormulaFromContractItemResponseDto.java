/*
 * Declares the response for a formula computation run against a contract item, adding the item's
 * id and code and the per-index resolved reference and target dates to the inherited response
 * attributes. JSON is read into the generated immutable class named in the deserialize annotation,
 * and null attributes are left out of written JSON.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.List;

import org.immutables.value.Value;

/**
 * Response for computing adjustment factor based on formula with contract item context
 * 
 */
@Value.Immutable
@Value.Style(jdkOnly = true, jakarta = true)
@JsonDeserialize(as = org.cyberix.apiv2.rating.indexation.ImmutableComputeFormulaFromContractItemResponseDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ComputeFormulaFromContractItemResponseDto extends ComputeFormulaResponseDto {

    @Schema(description = "ID of the contract item", example = "67890")
    @Nullable
    Long getContractItemId();

    @Schema(description = "Code of the contract item", example = "ITEM_001")
    @Nullable
    String getContractItemCode();

    @Schema(description = "Per-index resolved reference dates used during computation")
    @Nullable
    List<ResolvedIndexReferenceDateDto> getResolvedReferenceDates();

    /**
     * A null list is left out of the output, while an empty list is still written as an empty
     * array.
     */
    @Schema(description = "Per-index resolved target dates used during computation")
    @Nullable
    List<ResolvedIndexTargetDateDto> getResolvedTargetDates();
}

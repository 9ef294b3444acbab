/*
 * Declares one entry of that request, carrying only an account operation id.
 */
package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

/**
 * Request for matching AccountOperations
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableUnMatchingAccountOperationDetail.class)
public interface UnMatchingAccountOperationDetail {

	/**
	 * Required: if the JSON omits id or gives null, the generated builder's build() throws
	 * IllegalStateException.
	 */
	@NotNull
	@Schema(description = "AccountOperation Id")
    Long getId();
}

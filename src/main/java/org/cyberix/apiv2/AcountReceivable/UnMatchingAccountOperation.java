/*
 * Declares a request that lists the account operations to act on, which Jackson deserializes into
 * the generated ImmutableUnMatchingAccountOperation class.
 */
package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import org.immutables.value.Value;

/**
 * Request for matching AccountOperations
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableUnMatchingAccountOperation.class)
public interface UnMatchingAccountOperation {

	/**
	 * Bean validation rejects a null or empty list.
	 */
	@NotEmpty
	@Schema(description = "List of AccountOperation for matching")
    List<UnMatchingAccountOperationDetail> getAccountOperations();

}

/*
 * Declares a request body holding one customer account, which Jackson reads into the generated
 * immutable class.
 */
package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableCustomerAccountInput.class)
public interface CustomerAccountInput {

	/**
	 * May be null, and the builder builds without it.
	 */
	@Nullable
	@Schema(description = "Customer account")
    public CustomerAccount getCustomerAccount();

}

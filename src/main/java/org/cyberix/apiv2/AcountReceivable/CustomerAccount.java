/*
 * Immutable JSON reference to a customer account by id and/or code; both are @Nullable, so either,
 * both or neither may be present.
 */
package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableCustomerAccount.class)
public interface CustomerAccount {

    @JsonProperty("id")
    @Nullable
    Long getId();

    @JsonProperty("code")
    @Nullable
    String getCode();
}

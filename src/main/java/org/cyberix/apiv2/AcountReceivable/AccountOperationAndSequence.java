/*
 * Immutable JSON value pairing an id with a sequence number; neither getter is @Nullable, so
 * building or deserializing one without both fails.
 */
package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableAccountOperationAndSequence.class)
public interface AccountOperationAndSequence {

    @JsonProperty("sequence")
    Integer getSequence();

    @JsonProperty("id")
    Long getId();
}

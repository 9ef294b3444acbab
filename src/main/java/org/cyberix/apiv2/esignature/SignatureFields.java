/*
 * Immutable JSON position of a signature field: the page, the width and the x/y coordinates as
 * primitive ints, all four required when built or deserialized.
 */
package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableSignatureFields.class)
public interface SignatureFields {

    @JsonProperty("page")
    int getPage();

    @JsonProperty("width")
    int getWidth();

    @JsonProperty("x")
    int getX();

    @JsonProperty("y")
    int getY();
}

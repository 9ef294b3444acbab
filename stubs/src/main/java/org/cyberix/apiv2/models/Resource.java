// Stand-in for the billing platform's API v2 generic resource reference (id and code of a linked entity): only the members this project uses.
package org.cyberix.apiv2.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableResource.class)
public interface Resource {

    @Nullable
    Long getId();

    @Nullable
    String getCode();
}

package org.cyberix.apiv2.ordering.order;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.cyberix.apiv2.models.Resource;
import org.immutables.value.Value;

/**
 * One order of a page of {@link Orders}, referenced by its id and code.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableOrder.class)
public interface Order extends Resource {
}

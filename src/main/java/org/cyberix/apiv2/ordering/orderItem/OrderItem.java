package org.cyberix.apiv2.ordering.orderItem;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.cyberix.apiv2.models.Resource;
import org.immutables.value.Value;

/**
 * One order item of a page of {@link OrderItems}, referenced by its id and code.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableOrderItem.class)
public interface OrderItem extends Resource {
}

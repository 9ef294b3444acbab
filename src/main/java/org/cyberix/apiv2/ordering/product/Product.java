package org.cyberix.apiv2.ordering.product;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.cyberix.apiv2.models.Resource;
import org.immutables.value.Value;

/**
 * One product of a page of {@link Products}, referenced by its id and code.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableProduct.class)
public interface Product extends Resource {
}

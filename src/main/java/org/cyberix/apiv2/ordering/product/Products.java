/*
 * Immutable page of products: total, limit and offset counters, the product list and optional
 * links; every property except the links is required.
 */
package org.cyberix.apiv2.ordering.product;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.List;
import javax.annotation.Nullable;
import javax.ws.rs.core.Link;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableProducts.class)
public interface Products {

    Long getTotal();

    Long getLimit();

    Long getOffset();

    List<Product> getData();

    @Nullable
    List<Link> getLinks();
}

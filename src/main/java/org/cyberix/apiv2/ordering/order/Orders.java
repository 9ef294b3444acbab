package org.cyberix.apiv2.ordering.order;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.List;
import javax.annotation.Nullable;
import javax.ws.rs.core.Link;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableOrders.class)
public interface Orders {

    /**
     * The total number of elements.
     */
    Long getTotal();

    /**
     * The limit on the number of elements to be returned in a page.
     */
    Long getLimit();

    /**
     * Number of pages to skip before starting to collect the result set
     */
    Long getOffset();

    /**
     * List of elements
     */
    List<Order> getData();

    /**
     * Links of the resource
     */
    @Nullable
    List<Link> getLinks();
}

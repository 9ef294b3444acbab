/*
 * One page of aged receivables from a start date kept as text, with total, limit, offset, filters,
 * rows and optional links; Jackson deserializes it into the generated immutable class.
 */
package org.cyberix.apiv2.standardReport;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import javax.ws.rs.core.Link;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableAgedReceivables.class)
public interface AgedReceivables {

    String getStartDate();

    Long getTotal();

    Long getLimit();

    Long getOffset();

    Map<String, Object> getFilters();

    List<AgedReceivable> getData();

    @Nullable
    List<Link> getLinks();
}

/*
 * One page of report queries with its total, limit, offset, applied filters, rows and optional
 * links; Jackson deserializes it into the generated immutable class.
 */
package org.cyberix.apiv2.report;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import javax.ws.rs.core.Link;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableReportQueries.class)
public interface ReportQueries {

    Long getTotal();

    Long getLimit();

    Long getOffset();

    Map<String, Object> getFilters();

    List<ReportQuery> getData();

    @Nullable
    List<Link> getLinks();
}

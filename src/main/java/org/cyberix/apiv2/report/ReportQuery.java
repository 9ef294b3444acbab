package org.cyberix.apiv2.report;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.cyberix.apiv2.models.Resource;
import org.immutables.value.Value;

/**
 * One report query of a page of {@link ReportQueries}, referenced by its id and code.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableReportQuery.class)
public interface ReportQuery extends Resource {
}

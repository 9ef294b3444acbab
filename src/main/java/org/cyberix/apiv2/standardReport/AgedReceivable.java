package org.cyberix.apiv2.standardReport;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import org.cyberix.apiv2.models.Resource;
import org.immutables.value.Value;

/**
 * One row of a page of {@link AgedReceivables}, referenced by its id and code.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableAgedReceivable.class)
public interface AgedReceivable extends Resource {
}

// Stand-in for the billing platform's apiv2 HugeEntity (a mass update left to a batch job): only the members this project uses.
package org.cyberix.apiv2.common;

import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface HugeEntity {

    /** Filters selecting the entities to process. */
    Map<String, Object> getFilters();

    /** Code of the job instance that will process them. */
    String getTargetJob();
}

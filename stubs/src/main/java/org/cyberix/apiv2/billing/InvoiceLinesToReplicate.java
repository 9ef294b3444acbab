// Stand-in for the billing platform's apiv2 InvoiceLinesToReplicate (the invoice lines an adjustment replicates): only the members this project uses.
package org.cyberix.apiv2.billing;

import java.util.List;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface InvoiceLinesToReplicate {

    /** Ids of the invoice lines to replicate. */
    List<Long> getInvoiceLinesIds();

    /** Ids of the rated transactions to replicate, when only some of a line's are. */
    @Nullable
    List<Long> getInvoiceLinesRTs();

    /** The whole invoice is adjusted. */
    @Nullable
    Boolean getGlobalAdjustment();

    /** The replicated items are to be rated again. */
    @Nullable
    Boolean getRerate();

    @Nullable
    String getComment();
}

// Stand-in for the billing platform's RatedTransactionAction (what becomes of the rated transactions of a cancelled invoice): only the constants this project uses.
package org.cyberix.model.billing;

public enum RatedTransactionAction {
    /** Freed to be invoiced again. */
    REOPEN,
    /** Left out of any invoice. */
    CANCEL
}

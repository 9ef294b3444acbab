// Stand-in for the billing platform's RatedTransactionTypeEnum (how a rated transaction was made): only the members this project uses.
package org.cyberix.model.billing;

public enum RatedTransactionTypeEnum {
    AGGREGATED
}

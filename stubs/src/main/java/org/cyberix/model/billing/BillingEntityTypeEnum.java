// Stand-in for the billing platform's BillingEntityTypeEnum (what a billing run or invoice targets): only the members this project uses.
package org.cyberix.model.billing;

public enum BillingEntityTypeEnum {
    BILLINGACCOUNT, SUBSCRIPTION, ORDER;
}

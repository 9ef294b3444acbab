// Stand-in for the billing platform's wallet operation status enum: only the constants this project uses.
package org.cyberix.model.billing;

public enum WalletOperationStatusEnum {
    OPEN, TREATED, CANCELED, TO_RERATE
}

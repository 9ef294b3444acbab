// Stand-in for the billing platform's PartialMatchingOccToSelect (an account operation that a matching left partly matched).
package org.cyberix.model;

import java.io.Serializable;

import org.cyberix.model.payments.AccountOperation;

public class PartialMatchingOccToSelect implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccountOperation accountOperation;
    private boolean partialMatchingAllowed;

    public AccountOperation getAccountOperation() {
        return accountOperation;
    }

    public void setAccountOperation(AccountOperation accountOperation) {
        this.accountOperation = accountOperation;
    }

    public boolean isPartialMatchingAllowed() {
        return partialMatchingAllowed;
    }

    public void setPartialMatchingAllowed(boolean partialMatchingAllowed) {
        this.partialMatchingAllowed = partialMatchingAllowed;
    }
}

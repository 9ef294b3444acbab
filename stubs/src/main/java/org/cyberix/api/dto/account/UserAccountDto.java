// Stand-in for the billing platform's UserAccountDto: only the members this project uses.
package org.cyberix.api.dto.account;

import java.io.Serializable;

public class UserAccountDto extends org.cyberix.api.dto.BusinessEntityDto {

    private static final long serialVersionUID = 1L;

    private String billingAccount;

    public String getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(String billingAccount) {
        this.billingAccount = billingAccount;
    }
}

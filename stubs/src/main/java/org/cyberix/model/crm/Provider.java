// Stand-in for the billing platform's Provider entity: only the members this project uses.
package org.cyberix.model.crm;

import javax.persistence.*;

@Entity
@Table(name = "crm_provider")
public class Provider extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private org.cyberix.model.billing.BankCoordinates bankCoordinates;

    @Column(name = "cust_no_prefix")
    private String custNoPrefix;

    public org.cyberix.model.billing.BankCoordinates getBankCoordinates() {
        return bankCoordinates;
    }

    public void setBankCoordinates(org.cyberix.model.billing.BankCoordinates bankCoordinates) {
        this.bankCoordinates = bankCoordinates;
    }
}

// Stand-in for the billing platform's UserAccount entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "billing_user_account")
public class UserAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @javax.persistence.Embedded
    private org.cyberix.model.shared.Address address;

    public org.cyberix.model.shared.Address getAddress() {
        return address;
    }

    public void setAddress(org.cyberix.model.shared.Address address) {
        this.address = address;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    @OneToMany(mappedBy = "userAccount")
    private java.util.List<Subscription> subscriptions;

    public java.util.List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(java.util.List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}

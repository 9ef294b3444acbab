// Stand-in for the billing platform's CustomerAccount entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.crm.Customer;
import org.cyberix.model.billing.TradingCurrency;
import javax.persistence.*;

@Entity
@Table(name = "ar_customer_account")
public class CustomerAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    /** Stored as 0/1, as the native SQL of the parts reads it. */
    @org.hibernate.annotations.Type(type = "numeric_boolean")
    @Column(name = "excluded_from_payment")
    private boolean excludedFromPayment;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_id")
    private Customer customer;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trading_currency_id")
    private TradingCurrency tradingCurrency;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public TradingCurrency getTradingCurrency() {
        return tradingCurrency;
    }

    public void setTradingCurrency(TradingCurrency tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
    }

    @OneToMany(mappedBy = "customerAccount")
    private java.util.List<org.cyberix.model.billing.BillingAccount> billingAccounts;

    public java.util.List<org.cyberix.model.billing.BillingAccount> getBillingAccounts() {
        return billingAccounts;
    }

    public void setBillingAccounts(java.util.List<org.cyberix.model.billing.BillingAccount> billingAccounts) {
        this.billingAccounts = billingAccounts;
    }

    @OneToMany(mappedBy = "customerAccount")
    private java.util.List<PaymentMethod> paymentMethods;

    public java.util.List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(java.util.List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /** The payment method marked preferred, if any. */
    public PaymentMethod getPreferredPaymentMethod() {
        if (paymentMethods == null) {
            return null;
        }
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod.isPreferred()) {
                return paymentMethod;
            }
        }
        return null;
    }

    public boolean isExcludedFromPayment() {
        return excludedFromPayment;
    }

    public void setExcludedFromPayment(boolean excludedFromPayment) {
        this.excludedFromPayment = excludedFromPayment;
    }

    @Embedded
    private org.cyberix.model.shared.Name name;

    public org.cyberix.model.shared.Name getName() {
        return name;
    }

    public void setName(org.cyberix.model.shared.Name name) {
        this.name = name;
    }
}

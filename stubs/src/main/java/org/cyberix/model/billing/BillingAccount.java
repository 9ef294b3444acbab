// Stand-in for the billing platform's BillingAccount entity: only the members this project uses.
package org.cyberix.model.billing;

import org.cyberix.model.admin.Seller;
import java.util.Date;
import javax.persistence.*;
import java.util.List;
import org.cyberix.model.payments.CustomerAccount;

@Entity
@Table(name = "billing_billing_account")
public class BillingAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @javax.persistence.Embedded
    private org.cyberix.model.shared.ContactInformation contactInformation;

    public org.cyberix.model.shared.ContactInformation getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(org.cyberix.model.shared.ContactInformation contactInformation) {
        this.contactInformation = contactInformation;
    }

    @javax.persistence.Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @javax.persistence.Column(name = "next_invoice_date")
    private java.util.Date nextInvoiceDate;

    public java.util.Date getNextInvoiceDate() {
        return nextInvoiceDate;
    }

    public void setNextInvoiceDate(java.util.Date nextInvoiceDate) {
        this.nextInvoiceDate = nextInvoiceDate;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_account_id")
    private CustomerAccount customerAccount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trading_country_id")
    private TradingCountry tradingCountry;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_cycle_id")
    private BillingCycle billingCycle;

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public TradingCountry getTradingCountry() {
        return tradingCountry;
    }

    public void setTradingCountry(TradingCountry tradingCountry) {
        this.tradingCountry = tradingCountry;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(BillingCycle billingCycle) {
        this.billingCycle = billingCycle;
    }

    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "tax_category_id")
    private org.cyberix.model.tax.TaxCategory taxCategory;

    public org.cyberix.model.tax.TaxCategory getTaxCategory() {
        return taxCategory;
    }

    public void setTaxCategory(org.cyberix.model.tax.TaxCategory taxCategory) {
        this.taxCategory = taxCategory;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trading_currency_id")
    private TradingCurrency tradingCurrency;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public TradingCurrency getTradingCurrency() {
        return tradingCurrency;
    }

    public void setTradingCurrency(TradingCurrency tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    @Embedded
    private org.cyberix.model.shared.Address address;

    public org.cyberix.model.shared.Address getAddress() {
        return address;
    }

    public void setAddress(org.cyberix.model.shared.Address address) {
        this.address = address;
    }

    @OneToMany(mappedBy = "billingAccount")
    private java.util.List<Invoice> invoices;

    public java.util.List<Invoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(java.util.List<Invoice> invoices) {
        this.invoices = invoices;
    }

    @OneToMany(mappedBy = "billingAccount")
    private java.util.List<UserAccount> usersAccounts;

    public java.util.List<UserAccount> getUsersAccounts() {
        return usersAccounts;
    }

    public void setUsersAccounts(java.util.List<UserAccount> usersAccounts) {
        this.usersAccounts = usersAccounts;
    }

    @Column(name = "registration_no")
    private String registrationNo;

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }
}

// Stand-in for the billing platform's AccountOperation entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.admin.Seller;
import java.util.Date;
import java.math.BigDecimal;
import javax.persistence.*;

@Entity
@Table(name = "ar_account_operation")
@AttributeOverride(name = "auditable.created", column = @Column(name = "created", insertable = false, updatable = false)) // the column of its own created
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "transaction_type")
public class AccountOperation extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created = new Date();

    @Column(name = "amount", precision = 23, scale = 12)
    private BigDecimal amount;

    @Column(name = "un_matching_amount", precision = 23, scale = 12)
    private BigDecimal unMatchingAmount;

    @Column(name = "matching_amount", precision = 23, scale = 12)
    private BigDecimal matchingAmount;

    @Enumerated(EnumType.STRING)
    @Column(name = "matching_status")
    private MatchingStatusEnum matchingStatus;

    @Enumerated(EnumType.STRING)
    @Column(name = "transaction_category")
    private OperationCategoryEnum transactionCategory;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_account_id")
    private CustomerAccount customerAccount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dd_request_item_id")
    private DDRequestItem ddRequestItem;

    @Column(name = "reference")
    private String reference;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_method")
    private PaymentMethodEnum paymentMethod;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accounting_code_id")
    private AccountingCode accountingCode;

    @Column(name = "account_code_client_side")
    private String accountCodeClientSide;

    @Column(name = "bank_lot")
    private String bankLot;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "deposit_date")
    private Date depositDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "bank_collection_date")
    private Date bankCollectionDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "due_date")
    private Date dueDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "transaction_date")
    private Date transactionDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    @Column(name = "payment_info")
    private String paymentInfo;

    @Column(name = "payment_info_1")
    private String paymentInfo1;

    @Column(name = "payment_info_2")
    private String paymentInfo2;

    @Column(name = "payment_info_3")
    private String paymentInfo3;

    @Column(name = "payment_info_4")
    private String paymentInfo4;

    @Column(name = "payment_info_5")
    private String paymentInfo5;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getUnMatchingAmount() {
        return unMatchingAmount;
    }

    public void setUnMatchingAmount(BigDecimal unMatchingAmount) {
        this.unMatchingAmount = unMatchingAmount;
    }

    public BigDecimal getMatchingAmount() {
        return matchingAmount;
    }

    public void setMatchingAmount(BigDecimal matchingAmount) {
        this.matchingAmount = matchingAmount;
    }

    public MatchingStatusEnum getMatchingStatus() {
        return matchingStatus;
    }

    public void setMatchingStatus(MatchingStatusEnum matchingStatus) {
        this.matchingStatus = matchingStatus;
    }

    public OperationCategoryEnum getTransactionCategory() {
        return transactionCategory;
    }

    public void setTransactionCategory(OperationCategoryEnum transactionCategory) {
        this.transactionCategory = transactionCategory;
    }

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public DDRequestItem getDdRequestItem() {
        return ddRequestItem;
    }

    public void setDdRequestItem(DDRequestItem ddRequestItem) {
        this.ddRequestItem = ddRequestItem;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(AccountingCode accountingCode) {
        this.accountingCode = accountingCode;
    }

    public String getAccountCodeClientSide() {
        return accountCodeClientSide;
    }

    public void setAccountCodeClientSide(String accountCodeClientSide) {
        this.accountCodeClientSide = accountCodeClientSide;
    }

    public String getBankLot() {
        return bankLot;
    }

    public void setBankLot(String bankLot) {
        this.bankLot = bankLot;
    }

    public Date getDepositDate() {
        return depositDate;
    }

    public void setDepositDate(Date depositDate) {
        this.depositDate = depositDate;
    }

    public Date getBankCollectionDate() {
        return bankCollectionDate;
    }

    public void setBankCollectionDate(Date bankCollectionDate) {
        this.bankCollectionDate = bankCollectionDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getPaymentInfo1() {
        return paymentInfo1;
    }

    public void setPaymentInfo1(String paymentInfo1) {
        this.paymentInfo1 = paymentInfo1;
    }

    public String getPaymentInfo2() {
        return paymentInfo2;
    }

    public void setPaymentInfo2(String paymentInfo2) {
        this.paymentInfo2 = paymentInfo2;
    }

    public String getPaymentInfo3() {
        return paymentInfo3;
    }

    public void setPaymentInfo3(String paymentInfo3) {
        this.paymentInfo3 = paymentInfo3;
    }

    public String getPaymentInfo4() {
        return paymentInfo4;
    }

    public void setPaymentInfo4(String paymentInfo4) {
        this.paymentInfo4 = paymentInfo4;
    }

    public String getPaymentInfo5() {
        return paymentInfo5;
    }

    public void setPaymentInfo5(String paymentInfo5) {
        this.paymentInfo5 = paymentInfo5;
    }

    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "ar_account_operation_invoices", joinColumns = @JoinColumn(name = "account_operation_id"), inverseJoinColumns = @JoinColumn(name = "invoice_id"))
    private java.util.List<org.cyberix.model.billing.Invoice> invoices;

    public java.util.List<org.cyberix.model.billing.Invoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(java.util.List<org.cyberix.model.billing.Invoice> invoices) {
        this.invoices = invoices;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private org.cyberix.model.billing.Subscription subscription;

    public org.cyberix.model.billing.Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(org.cyberix.model.billing.Subscription subscription) {
        this.subscription = subscription;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rejected_payment_id")
    private RejectedPayment rejectedPayment;

    public RejectedPayment getRejectedPayment() {
        return rejectedPayment;
    }

    public void setRejectedPayment(RejectedPayment rejectedPayment) {
        this.rejectedPayment = rejectedPayment;
    }

    @OneToMany(mappedBy = "accountOperation")
    private java.util.List<MatchingAmount> matchingAmounts = new java.util.ArrayList<>();

    public java.util.List<MatchingAmount> getMatchingAmounts() {
        return matchingAmounts;
    }

    public void setMatchingAmounts(java.util.List<MatchingAmount> matchingAmounts) {
        this.matchingAmounts = matchingAmounts;
    }
}

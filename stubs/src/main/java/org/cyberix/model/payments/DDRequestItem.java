// Stand-in for the billing platform's DDRequestItem entity: only the members this project uses.
package org.cyberix.model.payments;

import java.util.List;
import java.util.Date;
import java.math.BigDecimal;
import javax.persistence.*;

@Entity
@Table(name = "dd_request_item")
public class DDRequestItem extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "amount", precision = 23, scale = 12)
    private BigDecimal amount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "due_date")
    private Date dueDate;

    @Column(name = "reference")
    private String reference;

    @Column(name = "error_msg")
    private String errorMsg;

    @Column(name = "billing_account_name")
    private String billingAccountName;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dd_request_l_o_t_id")
    private DDRequestLOT ddRequestLOT;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "automated_payment_id")
    private AutomatedPayment automatedPayment;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "automated_refund_id")
    private AutomatedRefund automatedRefund;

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

    @OneToMany(mappedBy = "ddRequestItem")
    private List<AccountOperation> accountOperations;

    /** Reason the bank gave when it rejected this direct debit; null while not rejected. */
    @Column(name = "reject_reason")
    private String rejectReason;

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBillingAccountName() {
        return billingAccountName;
    }

    public void setBillingAccountName(String billingAccountName) {
        this.billingAccountName = billingAccountName;
    }

    public DDRequestLOT getDdRequestLOT() {
        return ddRequestLOT;
    }

    public void setDdRequestLOT(DDRequestLOT ddRequestLOT) {
        this.ddRequestLOT = ddRequestLOT;
    }

    public AutomatedPayment getAutomatedPayment() {
        return automatedPayment;
    }

    public void setAutomatedPayment(AutomatedPayment automatedPayment) {
        this.automatedPayment = automatedPayment;
    }

    public AutomatedRefund getAutomatedRefund() {
        return automatedRefund;
    }

    public void setAutomatedRefund(AutomatedRefund automatedRefund) {
        this.automatedRefund = automatedRefund;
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

    public List<AccountOperation> getAccountOperations() {
        return accountOperations;
    }

    public void setAccountOperations(List<AccountOperation> accountOperations) {
        this.accountOperations = accountOperations;
    }

    /** An item has an error when it carries an error message. */
    public boolean hasError() {
        return errorMsg != null && !errorMsg.trim().isEmpty();
    }
}

// Stand-in for the billing platform's PaymentScheduleInstanceItem entity (one due date of a payment schedule): only the members this project uses.
package org.cyberix.model.payments;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "payment_schedule_instance_item")
public class PaymentScheduleInstanceItem extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "payment_schedule_inst_id")
    private PaymentScheduleInstance paymentScheduleInstance;

    @Temporal(TemporalType.DATE)
    @Column(name = "due_date")
    private Date dueDate;

    @Temporal(TemporalType.DATE)
    @Column(name = "request_pay_date")
    private Date requestPaymentDate;

    /** Whether the one-shot advance payment charge of this item was applied. */
    @Column(name = "is_applied")
    private boolean applied;

    public PaymentScheduleInstance getPaymentScheduleInstance() {
        return paymentScheduleInstance;
    }

    public void setPaymentScheduleInstance(PaymentScheduleInstance paymentScheduleInstance) {
        this.paymentScheduleInstance = paymentScheduleInstance;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getRequestPaymentDate() {
        return requestPaymentDate;
    }

    public void setRequestPaymentDate(Date requestPaymentDate) {
        this.requestPaymentDate = requestPaymentDate;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}

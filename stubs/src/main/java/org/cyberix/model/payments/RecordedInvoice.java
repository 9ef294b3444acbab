// Stand-in for the billing platform's RecordedInvoice entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.billing.Invoice;
import javax.persistence.*;

@Entity
@DiscriminatorValue("I")
public class RecordedInvoice extends AccountOperation {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_id")
    private Invoice invoice;

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "payment_schedule_inst_item_id")
    private PaymentScheduleInstanceItem paymentScheduleInstanceItem;

    public PaymentScheduleInstanceItem getPaymentScheduleInstanceItem() {
        return paymentScheduleInstanceItem;
    }

    public void setPaymentScheduleInstanceItem(PaymentScheduleInstanceItem paymentScheduleInstanceItem) {
        this.paymentScheduleInstanceItem = paymentScheduleInstanceItem;
    }
}

// Stand-in for the billing platform's PaymentScheduleInstanceItemService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.PaymentScheduleInstanceItem;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PaymentScheduleInstanceItemService extends PersistenceService<PaymentScheduleInstanceItem> {

    /** Whether the item's one-shot advance payment charge is still to be applied. */
    public boolean isApplyAdvPaymentCharge(PaymentScheduleInstanceItem paymentScheduleInstanceItem) {
        return !paymentScheduleInstanceItem.isApplied();
    }

    /** Applies the item's one-shot advance payment charge: marks the item as applied. */
    public void applyOneShotPS(PaymentScheduleInstanceItem paymentScheduleInstanceItem) {
        paymentScheduleInstanceItem.setApplied(true);
        update(paymentScheduleInstanceItem);
    }
}

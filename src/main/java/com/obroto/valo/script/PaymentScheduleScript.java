package com.obroto.valo.script;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.model.payments.PaymentScheduleInstanceItem;

/**
 * Payment schedule script run on a new payment schedule instance (CONTEXT_ENTITY): numbers the
 * instance (user account code + "-E" + number of schedules of the user account), then moves the
 * due date of each of its items to the direct-debit day of the billing account (or of the
 * instance) and to a bank working day, and sets the request payment date the configured number
 * of business days before it. The instance code is returned as RESULT_VALUE.
 */
public class PaymentScheduleScript extends AbstractPaymentScheduleScript {

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        PaymentScheduleInstance paymentScheduleInstance = (PaymentScheduleInstance) context.get(CONTEXT_ENTITY);
        if (paymentScheduleInstance == null) {
            // Checked first, since every later step reads this instance.
            throw new BusinessException("No payment schedule instance in context");
        }
        AtomicInteger totalPayScheduleInst = getPaymentScheduleInstanceNumber(paymentScheduleInstance);
        // The code is set here, ahead of the item loop, and it is the value later put as
        // RESULT_VALUE, so keep this step before that put.
        updatePaymentScheduleInstanceCode(paymentScheduleInstance, totalPayScheduleInst);

        int dueDateDay = getDueDateDayFromPaymentScheduleInstance(paymentScheduleInstance);
        // A property value that is not an integer makes parseInt throw NumberFormatException
        // before any item is updated.
        int requestPaymentDayDelay = Integer.parseInt(paramBeanFactory.getInstance()
                .getProperty(BAYAD_DDREQUEST_DATE_VALUE_AFTER_NB_BUSINESS_DAYS, DEFAULT_DATE_VALUE_AFTER_NB_BUSINESS_DAYS));

        // Sorting by id after due date keeps items with equal due dates in the same order on every
        // run.
        List<PaymentScheduleInstanceItem> items = paymentScheduleInstanceService.getEntityManager()
                .createQuery("select i from PaymentScheduleInstanceItem i where i.paymentScheduleInstance = :psi order by i.dueDate, i.id", PaymentScheduleInstanceItem.class)
                .setParameter("psi", paymentScheduleInstance).getResultList();
        for (PaymentScheduleInstanceItem item : items) {
            // The item's own due date is the start of its period: the due date is the chosen day
            // of that month, or of the next one when the day is already past.
            Date startDate = item.getDueDate();
            Date dueDate = computeDueDate(startDate, computeDueDateOC(startDate, dueDateDay));
            updateDueDateAndRequestPaymentDate(item, dueDate, requestPaymentDayDelay);
        }
        context.put(RESULT_VALUE, paymentScheduleInstance.getCode());
    }
}

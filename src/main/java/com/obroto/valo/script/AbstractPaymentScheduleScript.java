/*
 * Base for payment schedule scripts that number schedule instances, pick the monthly debit day,
 * and work out due dates and direct debit request dates against banking calendars.
 * computeDueDateOC places a day of month in the start month or the next, computeDueDate keeps the
 * later of that date and the start date, and updateDueDateAndRequestPaymentDate shifts a due date
 * onto a working day and derives the request date by stepping back business days. Banking
 * calendars are loaded once per year and kept for the life of the script instance.
 */
package com.obroto.valo.script;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.catalog.CalendarBanking;
import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.model.payments.PaymentScheduleInstanceItem;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.catalog.impl.CalendarBankingService;
import org.cyberix.service.payments.impl.PaymentScheduleInstanceService;
import org.cyberix.service.script.Script;

public abstract class AbstractPaymentScheduleScript extends Script {

    protected static final String BAYAD_DDREQUEST_DATE_VALUE_AFTER_NB_BUSINESS_DAYS = "bayad.ddrequest.dateValueAfterNbBusinessDays";
    protected static final String DEFAULT_DATE_VALUE_AFTER_NB_BUSINESS_DAYS = "4";
    protected static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";
    protected static final int DAY_IN_MIDDLE_MONTH = 15;
    protected static final String DESCRIPTION_DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Error texts use the form code|message and are thrown unchanged as the BusinessException
     * message.
     */
    protected static final String ERR_ACT_001_CONST = "ERR_ACT_001|Aucun Budget annuel n'a pu être récupéré au niveau du home info du client";
    protected static final String ERR_ACT_002_CONST = "ERR_ACT_002|Aucune jour de prélèvement n'a pu être récupéré au niveau du billing account";
    protected final transient PaymentScheduleInstanceService paymentScheduleInstanceService = (PaymentScheduleInstanceService) getServiceInterface(PaymentScheduleInstanceService.class.getSimpleName());
    protected final transient CalendarBankingService calendarBankingService = (CalendarBankingService) getServiceInterface(CalendarBankingService.class.getSimpleName());
    protected final transient ParamBeanFactory paramBeanFactory = (ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName());
    /**
     * Keyed by calendar year; a year whose lookup returned null is stored too, so that year is
     * never queried again.
     */
    protected Map<Integer, CalendarBanking> alreadyLoadedBankingCalendars = new HashMap<>();

    /**
     * Counts payment schedule instances across every service instance of every subscription of the
     * user account behind the given instance, with one list query per service instance; null query
     * results add nothing. The AtomicInteger serves as a counter the lambda can update.
     */
    protected AtomicInteger getPaymentScheduleInstanceNumber(PaymentScheduleInstance paymentScheduleInstance) {
        AtomicInteger totalPayScheduleInst = new AtomicInteger(0);
        ServiceInstance serviceInstance = paymentScheduleInstance.getServiceInstance();
        List<Subscription> subscriptionList = serviceInstance.getSubscription().getUserAccount().getSubscriptions();
        subscriptionList.forEach(subscription -> subscription.getServiceInstances().forEach(serviceInstance1 -> {
            final Map<String, Object> filter = new HashMap<>();
            filter.put("serviceInstance.id", serviceInstance1.getId());
            final List<PaymentScheduleInstance> paymentScheduleInstanceList = paymentScheduleInstanceService.list(new PaginationConfiguration(filter));
            if (paymentScheduleInstanceList != null) {
                totalPayScheduleInst.set(totalPayScheduleInst.get() + paymentScheduleInstanceList.size());
            }
        }));
        return totalPayScheduleInst;
    }

    /**
     * Example: user account code UA7 and a count of 3 give the code UA7-E3.
     */
    protected void updatePaymentScheduleInstanceCode(PaymentScheduleInstance paymentScheduleInstance, AtomicInteger totalPayScheduleInst) {
        paymentScheduleInstance.setCode(paymentScheduleInstance.getServiceInstance().getSubscription().getUserAccount()
                        .getCode().concat("-E").concat(totalPayScheduleInst.toString()));
    }

    /**
     * Uses the billing account custom field when it is set, parsing its text as an integer, and
     * otherwise the instance's own payment day; any failure along the way, such as a missing link
     * in the chain or a non-numeric field, becomes ERR_ACT_002.
     */
    protected int getDueDateDayFromPaymentScheduleInstance(PaymentScheduleInstance paymentScheduleInstance) {
        int dueDateDay;
        try {
            final BillingAccount billingAccount = paymentScheduleInstance.getServiceInstance().getSubscription().getUserAccount().getBillingAccount();
            if (billingAccount != null && billingAccount.getCfValue(CF_BA_SELECTED_DIRECTDEBIT_DAY) != null) {
                dueDateDay = Integer.parseInt(String.valueOf(billingAccount.getCfValue(CF_BA_SELECTED_DIRECTDEBIT_DAY)));
            } else {
                dueDateDay = paymentScheduleInstance.getPaymentDayInMonth();
            }

        } catch (Exception e) {

            throw new BusinessException(ERR_ACT_002_CONST);

        }
        return dueDateDay;
    }

    protected java.util.Date computeDueDateOC(java.util.Date startDate, int dayInMonth) throws BusinessException {
        return computeRequestPaymentDateOC(startDate, dayInMonth);
    }

    /**
     * Example: a start on the 20th with day 10 gives the 10th of the following month, while a
     * start on the 5th with day 10 gives the 10th of the same month; a day equal to the start day
     * keeps the start date's month.
     */
    protected java.util.Date computeRequestPaymentDateOC(java.util.Date startDate, int dayInMonth) {
        java.util.Date requestPaymentDate;
        if (dayInMonth >= DateUtils.getDayFromDate(startDate).intValue()) {

            requestPaymentDate = DateUtils.setDayToDate(startDate, dayInMonth);
        } else {
            requestPaymentDate = DateUtils.setDayToDate(startDate, dayInMonth);
            requestPaymentDate = DateUtils.setMonthToDate(requestPaymentDate, DateUtils.getMonthFromDate(startDate).intValue() + 1);
        }
        return requestPaymentDate;
    }

    /**
     * Returns the later of the two dates; when they are equal, dueDateOC is returned.
     */
    protected java.util.Date computeDueDate(java.util.Date startDate, java.util.Date dueDateOC) {
        return startDate.after(dueDateOC) ? startDate : dueDateOC;
    }

    protected java.util.Date computeRequestPaymentDate(java.util.Date dueDate, int requestPaymentDayDelay) throws BusinessException {

        java.util.Date requestPaymentDate = null;
        if (dueDate != null) {
            requestPaymentDate = addBusinessDaysToDate(dueDate, -requestPaymentDayDelay);
        }
        return requestPaymentDate;
    }

    /**
     * Always moves backward, because each step subtracts one day whatever the sign of nbDays, and
     * skips non-working days after each step; the start date itself is never checked. Example: two
     * business days back from a Monday, with the weekend closed, lands on Thursday.
     */
    protected java.util.Date addBusinessDaysToDate(java.util.Date dateStart, Integer nbDays) {
        java.util.Date result = dateStart;

        int i = 1;
        while (i <= Math.abs(nbDays)) {
            result = DateUtils.addDaysToDate(result, -1);
            while (!isBankWorkingDate(result)) {
                result = DateUtils.addDaysToDate(result, -1);
            }
            i++;
        }
        return result;
    }

    /**
     * With no calendar for the year, every date counts as a working day.
     */
    protected Boolean isBankWorkingDate(Date date) {

        CalendarBanking bankingCalendar = getBankingCalendarByDate(date);
        if (bankingCalendar == null) {
            return true;
        }
        return bankingCalendar.isBankWorkingDate(date);
    }

    protected CalendarBanking getBankingCalendarByDate(Date date) {

        Integer yearFromDate = DateUtils.getYearFromDate(date);
        if (alreadyLoadedBankingCalendars.containsKey(yearFromDate)) {
            return alreadyLoadedBankingCalendars.get(yearFromDate);
        }

        CalendarBanking bankingCalendarByDate = calendarBankingService.getBankingCalendarByDate(date);

        alreadyLoadedBankingCalendars.put(DateUtils.getYearFromDate(date), bankingCalendarByDate);

        return bankingCalendarByDate;
    }

    /**
     * A due date on a non-working day moves forward when it falls on or before the 15th and
     * backward after it, so a closed 15th goes to the next working day and a closed 16th to the
     * previous one.
     */
    protected void updateDueDateAndRequestPaymentDate(PaymentScheduleInstanceItem paymentScheduleInstanceItem, java.util.Date dueDate, int requestPaymentDayDelay) {
        paymentScheduleInstanceItem.setDueDate(dueDate);

        if (!calendarBankingService.isBankWorkingDate(dueDate)) {
            if (DateUtils.getDayFromDate(dueDate).intValue() <= DAY_IN_MIDDLE_MONTH) {
                paymentScheduleInstanceItem.setDueDate(calendarBankingService.getNextBankWorkingDate(dueDate));
            } else {
                paymentScheduleInstanceItem.setDueDate(calendarBankingService.getPreviousBankWorkingDate(dueDate));
            }
        }
        // The request date is computed from the adjusted due date using the cached calendars, then
        // checked again through calendarBankingService and moved to the next working day if that
        // check fails.
        final java.util.Date requestPayDate = computeRequestPaymentDate(paymentScheduleInstanceItem.getDueDate(), requestPaymentDayDelay);
        paymentScheduleInstanceItem.setRequestPaymentDate(requestPayDate);

        if (!calendarBankingService.isBankWorkingDate(requestPayDate)) {
            paymentScheduleInstanceItem.setRequestPaymentDate(calendarBankingService.getNextBankWorkingDate(requestPayDate));
        }
    }
}

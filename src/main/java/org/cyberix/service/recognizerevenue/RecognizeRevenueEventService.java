/*
 * Stores revenue recognition events built from incoming request data and reads them back in two
 * ways: as per-period, per-bill-to revenue totals computed by native PostgreSQL queries, or as the
 * single latest event of a type for one bill-to. Creation resolves the sales organisation through
 * the seller service and the duration through the subscription service before persisting through
 * the inherited persistence base. All reads and writes go through the entity manager supplied by
 * that base.
 */
package org.cyberix.service.recognizerevenue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventRequestDTO;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.model.admin.Seller;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.utils.DateUtils;

/**
 * Service for recognize revenue event
 */
@Stateless
public class RecognizeRevenueEventService extends PersistenceService<RecognizeRevenueEvent> {

    /**
     * Used only in create, to turn a non-blank sales organisation code into the Seller stored on
     * the event.
     */
    @Inject
    SellerService sellerService;

    /**
     * Used only in create, to turn the request's duration into the Long stored on the event, or to
     * supply the default duration when that gives null.
     */
    @Inject
    SubscriptionServiceIngenico subscriptionServiceIngenico;

    /**
     * Billing periods start on the 26th: events after the 25th belong to the next month's period.
     * For each period and bill-to, the amounts of the latest event of each event key are cumulated.
     * Only max(eventDate) is used.
     */
    private static String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO = " WITH latest_entries AS ( " +
            "    select bill_to, event_key, amount, event_date, period " +
            "    , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn " +
            "    from ( " +
            "     select bill_to, event_key, quantity * unit_price * duration \"amount\", event_date, " +
            "     case " +
            "       when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "      else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "     end \"period\" " +
            "     from ing_recognize_revenue_event irre  " +
            "      where event = :event and event_date\\:\\:date > :periodStartDate\\:\\:date and event_date\\:\\:date <= :periodEndDate\\:\\:date " +
            "   ) irre " +
            "   ) " +
            " select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount)  " +
            " from latest_entries WHERE rn = 1 " +
            " GROUP BY period, bill_to " +
            " order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount)";

    /**
     * Same as the query above but with no date bounds, so every period that has events of the
     * requested type is returned.
     */
    private static String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL = " WITH latest_entries AS ( " +
            "    select bill_to, event_key, amount, event_date, period " +
            "    , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn " +
            "    from ( " +
            "     select bill_to, event_key, quantity * unit_price * duration \"amount\", event_date, " +
            "     case " +
            "       when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "      else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "     end \"period\" " +
            "     from ing_recognize_revenue_event irre  " +
            "      where event = :event  " +
            "   ) irre " +
            "   ) " +
            " select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount)  " +
            " from latest_entries WHERE rn = 1 " +
            " GROUP BY period, bill_to " +
            " order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount)";

    /**
     * Returns the cumulated recognized revenue events, either of the requested period or of all periods.
     * @param event event
     * @param period period
     * @param processAllPeriods whether to ignore the period and process every period
     * @return list of events
     */
    @SuppressWarnings("unchecked")
    public List<String> getCumulatedEventsByBillToAndPeriod(String event, Date period, boolean processAllPeriods) {
        try {
            List<String> cumulatedEventList;

            // In this branch the period argument is not read at all.
            if(processAllPeriods){
                cumulatedEventList = getEntityManager()
                        .createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL)
                        .setParameter("event", event)
                        .getResultList();
            } else {
                // The period bounds are turned into Date values so they can be bound to the native
                // query's parameters. The query casts both to dates.
                Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(period));
                Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));

                cumulatedEventList = getEntityManager()
                        .createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO)
                        .setParameter("event", event)
                        .setParameter("periodStartDate", periodStartDate)
                        .setParameter("periodEndDate", periodEndDate)
                        .getResultList();
            }

            return cumulatedEventList;
        } catch (NoResultException e) {
            // Callers get an empty list rather than null.
            return Collections.emptyList();
        }
    }


    /**
     * Transform request data to RecognizeRevenueEvent JPA entity to persist.
     *
     * @param recognizeRevenueEventRequestDTO data to persist
     * @return object persisted
     */
    public RecognizeRevenueEvent create(RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO) {

        // A null request skips all work and returns null, with nothing persisted.
        RecognizeRevenueEvent recognizeRevenueEvent = null;

        if (recognizeRevenueEventRequestDTO != null) {

            // Falls back to the default subscription duration when none can be read.
            Long eventDuration = subscriptionServiceIngenico.getMonthsFromDuration(recognizeRevenueEventRequestDTO.getDuration());
            if (eventDuration == null) {
                eventDuration = subscriptionServiceIngenico.getSubscriptionDefaultDuration();
            }
            // A blank event type becomes "newOrder". A blank sales organisation leaves the seller
            // null, and any other value is looked up by code. The event date string is parsed with
            // DateUtils.DATE_TIME_PATTERN.
            recognizeRevenueEvent = new RecognizeRevenueEvent(
                    StringUtils.isBlank(recognizeRevenueEventRequestDTO.getEvent()) ? "newOrder" : recognizeRevenueEventRequestDTO.getEvent(),
                    recognizeRevenueEventRequestDTO.getEventKey(),
                    StringUtils.isBlank(recognizeRevenueEventRequestDTO.getSalesOrg()) ? null : (Seller) (Object) sellerService.findByCode(recognizeRevenueEventRequestDTO.getSalesOrg()),
                    recognizeRevenueEventRequestDTO.getPayer(),
                    recognizeRevenueEventRequestDTO.getBillTo(),
                    recognizeRevenueEventRequestDTO.getSoldTo(),
                    DateUtils.stringToDate(recognizeRevenueEventRequestDTO.getEventDate(), DateUtils.DATE_TIME_PATTERN),
                    recognizeRevenueEventRequestDTO.getQuantity(),
                    recognizeRevenueEventRequestDTO.getUnitPrice(),
                    eventDuration );

            // The instance passed to the inherited create is the same one returned to the caller.
            super.create(recognizeRevenueEvent);

        }

        return recognizeRevenueEvent;
    }

    /**
     * Finds the last event of the given type for a bill-to.
     *
     * @param event Event like : newOrder
     * @param billTo bill-to
     * @return Last event sent
     */
    public RecognizeRevenueEvent getLastEventByBillTo(String event, String billTo) {
        try {
            // Only the first row of the named query's result is fetched, so which event counts as
            // last depends on that query's ordering.
            List<RecognizeRevenueEvent> recognizeRevenueEventList = getEntityManager().createNamedQuery("RecognizeRevenueEvent.getLastEventByBillTo").setParameter("event", event).setParameter("billTo", billTo).setMaxResults(1).getResultList();

            if (recognizeRevenueEventList.isEmpty()) {
                // No matching event for this type and bill-to yields null.
                return null;
            } else {
                return recognizeRevenueEventList.get(0);
            }
        } catch (NoResultException e) {
            // Like an empty result, this is reported as null rather than thrown.
            return null;
        }
    }


}

/*
 * Stores revenue recognition events (newOrder and cancelOrder) and reads them back in aggregate.
 * create turns a request DTO into an event by resolving the duration in months, the seller by
 * code, and the amount as the sum of quantity × unit price. getCumulatedEventsByBillToAndPeriod
 * runs one of two native queries that net new orders against cancellations into
 * "period;lastDate;billTo;sum" strings. getLastEventByBillTo and checkValidCancelOrder are single
 * lookups, and the second throws when no new order matches a cancel.
 */
package org.cyberix.service.recognizerevenue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventAmountRequestDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class RecognizeRevenueEventService extends PersistenceService<RecognizeRevenueEvent> {

    @Inject
    SellerService sellerService;

    @Inject
    SubscriptionServiceIngenico subscriptionServiceIngenico;

    /**
     * Each event is weighted as amount × duration, and cancelOrder weights are negated. The period
     * label is the event's own month when the day is 25 or earlier, and the next month from day 26
     * on. ROW_NUMBER keeps only the latest event per bill_to, event_key and period in each union
     * branch, so a resent newOrder counts once. Example: a newOrder of 10 × 12 months gives 120, a
     * cancel of the same key in the same period gives -120, and the line sums to 0. Grouping by
     * event_key yields one line per key.
     */
    private static final String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO = "WITH latest_entries AS ( " +
            "    select bill_to, event_key, amount_duration, event_date, period " +
            "    , ROW_NUMBER() OVER (PARTITION BY event, bill_to, event_key, period ORDER BY event, event_date DESC) AS rn " +
            "    from ( " +
            "     select event, bill_to, event_key, amount * duration \"amount_duration\", event_date, " +
            "     case  " +
            "       when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "      else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "     end \"period\" " +
            "     from ing_recognize_revenue_event irre  " +
            "      where event = 'newOrder' and event_date\\:\\:date > :periodStartDate\\:\\:date and event_date\\:\\:date <= :periodEndDate\\:\\:date " +
            "    ) irreNewOrder " +
            "    union all " +
            "    select bill_to, event_key, amount_duration * -1, event_date, period " +
            "     , ROW_NUMBER() OVER (PARTITION BY event, bill_to, event_key, period ORDER BY event, event_date DESC) AS rn " +
            "     from ( " +
            "     select event, bill_to, event_key, amount * duration \"amount_duration\", event_date, " +
            "      case   " +
            "        when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "       else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "      end \"period\" " +
            "      from ing_recognize_revenue_event irre  " +
            "       where event = 'cancelOrder' and event_date\\:\\:date > :periodStartDate\\:\\:date and event_date\\:\\:date <= :periodEndDate\\:\\:date " +
            "    ) irreCancelOrder " +
            "  ) " +
            " select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration) from latest_entries WHERE rn = 1 " +
            "  GROUP BY period, bill_to, event_key " +
            "  order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration)";

    /**
     * Same netting as the filtered query, but with no date window, so every stored event is
     * considered. The grouping is by period and bill_to only, so all event keys of a bill_to sum
     * into one line. Window numbering is still computed separately in each union branch, so the
     * latest newOrder and the latest cancelOrder per key and period each survive.
     */
    private static final String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL = "WITH latest_entries AS ( " +
            "   select bill_to, event_key, amount_duration, event_date, period " +
            "   , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn " +
            "   from ( " +
            "    select event,bill_to, event_key, amount * duration \"amount_duration\", event_date, " +
            "    case  " +
            "      when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "     else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "    end \"period\" " +
            "    from ing_recognize_revenue_event irre  " +
            "     where event = 'newOrder' " +
            "   ) irreNewOrder " +
            "   union all " +
            "  select bill_to, event_key, amount_duration * -1, event_date, period " +
            "   , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn " +
            "   from ( " +
            "    select event, bill_to, event_key, amount * duration \"amount_duration\", event_date, " +
            "    case  " +
            "      when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM') " +
            "     else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM') " +
            "    end \"period\" " +
            "    from ing_recognize_revenue_event irre  " +
            "     where event = 'cancelOrder' " +
            "   ) irreCancelOrder " +
            " ) select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration) from latest_entries WHERE rn = 1 " +
            " GROUP BY period, bill_to " +
            " order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration)";

    /**
     * Matches any newOrder row with the given key and bill_to, whatever its date.
     */
    private static final String FIND_NEW_ORDER_WITH_EVENT_KEY_AND_BILL_TO = "SELECT * FROM ing_recognize_revenue_event where event_key = :eventKey and bill_to= :billTo and event= 'newOrder' ";

    /**
     * When processAllPeriods is true, the period argument is ignored. Otherwise the window is the
     * DateUtils V2 start and end of the period, with the start excluded and the end included. Each
     * returned element is one semicolon-joined string, not an entity.
     */
    public List<String> getCumulatedEventsByBillToAndPeriod(Date period, boolean processAllPeriods){
        try {
            if(processAllPeriods) {
                return getEntityManager().createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL)
                        .getResultList();
            }
            else {
                Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(period));
                Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
                return getEntityManager().createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO)
                        .setParameter("periodStartDate", periodStartDate)
                        .setParameter("periodEndDate", periodEndDate)
                        .getResultList();
            }
        }
        catch (NoResultException e){
            return Collections.emptyList();
        }
    }

    /**
     * A null DTO returns null and persists nothing. A blank event defaults to "newOrder", and a
     * blank sales org leaves the seller null instead of looking it up. The duration falls back to
     * the subscription default when the DTO's duration cannot be turned into months. The event
     * date is parsed with DATE_TIME_PATTERN.
     */
    public RecognizeRevenueEvent create(RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO){
        RecognizeRevenueEvent recognizeRevenueEvent = null;
        if(recognizeRevenueEventRequestDTO!=null){
            Long duration = subscriptionServiceIngenico.getMonthsFromDuration(recognizeRevenueEventRequestDTO.getDuration());
            if(duration == null){
                duration = subscriptionServiceIngenico.getSubscriptionDefaultDuration();
            }
            recognizeRevenueEvent = new RecognizeRevenueEvent(
                    StringUtils.isBlank(recognizeRevenueEventRequestDTO.getEvent()) ? "newOrder" : recognizeRevenueEventRequestDTO.getEvent(),
                    recognizeRevenueEventRequestDTO.getEventKey(),
                    StringUtils.isBlank(recognizeRevenueEventRequestDTO.getSalesOrg()) ? null : sellerService.findByCode(recognizeRevenueEventRequestDTO.getSalesOrg()),
                    recognizeRevenueEventRequestDTO.getPayer(),
                    recognizeRevenueEventRequestDTO.getBillTo(),
                    recognizeRevenueEventRequestDTO.getSoldTo(),
                    DateUtils.stringToDate(recognizeRevenueEventRequestDTO.getEventDate(), DateUtils.DATE_TIME_PATTERN),
                    calculateAmountFromAmounts(recognizeRevenueEventRequestDTO.getAmounts()),
                    duration,
                    recognizeRevenueEventRequestDTO.getOfferType()
            );

            super.create(recognizeRevenueEvent);
        }
        return recognizeRevenueEvent;
    }

    /**
     * A null list gives 0.0, and a null item, quantity or unit price adds 0.0. Each product is
     * rounded to six decimals HALF_EVEN before the sum, so quantity 3 at price 1.5 adds 4.5, and
     * [that item, null] totals 4.5.
     */
    public static Double calculateAmountFromAmounts(List<RecognizeRevenueEventAmountRequestDTO> amounts) throws IngenicoBusinessApiException {
        if(amounts==null)
            return 0.0D;
        return amounts.stream().mapToDouble(p-> p==null?0.0D : p.getQuantity()==null?0.0D : p.getUnitPrice()==null?0.0D :
                new BigDecimal((double) p.getQuantity()*p.getUnitPrice()).setScale(6, RoundingMode.HALF_EVEN).doubleValue()).sum();
    }

    /**
     * Returns the first row of the named query, capped at one result, or null when there is none.
     */
    public RecognizeRevenueEvent getLastEventByBillTo(String event, String billTo){
        try {
            List<RecognizeRevenueEvent> recognizeRevenueEventList = (List<RecognizeRevenueEvent>) getEntityManager().createNamedQuery("RecognizeRevenueEvent.getLastEventByBillTo")
                    .setParameter("event", event)
                    .setParameter("billTo", billTo)
                    .setMaxResults(1).getResultList();
            if(recognizeRevenueEventList.isEmpty()){
                return null;
            }
            return recognizeRevenueEventList.get(0);
        }
        catch (NoResultException e){
            return null;
        }
    }

    /**
     * Returns silently when at least one newOrder exists for this event_key and bill_to; otherwise
     * it throws, naming both values in the message.
     */
    public void checkValidCancelOrder(String eventKey, String billTo) {
        List resultList = getEntityManager().createNativeQuery(FIND_NEW_ORDER_WITH_EVENT_KEY_AND_BILL_TO)
                .setParameter("eventKey", eventKey)
                .setParameter("billTo", billTo).getResultList();
        if(resultList.isEmpty()){
            throw new IngenicoBusinessApiException("Event not found for event_key="+eventKey+" and bill_to="+billTo);
        }

    }
}

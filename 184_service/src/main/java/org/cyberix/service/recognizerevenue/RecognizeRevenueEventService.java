/*
 * Records revenue-recognition events and reads them back as totals per billing period. `create`
 * turns a request DTO into a persisted event: it defaults the event type to "newOrder", resolves
 * the sales organisation through the seller service, parses the event date, sums the amount lines
 * and takes a month count from the subscription service. `getCumulatedEventsByBillToAndPeriod`
 * runs one of two native PostgreSQL queries. These assign each event to a period, keep one row per
 * bill_to, event_key and period, and sum amount × duration per period and bill_to.
 * `getLastEventByBillTo` reads a single row through a named query.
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

/**
 * 
 * Service for the Entities RecognizeRevenueEvent.
 * 
 */
@Stateless
public class RecognizeRevenueEventService extends PersistenceService<RecognizeRevenueEvent>{
	
	@Inject
    SellerService sellerService;
	
	@Inject
	SubscriptionServiceIngenico subscriptionServiceIngenico;

	/**
	 * Each result row is one string "period;latest event date;bill_to;sum". Events on day 1 to 25
	 * take the label of their own month; an event on day 26 or later takes the label of the
	 * following month. ROW_NUMBER with rn = 1 keeps only the row with the latest event_date per
	 * bill_to, event_key and period, so a repeated event key in one period counts once. The date
	 * filter excludes the start date and includes the end date. The doubled backslashes give
	 * "\:\:" in the SQL text, which stops the native query parser from reading "::date" as a named
	 * parameter.
	 */
	private static String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO =
            " WITH latest_entries AS (" + 
            "    select bill_to, event_key, amount_duration, event_date, period" + 
            "    , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn" + 
            "    from (" + 
            "     select bill_to, event_key, amount * duration \"amount_duration\", event_date, " + 
            "     case " + 
            "       when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM')" +
            "      else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM')" +
            "     end \"period\"" + 
            "     from ing_recognize_revenue_event irre " + 
            "      where event = :event and event_date\\:\\:date > :periodStartDate\\:\\:date and event_date\\:\\:date <= :periodEndDate\\:\\:date" +
            "   ) irre  " + 
            "   )" + 
            " select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration) " + 
            " from latest_entries WHERE rn = 1" + 
            " GROUP BY period, bill_to" + 
            " order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration)"
        ;
	
	/**
	 * Same aggregation as the query above, but it filters on the event type only, so it covers
	 * every period.
	 */
	private static String FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL =
            " WITH latest_entries AS (" + 
            "    select bill_to, event_key, amount_duration, event_date, period" + 
            "    , ROW_NUMBER() OVER (PARTITION BY bill_to, event_key, period ORDER BY event_date DESC) AS rn" + 
            "    from (" + 
            "     select bill_to, event_key, amount * duration \"amount_duration\", event_date, " + 
            "     case " + 
            "       when date_part('day', event_date)<=25 then to_char(event_date, 'YYYY-MM')" +
            "      else to_char( event_date + INTERVAL '1 MONTH', 'YYYY-MM')" +
            "     end \"period\"" + 
            "     from ing_recognize_revenue_event irre " + 
            "      where event = :event" +
            "   ) irre  " + 
            "   )" + 
            " select period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration) " + 
            " from latest_entries WHERE rn = 1" + 
            " GROUP BY period, bill_to" + 
            " order by period || ';' || to_char(max(event_date), 'YYYY-MM-DD') || ';' || bill_to || ';' || SUM(amount_duration)"
        ;
	
	
	/**
	 * With processAllPeriods the period argument is ignored and the unfiltered query runs.
	 * Otherwise the period is turned into start and end dates for the filtered query.
	 */
	@SuppressWarnings("unchecked")
    public List<String> getCumulatedEventsByBillToAndPeriod(String event, Date period, boolean processAllPeriods) {
        
        try {
            if (processAllPeriods)
                return getEntityManager().createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO_ALL)
                        .setParameter("event", event)
                        .getResultList();
            else {
                // These bounds feed an exclusive start and an inclusive end, compared as dates
                // without time.
                Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(period));
                Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
                return getEntityManager().createNativeQuery(FIND_CUMULATED_EVENT_BY_PERIOD_AND_BILLTO)
                        .setParameter("event", event)
                        .setParameter("periodStartDate", periodStartDate)
                        .setParameter("periodEndDate", periodEndDate)
                        .getResultList();
            }
            

        }
        catch (NoResultException e) {
            // A NoResultException becomes an empty list instead of an exception.
            return Collections.emptyList();
        }
    }
	
	/**
	 * A null DTO returns null and persists nothing. A blank sales org leaves the seller null
	 * without a lookup.
	 */
	public RecognizeRevenueEvent create(
			RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO) {

		RecognizeRevenueEvent recognizeRevenueEvent = null;
		if (recognizeRevenueEventRequestDTO != null) {
			// getMonthsFromDuration gives null for a blank value, "M00" or a non-numeric value;
			// only then is the default duration used. For example, "M12" gives 12 and "M00" gives
			// the default.
			Long eventDuration = subscriptionServiceIngenico.getMonthsFromDuration(recognizeRevenueEventRequestDTO.getDuration());
			if (eventDuration == null)
				eventDuration = subscriptionServiceIngenico.getSubscriptionDefaultDuration();
			recognizeRevenueEvent = new RecognizeRevenueEvent(
					StringUtils.isBlank(recognizeRevenueEventRequestDTO.getEvent())?"newOrder":recognizeRevenueEventRequestDTO.getEvent(), 
					recognizeRevenueEventRequestDTO.getEventKey(), 
					StringUtils.isBlank(recognizeRevenueEventRequestDTO.getSalesOrg())?null:sellerService.findByCode(recognizeRevenueEventRequestDTO.getSalesOrg()), 
					recognizeRevenueEventRequestDTO.getPayer(), 
					recognizeRevenueEventRequestDTO.getBillTo(), 
					recognizeRevenueEventRequestDTO.getSoldTo(), 
					DateUtils.stringToDate(recognizeRevenueEventRequestDTO.getEventDate(), DateUtils.DATE_TIME_PATTERN), 
					calculateAmountFromAmounts(recognizeRevenueEventRequestDTO.getAmounts()), 
					eventDuration, 
					recognizeRevenueEventRequestDTO.getOfferType());
			super.create(recognizeRevenueEvent);			
		}
		return recognizeRevenueEvent;
	}
	
	/**
	 * A null list gives 0.0. A null entry, or one with a null quantity or unit price, adds 0. Each
	 * product is rounded to 6 decimals with HALF_EVEN before the double sum. For example, lines (3
	 * × 2.5) and (1 × 0.1) give 7.5 + 0.1.
	 */
	public static Double calculateAmountFromAmounts(List<RecognizeRevenueEventAmountRequestDTO> amounts) throws IngenicoBusinessApiException {
		
		if (amounts == null)
			return 0.0;
		
        return amounts.stream()
                .mapToDouble(p -> p == null ? 0
                        : p.getQuantity() == null ? 0
                                : p.getUnitPrice() == null ? 0
                                        : new BigDecimal(p.getQuantity() * p.getUnitPrice())
                                                .setScale(6, RoundingMode.HALF_EVEN).doubleValue())
                .sum();
    }
	
	@SuppressWarnings("unchecked")
	public RecognizeRevenueEvent getLastEventByBillTo(String event, String billTo) {
		try {
			// The query is capped at one row and the first row it returns is used. An empty list,
			// or a NoResultException, gives null.
			List<RecognizeRevenueEvent> recognizeRevenueEventList = getEntityManager().createNamedQuery("RecognizeRevenueEvent.getLastEventByBillTo")
					.setParameter("event", event)
					.setParameter("billTo", billTo)
					.setMaxResults(1)
					.getResultList();
			if (recognizeRevenueEventList.isEmpty())
				return null;
			return recognizeRevenueEventList.get(0);
		} catch (NoResultException e) {
			return null;
		}
	}

}

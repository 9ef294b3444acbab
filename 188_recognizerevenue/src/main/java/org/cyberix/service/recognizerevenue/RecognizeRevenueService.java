/*
 * Keeps a per-bill-to, per-period revenue ledger of RecognizeRevenue records, where each period
 * opens from the closing of the period found before it. processRecognizeRevenue takes one invoice
 * and finds its bill-to and the end of its period. It adds that invoice's billed and
 * decommissioned amounts, and any first-time subscription value, to the record for that period,
 * and it lowers each subscription's stored remaining value. It then stamps the invoice with the
 * bill-to and period, which the native queries test so that a stamped invoice is not selected
 * again. The event methods set the new-order amount from an outside event instead, and
 * alignRecognizeRevenue re-chains one record onto a given predecessor.
 */
package org.cyberix.service.recognizerevenue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.Constantes;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

/**
 * A stateless EJB, so methods without their own attribute join the caller's transaction under the
 * container default; only processRecognizeRevenue forces a new one.
 */
@Stateless
public class RecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

	
	@Inject
	BillingRunServiceIngenico billingRunServiceIngenico;

	@Inject
	TerminalService terminalService;

	@Inject
	SubscriptionService subscriptionService;

	@Inject
	SubscriptionServiceIngenico subscriptionServiceIngenico;	

	@Inject
	InvoiceService invoiceService;	

	@Inject
	private RecognizeRevenueEventService recognizeRevenueEventService;

	@Inject
	BillingAccountService billingAccountService;


	/**
	 * Normalises the given date to the end of its period with getEndDateOfPeriodV2 before binding
	 * it, so any date inside a period finds the same record; an empty result gives null rather
	 * than an exception.
	 */
	public RecognizeRevenue getRecognizeRevenueByBillToAndPeriod(String billTo, Date period) {
		try {
			Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
			List<RecognizeRevenue> recognizeRevenueList = getEntityManager().createNamedQuery("RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod").setParameter("billTo", billTo).setParameter("period",periodEndDate).setMaxResults(1).getResultList();
			if (recognizeRevenueList.isEmpty()) {
				return null;
			}
			return recognizeRevenueList.get(0);
		} catch (NoResultException ex) {
			return null;
		}
	}

	/**
	 * Bound the same way as the lookup above but through its own named query; the record it
	 * returns is the one the callers treat as the preceding period, and its closing seeds a new
	 * record's opening.
	 */
	public RecognizeRevenue getPreviousRecognizeRevenueByBillToAndPeriod(String billTo, Date period) {
		try {
			Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
			List<RecognizeRevenue> recognizeRevenueList = getEntityManager().createNamedQuery("RecognizeRevenue.getPreviousRecognizeRevenueByBillToAndPeriod").setParameter("billTo", billTo).setParameter("period",periodEndDate).setMaxResults(1).getResultList();
			if (recognizeRevenueList.isEmpty()) {
				return null;
			}
			return recognizeRevenueList.get(0);
		} catch (NoResultException ex) {
			return null;
		}
	}


	public void updateRevenueRecognition(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto, Long oldQuantity) {
	}

	// Each invoice runs in a transaction of its own, so a failure undoes that invoice's updates alone.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void processRecognizeRevenue(Long invoiceId) throws IngenicoBusinessException {
		log.debug("recognizeRevenue processRecognizeRevenue");
		Invoice invoice = invoiceService.findById(invoiceId);
		if(invoice== null) {
			throw new InvalidParameterException("invoice can't be null");
		}

		// Lines with a null or zero amount without tax are dropped here, so they contribute
		// neither dates, subscriptions nor amounts below.
		List<InvoiceLine> invoiceLines = invoice.getInvoiceLines().stream().filter(il -> il.getAmountWithoutTax() != null).filter(il -> il.getAmountWithoutTax().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());

		// The bill-to is read from the billing account of the first kept line and is used for
		// every line of the invoice.
		BillingAccount billingAccount = billingAccountService.findById(invoiceLines.get(0).getBillingAccount().getId());
		String billTo = (String) customFieldInstanceService.getCFValue(billingAccount, Constantes.CF_BA.CF_BA_BILL_TO.toString());

		// A non-null event means new orders for this bill-to are fed by createOrUpdateFromEvent,
		// so the loop below then leaves the record's new-order amount alone.
		RecognizeRevenueEvent recognizeRevenueEvent = recognizeRevenueEventService.getLastEventByBillTo("newOrder", billTo);
		
		Date invoiceLineBeginDate = null;
		
		try {
			// The period start is the earliest validity start across all kept lines; lines with no
			// validity or no start are skipped, and if none remain the invoice is rejected just
			// below.
			Optional<Date> invoiceLineDatePeriod = invoiceLines.stream().map(InvoiceLine::getValidity).filter(Objects::nonNull).map(DatePeriod::getFrom).filter(Objects::nonNull).min(Comparator.naturalOrder());
			if(invoiceLineDatePeriod.isPresent()) {
				invoiceLineBeginDate = invoiceLineDatePeriod.get();
			}
		}catch(Exception ex) {
		}
		if(invoiceLineBeginDate == null) {
			String message = "invoiceLine Value Date not found " + invoiceId;
			log.error(message);
			throw new IngenicoBusinessException(message);
		}
		
		Date invoiceLineEndDate = null;
		
		try {
			// The end takes the latest validity end; only when no line has one does it fall back
			// to the latest value date of any line.
			Optional<Date> invoiceLineDate = invoiceLines.stream().map(InvoiceLine::getValidity).filter(Objects::nonNull).map(DatePeriod::getTo).filter(Objects::nonNull).max(Comparator.naturalOrder());
			if(invoiceLineDate.isPresent()) {
				invoiceLineEndDate = invoiceLineDate.get();
			} else {
				invoiceLineDate = invoiceLines.stream().map(InvoiceLine::getValueDate).filter(Objects::nonNull).max(Comparator.naturalOrder());
				if(invoiceLineDate.isPresent()) {
					invoiceLineEndDate = invoiceLineDate.get();
				}
			}
		}catch(Exception ex) {
		}
		if(invoiceLineEndDate == null) {
			String message = "invoiceLine End Date not found " + invoiceId;
			log.error(message);
			throw new IngenicoBusinessException(message);
		}
		log.debug("invoiceLine Date(inv->il) {}",	invoiceLineEndDate) ; 
		
		Date invoicePeriodStartDate = invoiceLineBeginDate;
		// The end of the period is derived from the latest line date, so an invoice whose lines
		// cross a period boundary is booked entirely in the later period.
		Date invoicePeriodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(invoiceLineEndDate));
		
		RecognizeRevenue previousRecognizeRevenue = getPreviousRecognizeRevenueByBillToAndPeriod(billTo, invoicePeriodEndDate);
		RecognizeRevenue currentRecognizeRevenue = getRecognizeRevenueByBillToAndPeriod(billTo, invoicePeriodEndDate);

		boolean bCreateNew = false;
		
		if(currentRecognizeRevenue == null) {
			log.debug("create new recognizeRevenue {} {}", billTo, invoicePeriodEndDate);
			// A new record gets the previous period's closing as its third argument, or 0 when
			// there is no earlier record, with every other amount at zero; bCreateNew decides
			// between create and update at the end.
			currentRecognizeRevenue = new RecognizeRevenue(invoicePeriodEndDate, billTo, previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing().doubleValue() : 0, 0.0, 0.0, 0.0, 0.0, 0.0, null);
			bCreateNew=true;
		} 
		
		// The link is refreshed even on an existing record, so it follows whatever the
		// previous-period query returns at this run.
		if(previousRecognizeRevenue != null) {
			currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);
		}
		
		// These totals accumulate across all subscriptions of the invoice and are not reset per
		// subscription; the remaining value written for each subscription subtracts only the
		// amounts of its own line.
		double billedAmount = 0.0;
		double decoAmount = 0.0;
		// Subscription and unit price pairs whose decommissioned terminals are already valued.
		Set<List<Object>> decoValuedPrices = new HashSet<>();
		for(InvoiceLine invoiceLine: invoiceLines) {
			if(invoiceLine.getSubscription() == null) {
				log.warn("invoiceLine without subscription {}", invoiceLine);
				continue;
			}
			
			Subscription subscription = subscriptionService.findById(invoiceLine.getSubscription().getId());
			log.debug("subscription {}", subscription);

			Date firstRecognizingDateForSubscription = (Date) customFieldInstanceService.getCFValue(subscription, "CF_SUB_FIRST_RECOGNIZING_DATE");
			log.debug("{} {}", "CF_SUB_FIRST_RECOGNIZING_DATE", firstRecognizingDateForSubscription);

			Double subscriptionInitialAmount = 0.0;
			// Snapshots of the running totals before this line, so the differences after the inner
			// loop give this line's own contribution.
			double billedBefore = billedAmount;
			double decoBefore = decoAmount;
			
			
			// Only transactions with a non-zero amount are priced; the unit price comes from the
			// service instance attribute whose code matches the transaction's first parameter.
			List<RatedTransaction> ratedTransactions = invoiceLine.getRatedTransactions().stream().filter(rt -> rt.getAmountWithoutTax().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
			for(RatedTransaction ratedTransaction: ratedTransactions) {
				String attributeCode = ratedTransaction.getParameter1();
				if(StringUtils.isBlank(attributeCode)) {
					// When the parameter is blank, an offer coded "000" falls back to the
					// attribute code "ZA01"; otherwise the price stays 0 and the transaction is
					// skipped.
					if("000".equals(subscription.getOffer().getCode())) {
						attributeCode = "ZA01";
					}
				}
				log.debug("attributeCode {}", attributeCode);
				Double unitPrice = 0.0;
				if(!StringUtils.isBlank(attributeCode)) {
					String tmpAttributeCode = attributeCode;
					// The first matching attribute wins; when no attribute matches, orElse gives
					// 0.0 and the transaction adds nothing.
					unitPrice = ratedTransaction.getServiceInstance().getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(tmpAttributeCode)).map(AttributeInstance::getDoubleValue).findFirst().orElse(0.0);
				}
				log.debug("unitPrice {}", unitPrice);
				
				if (unitPrice != 0.000000) {
					// Decommissioned terminals over the invoice period are valued once at each unit
					// price of the subscription, however many priced transactions share it. For
					// example, 3 terminals at unit price 10 across two priced transactions add 30.
					decoAmount += decoValuedPrices.add(List.of(subscription.getId(), unitPrice)) ? terminalService.getDecommissionedTerminalsNumber(subscription,invoicePeriodStartDate,invoicePeriodEndDate).longValue() * unitPrice : 0.0;
					log.debug("decoAmount {}", decoAmount);

					// Billed value is quantity times the attribute unit price, not the transaction
					// amount; for example a quantity of 4 at unit price 10 adds 40.
					billedAmount += ratedTransaction.getQuantity().doubleValue() * unitPrice;
					log.debug("billedAmount {}", billedAmount);

					// Only the first priced transaction of a subscription that has never been
					// recognised enters here. Setting the local date stops later transactions of
					// the same line from reloading the initial amount.
					if(firstRecognizingDateForSubscription == null) {
						log.debug("subscription first Recognized");
						firstRecognizingDateForSubscription = invoicePeriodEndDate;
						customFieldInstanceService.setCFValue(subscription, "CF_SUB_FIRST_RECOGNIZING_DATE", invoicePeriodEndDate);
						Long cfDurationRemaining = subscriptionServiceIngenico.getSubscriptionRemainingDurationElseDefault(subscription);
						log.debug("cfDurationRemaining {}", cfDurationRemaining);
						
						Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription, "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD");
						log.debug("cfValueRemaining {}", cfValueRemaining);

						// An existing stored remaining value is reused as the initial amount; only
						// when none is stored is the amount computed by the subscription service.
						if(cfValueRemaining == null) {
							subscriptionInitialAmount = subscriptionServiceIngenico.getSubscriptionInitialRemainingAmount(subscription);
							log.debug("subscriptionInitialAmount initial {}", subscriptionInitialAmount);
						} else {
							log.debug("subscription already Recognized");
							subscriptionInitialAmount = cfValueRemaining;
						}
					}
				}
			}

			// The initial amount is 0.0 unless the block above ran, so only first-time
			// subscriptions raise the new-order total, and only when no new-order event exists for
			// the bill-to.
			if(recognizeRevenueEvent == null) {
				currentRecognizeRevenue.addNewOrder(subscriptionInitialAmount);
			}
	
			// The remaining value is updated for every subscription line, starting from the stored
			// remaining value when one exists, else from the initial amount.
			Double storedRemaining = (Double) customFieldInstanceService.getCFValue(subscription, "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD");
			// For example, a stored remaining value of 1000, with 30 decommissioned and 120 billed
			// on this line, becomes 850; the subtraction uses only this line's deltas, not the
			// running totals.
			subscription.setCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD", (storedRemaining != null ? storedRemaining : subscriptionInitialAmount) - (decoAmount - decoBefore) - (billedAmount - billedBefore));
			subscriptionService.updateNoCheck(subscription);
		}

		// Totals are added after all lines, and setClosing must follow them because it recomputes
		// the closing from the record's amounts.
		currentRecognizeRevenue.addDecommissioned(decoAmount);
		currentRecognizeRevenue.addBilled(billedAmount);	
		currentRecognizeRevenue.setClosing();
		
		if(bCreateNew) {
			create(currentRecognizeRevenue);
		} else {
			update(currentRecognizeRevenue);
		}

		// Stamping both fields takes the invoice out of every query below, which require these
		// fields to be null; the period is stored as year and month of its end date.
		invoice.setCfValue(Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_BILLTO.toString(), billTo);
		invoice.setCfValue(Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_PERIOD.toString(), DateUtils.formatDateWithPattern( invoicePeriodEndDate, "yyyy-MM")); 
		invoiceService.updateNoCheck(invoice);

	}

	// eventChain format: period;date;billTo;amount
	public RecognizeRevenue createOrUpdateFromEvent(String eventChain) throws IngenicoBusinessException {
		log.debug("recognizeRevenueService createOrUpdate {}", eventChain);

		if(StringUtils.isBlank(eventChain)) {
			throw new IngenicoBusinessException("eventChain can't be empty");
		}

		String[] split = eventChain.split(";");
		if(split.length < 4) {
			throw new IngenicoBusinessException("eventChain wrong format(must be 4 fields) {}", eventChain);
		}
		try {
			String period = split[0];
			Date eventDate = DateUtils.stringToDate(split[1], DateUtils.DATE_PATTERN);
			String billTo = split[2];
			// The amount must parse as a double; a bad date or number raises an exception that the
			// catch below rethrows as a format error.
			Double amount = Double.parseDouble(split[3]);

			return createOrUpdateFromEvent(eventDate, billTo, amount);
		} catch(Exception e) {
			throw new IngenicoBusinessException("eventChain wrong format(must be 4 fields, period, date, billTo, Number) {}", eventChain);
		}
	}
	
	/**
	 * Records an outside new-order amount for the period that contains eventDate, creating the
	 * record if needed, and returns the record after saving it.
	 */
	public RecognizeRevenue createOrUpdateFromEvent(Date eventDate, String billTo, Double newOrderEvent) throws IngenicoBusinessException {
		log.debug("recognizeRevenue processRecognizeRevenueEvent");
		if(eventDate== null) {
			throw new InvalidParameterException("eventDate can't be null");
		}

		Date eventPeriodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(eventDate));
		
		RecognizeRevenue previousRecognizeRevenue = getPreviousRecognizeRevenueByBillToAndPeriod(billTo, eventPeriodEndDate);
		RecognizeRevenue currentRecognizeRevenue = getRecognizeRevenueByBillToAndPeriod(billTo, eventPeriodEndDate);
		
		if(currentRecognizeRevenue == null) {
			if(previousRecognizeRevenue==null) {
				log.debug("create recognizeRevenue on period {}", eventDate);
			} else {
				log.debug("create recognizeRevenue on period {} from preceeding revenue {}", eventDate, previousRecognizeRevenue);
			}
			// A new record carries the event amount as its fifth argument and the previous record
			// as its link, then gets its closing computed before create.
			currentRecognizeRevenue = new RecognizeRevenue(eventPeriodEndDate, billTo, previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing().doubleValue() : 0, 0.0, newOrderEvent, 0.0, 0.0, 0.0, previousRecognizeRevenue);
			currentRecognizeRevenue.setClosing();
			create(currentRecognizeRevenue);
		} else {
			log.debug("updating recognizeRevenue on period {}", eventDate);
			
			// On an existing record the invoice-driven new-order amount is cleared and the event
			// amount replaces, rather than adds to, any earlier event amount.
			currentRecognizeRevenue.setNewOrder(0.0);
			currentRecognizeRevenue.setNewOrderEvent(newOrderEvent);
			
			// Here the link is set even when the lookup found no previous record, so it can become
			// null.
			currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);
			currentRecognizeRevenue.setClosing();
			update(currentRecognizeRevenue);
		}
		
		return currentRecognizeRevenue;
	}

	/**
	 * The escaped colons keep the native query parser from reading the PostgreSQL ::json cast as a
	 * named parameter. Custom fields are read from the JSON column as the first entry's string
	 * value.
	 */
	private static final String FIND_BILLTOS_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED = 
			"SELECT distinct  (bba.cf_values\\:\\:json -> '" + Constantes.CF_BA.CF_BA_BILL_TO + "' -> 0 ->> 'string') \"billTo\" " + 
					"FROM billing_billing_account bba \n" + 
					" join billing_invoice_line bil on bba.id=bil.billing_account_id " + 
					"join billing_invoice bi on bil.invoice_id = bi.id " + 
					"WHERE 1=1 " + 
					"AND bi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'  " + 
					"AND bi.cf_values\\:\\:json -> '" + Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_BILLTO +"' -> 0 ->> 'string' is null  " + 
					"AND bi.cf_values\\:\\:json -> '"+ Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_PERIOD + "' -> 0 ->> 'string' is null  " +
					"AND bba.cf_values\\:\\:json -> '"+ Constantes.CF_BA.CF_BA_BILL_TO +  "' -> 0 ->> 'string' is not null " + 
					"AND bil.amount_without_tax > 0";

	/**
	 * Selects invoices marked SENT, not yet stamped by processRecognizeRevenue, whose billing
	 * account has a bill-to and which have at least one line with a positive amount.
	 */
	private static final String FIND_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED = 
			"SELECT distinct bi.id  " + 
					"FROM billing_billing_account bba \n" + 
					" join billing_invoice_line bil on bba.id=bil.billing_account_id " + 
					"join billing_invoice bi on bil.invoice_id = bi.id " + 
					"WHERE 1=1 " + 
					"AND bi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'  " + 
					"AND bi.cf_values\\:\\:json -> '" + Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_BILLTO +"' -> 0 ->> 'string' is null  " + 
					"AND bi.cf_values\\:\\:json -> '"+ Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_PERIOD + "' -> 0 ->> 'string' is null  " + 
					"AND bba.cf_values\\:\\:json -> '"+ Constantes.CF_BA.CF_BA_BILL_TO +  "' -> 0 ->> 'string' is not null " + 
					"AND bil.amount_without_tax > 0";


	/**
	 * Same conditions as the query above but limited to one bill-to, with the custom field codes
	 * written out literally and results ordered by invoice id.
	 */
	private static final String FIND_INVOICES_BY_BILLTO_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED = 
			"SELECT distinct  bi.id  " + 
					"FROM billing_billing_account bba " + 
					" join billing_invoice_line bil on bba.id=bil.billing_account_id " + 
					"join billing_invoice bi on bil.invoice_id = bi.id " + 
					"WHERE 1=1 " + 
					"AND bi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'  " + 
					"AND bi.cf_values\\:\\:json -> 'CF_INV_RECOGNIZE_REVENUE_BILLTO' -> 0 ->> 'string' is null  " + 
					"AND bi.cf_values\\:\\:json -> 'CF_INV_RECOGNIZE_REVENUE_PERIOD' -> 0 ->> 'string' is null  " + 
					"AND bba.cf_values\\:\\:json -> 'CF_BA_BILL_TO' -> 0 ->> 'string' " + 
					"= :billTo " + 
					"AND bil.amount_without_tax > 0 ORDER BY bi.id ";

	public List<Long> findInvoiceStatusSentAndNotRecognized() {
		try {
			List<BigInteger> invoiceIdList = getEntityManager().createNativeQuery(FIND_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED).getResultList(); 	
			// The ids come back as BigInteger, so they are converted to long and then sorted
			// ascending, since this query has no ORDER BY.
			return invoiceIdList.stream().map(BigInteger::longValue).sorted().collect(Collectors.toList());
		} catch (NoResultException ex) {
			return Collections.emptyList();
		}
	}

	public List<Long> findInvoicesByBillToWithStatusSentAndNotRecognized(String billTo) {
		try {
			List<BigInteger> invoiceIdList = getEntityManager().createNativeQuery(FIND_INVOICES_BY_BILLTO_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED)
					.setParameter("billTo", billTo)
					.getResultList(); 	
			// The ordering here comes from the ORDER BY in the query itself.
			return invoiceIdList.stream().map(BigInteger::longValue).collect(Collectors.toList());
		} catch (NoResultException ex) {
			return Collections.emptyList();
		}
	}

	/**
	 * Re-chains one record onto a chosen predecessor: a null or unknown previous id gives an
	 * opening of 0 and clears the link, while a missing current record raises an exception.
	 */
	public RecognizeRevenue alignRecognizeRevenue(Long currentRecognizeRevenueId, Long previousRecognizeRevenueId) throws IngenicoBusinessException {
		log.debug("recognizeRevenue alignRecognizeRevenue recognizeRevenueId {} previousRecognizeRevenueId {}", currentRecognizeRevenueId, previousRecognizeRevenueId);
		RecognizeRevenue previousRecognizeRevenue = previousRecognizeRevenueId != null ? findById(previousRecognizeRevenueId) : null;
		RecognizeRevenue currentRecognizeRevenue = currentRecognizeRevenueId != null ? findById(currentRecognizeRevenueId) : null;
		
		if(currentRecognizeRevenue == null) {
			String message = "recognizeRevenue not found " + currentRecognizeRevenueId;
			log.error(message);
			throw new IngenicoBusinessException(message);
		}

		RecognizeRevenueEvent recognizeRevenueEvent = recognizeRevenueEventService.getLastEventByBillTo("newOrder", currentRecognizeRevenue.getBillTo());
		
		// update opening 
		log.debug("update recognizeRevenue {}", currentRecognizeRevenue);
		
		currentRecognizeRevenue.setOpening(previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing().doubleValue() : 0);
		// When a new-order event exists for the bill-to, new orders come from events, so the
		// invoice-driven new-order amount is cleared before the closing is recomputed.
		if(recognizeRevenueEvent != null) {
			currentRecognizeRevenue.setNewOrder(0.0);
		}
		currentRecognizeRevenue.setClosing();
		
		currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);
		updateNoCheck(currentRecognizeRevenue);
		
		log.debug("updated recognizeRevenue {}", currentRecognizeRevenue);

		return currentRecognizeRevenue;
	}
}

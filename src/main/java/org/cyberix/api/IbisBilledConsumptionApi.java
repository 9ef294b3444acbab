/*
 * Builds, for one subscription and a requested period, a status plus one entry per invoice of its
 * billing account whose rated-transaction period overlaps that period. The public method validates
 * input and resolves the subscription, user account and billing account. It then loads the
 * invoices and hands them to prepareResponse, which calls searchRatedTransactions once per
 * invoice. Each invoice's aggregated dates, quantity and paid state come from native queries on
 * the invoice service's entity manager. Invoices that fail or do not overlap are dropped. Data
 * errors come back as status objects rather than exceptions.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionResponseDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionStatusEnum;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * Ibis site related API.
 *
 */
@Stateless
public class IbisBilledConsumptionApi extends BaseApi {

	/**
	 * Keeps invoices that have a number, whose type code is not 'ECH', and that belong to the
	 * billing account.
	 */
	private static final String SELECT_INVOICES_BY_BA_ID = "select inv from Invoice inv where inv.invoiceNumber is not null and inv.invoiceType.code <> 'ECH' and inv.billingAccount.id = :id";
	/**
	 * Aggregates, for one invoice, the earliest start, latest end and total quantity of rated
	 * transactions whose code is flagged for simulated quantity. Grouping by invoice_id gives one
	 * row, or none when no such transaction exists; getSingleResult turns the empty case into
	 * NoResultException.
	 */
	private static final String SELECT_FROM_RT_TABLES = "select min(start_date) as min_start_date, max(end_date) as max_end_date, sum(quantity) as sum_quantity from billing_rated_transaction_other where code in (select rt_code  from ct_simulated_charges  where simulation_quantity is true) and invoice_id = :invoice_id  group by invoice_id";
	/**
	 * Counts the invoice's account operations whose matching status is 'L' in any letter case and
	 * whose unmatched amount is zero.
	 */
	private static final String SQL_CHECK_IF_INVOICE_IS_PAID = "select count(id) from ar_account_operation where upper(matching_status) = 'L' and un_matching_amount = 0 and invoice_id = :invoice_id";

	@Inject
	private InvoiceService invoiceService;
	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * Search by subscription and period for rated transactions per invoice.
	 * a given start date lower than the subscription date is replaced by the subscription date.
	 *
	 * @param dto Posted data.
	 * @return List of rated transactions with invoice details.
	 */
	public BilledConsumptionActionStatus findInvoicesBySubscriptionAndPeriod(BilledConsumptionDto dto) {

		String subscriptionCode = dto.getSubscriptionCode();
		String startDate = dto.getStartDate();
		String endDate = dto.getEndDate();

		// All three fields are required; a blank one throws, unlike the data problems below, which
		// return a status.
		if (StringUtils.isBlank(subscriptionCode) || StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)) {
			log.error("Missing parameters from [subscriptionCode, startDate, endDate]");
			throw new BusinessApiException("Missing parameters from [subscriptionCode, startDate, endDate]");
		}

		final Subscription subscription = subscriptionService.findByCode(subscriptionCode);
		if (subscription == null) {
			log.error("No subscription of code {} found", subscriptionCode);
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No subscription of code " + subscriptionCode + " found");
		}

		Date parsedStartDate = DateUtils.parseDate(startDate);
		Date parsedEndDate = DateUtils.parseDate(endDate);

		// These two null checks guard the chained getBillingAccount().getId() call further down.
		if (subscription.getUserAccount() == null) {
			log.error("No user account in this subscription {}", subscription.getCode());
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No user account in this subscription " + subscription.getCode());
		}

		if (subscription.getUserAccount().getBillingAccount() == null) {
			log.error("No billing account in this subscription {}", subscription.getCode());
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No billing account in this subscription " + subscription.getCode());
		}

		// The status starts as SUCCESS. It may become ERR_DATE and is replaced again if no data is
		// found.
		BilledConsumptionActionStatus actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.SUCCESS, "");

		// A start date before the subscription date is moved up to it. The status becomes ERR_DATE
		// but processing continues, so the caller can receive data under a warning status. The end
		// date is not checked.
		if (parsedStartDate.compareTo(subscription.getSubscriptionDate()) < 0) {

			String date = DateUtils.formatAsDate(subscription.getSubscriptionDate());
			log.warn("a given date {} is lower than the subscription date {} ", startDate, date);

			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATE, "a given date " + startDate + " is lower than the subscription date " + date);

			parsedStartDate = subscription.getSubscriptionDate();
		}

		// Invoices are selected by billing account, so invoices of any subscription on that
		// account are included; the subscription code is only copied into the results.
		Long baId = subscription.getUserAccount().getBillingAccount().getId();
		EntityManager em = invoiceService.getEntityManager();

		TypedQuery<Invoice> query = em.createQuery(SELECT_INVOICES_BY_BA_ID, Invoice.class);
		List<Invoice> invoices = query.setParameter("id", baId).getResultList();

		if (invoices == null || invoices.isEmpty()) {
			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
			log.error("No invoices for this subscription id {}", subscription.getId());
			return actionStatus;
		}

		List<BilledConsumptionResponseDto> dtoList = prepareResponse(invoices, subscriptionCode, parsedStartDate, parsedEndDate);
		// The data is attached to whichever status is current, SUCCESS or ERR_DATE.
		actionStatus.setData(dtoList);

		// When every invoice was dropped, a fresh NO_DATA status without data replaces the current
		// one, which also discards an ERR_DATE status.
		if(dtoList.isEmpty()) {
			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
			log.error("No rated transaction for all invoices for this subscription code {}", subscriptionCode);
		}

		return actionStatus;
	}

	/**
	 * @param invoices - Invoices to prepare their responses.
	 * @param subscriptionCode - The subscription code.
	 * @param parsedStartDate - The given start date.
	 * @param parsedEndDate - The given end date.
	 * @return A list of invoice details.
	 */
	private List<BilledConsumptionResponseDto> prepareResponse(List<Invoice> invoices, String subscriptionCode, Date parsedStartDate, Date parsedEndDate) {
		// Each invoice runs its own queries in turn on the calling thread; invoices that fail, have no
		// rated transactions or lie outside the period map to null and are dropped.
		List<BilledConsumptionResponseDto> resultList = invoices.stream()
				.map(invoice -> searchRatedTransactions(subscriptionCode, parsedStartDate, parsedEndDate, invoice))
				.filter(Objects::nonNull).collect(Collectors.toList());

		// A size mismatch means at least one invoice was dropped as null.
		if (resultList.size() != invoices.size()) {
			log.warn("No rated transaction for all invoices of the subscription code : {} ", subscriptionCode);
		}

		return resultList;
	}

	/**
	 * Returns the invoice's entry, or null when its rated transactions are missing, fall outside
	 * the period, or any step fails.
	 */
	private BilledConsumptionResponseDto searchRatedTransactions(String subscriptionCode, Date parsedStartDate, Date parsedEndDate, Invoice inv) {

		try {
			EntityManager entityManager = invoiceService.getEntityManager();
			Object[] result = (Object[]) entityManager.createNativeQuery(SELECT_FROM_RT_TABLES).setParameter("invoice_id", inv.getId()).getSingleResult();

			// The casts follow the types the native query returns; a mismatch is caught by the
			// generic handler below, and the invoice is dropped.
			Date minDate = (Date) result[0];
			Date maxDate = (Date) result[1];
			BigDecimal quantity = (BigDecimal) result[2];

			// invoice period does not overlap the requested period
			if (parsedStartDate.compareTo(maxDate) > 0 || parsedEndDate.compareTo(minDate) < 0) {
				// The comparisons are strict, so periods that only touch at one end still count as
				// overlapping and are kept.
				return null;
			}

			// A non-zero count of fully matched operations marks the invoice PAID; zero marks it
			// UNPAID.
			BigInteger count = (BigInteger) entityManager.createNativeQuery(SQL_CHECK_IF_INVOICE_IS_PAID).setParameter("invoice_id", inv.getId()).getSingleResult();
			String status = count.intValue() > 0 ? "PAID" : "UNPAID";

			return new BilledConsumptionResponseDto(subscriptionCode, inv, minDate, maxDate, quantity, status);

		} catch (NoResultException e) {

			// Reached when the aggregate query returns no row for this invoice.
			log.warn("No rated transaction for invoice id : {}, with invoice number : {}", inv.getId(), inv.getInvoiceNumber());
			return null;

		} catch (Exception e) {

			// Any other failure is logged and swallowed, so one bad invoice is dropped without
			// failing the whole request.
			log.error("Unable to create response for invoice id : {}, with invoice number : {}", inv.getId(), inv.getInvoiceNumber());
			log.error("Caused by {}", e.getMessage());
			log.debug(e.getMessage(), e);
			return null;
		}
	}
}

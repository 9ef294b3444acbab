/*
 * Builds one revenue-recognition entry per invoice as an iterator-driven batch job: the parent job
 * takes invoice ids from the recognize revenue service and calls createRecognizeRevenue for each
 * one. Each entry carries an opening rolled forward from the billing account's previous entry,
 * plus billed, decommissioned and new-order amounts summed over the invoice's rated transactions.
 * While summing, it lowers each subscription's remaining-opening custom field and stamps its first
 * recognizing date, which limits when its new order is counted.
 */
package org.cyberix.admin.job.recognizerevenue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class RecognizeRevenueJobBean extends IteratorBasedJobBean<Long> {

	private static final long serialVersionUID = -1117556720357725854L;

	private static final String CF_SUB_INITIAL_QUANTITY = "CF_SUB_INITIAL_QUANTITY";

	/**
	 * Read from the nbRuns job parameter or custom field, default 1; -1 means one per available
	 * processor.
	 */
	private Long nbRuns;

	@Inject
	private InvoiceService invoiceService;

	@Inject
	private RecognizeRevenueService recognizeRevenueService;

	@Inject
	private TerminalService terminalService;

	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * Subscription custom fields: the recognized flag is only read and logged, the remaining
	 * opening is lowered per rated transaction, and the first recognizing date is set when a new
	 * order is counted.
	 */
	private static final String CF_SUB_IS_ALREADY_RECOGNIZED = "CF_SUB_IS_ALREADY_RECOGNIZED";
	private static final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
	private static final String CF_SUB_FIRST_RECOGNIZING_DATE = "CF_SUB_FIRST_RECOGNIZING_DATE";

	/**
	 * Runs outside any transaction; per-item transactions are requested through
	 * isProcessItemInNewTx.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createRecognizeRevenue,
				null, null);
	}

	private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}

		return recognizeRevenueService.initJobAndGetDataToProcess();
	}

	private void createRecognizeRevenue(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
		try {
			// Get the invoice
			Invoice invoice = invoiceService.findById(invoiceId, List.of("subscription"));

			if (null == invoice) {
				throw new IngenicoBusinessException("The invoice with id {} is not found", invoiceId.toString());
			}

			log.info("invoiceId : {}", invoiceId);

			BigDecimal amountToRecognize = new BigDecimal(0);

			// amountToRecognize
			invoice.getInvoiceLines().forEach(il -> amountToRecognize.add(il.getAmountWithoutTax()));

			// Get the list of invoice lines
			List<InvoiceLine> invoiceLines = invoice.getInvoiceLines();

			// Null when the billing account has no earlier entry, so the opening starts at zero;
			// otherwise the new entry links back to it.
			RecognizeRevenue lastRecognizeRevenue = recognizeRevenueService.getLastRecognizeRevenueByBillingAccount(invoice.getBillingAccount());
			log.info("log 1");
			
			double newOrder = 0;
			// Previous closing balance: opening + new order - billed - decommissioned, e.g. 100 +
			// 50 - 30 - 10 = 110.
			double opening = lastRecognizeRevenue == null ? 0
					: lastRecognizeRevenue.getOpening().doubleValue() + lastRecognizeRevenue.getNewOrder().doubleValue()
							- lastRecognizeRevenue.getBilled().doubleValue()
							- lastRecognizeRevenue.getDecommissioned().doubleValue();
			double billedAmount = 0;
			double deco = 0;
			// Defaults to now; each rated transaction that passes the remaining-opening check
			// overwrites it, so the entry is dated with the last such transaction's start.
			Date startDate = new Date();
			log.info("log 2");
			// loop on each invoice line
			for (InvoiceLine invoiceLine : invoiceLines) {
				log.info("log 3");

				// loop on each rated transaction
				for (RatedTransaction ratedTransaction : invoiceLine.getRatedTransactions()) {
					log.info("log 4");
					Subscription subscription = ratedTransaction.getSubscription();

					Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription,
							CF_SUB_REMAINING_OPENING_OF_THE_PERIOD);

					// Subscriptions whose remaining opening is used up add nothing to any total
					// and leave startDate unchanged.
					if (cfValueRemaining <= 0)
						continue;

					log.info("log 5");
					log.info("susbcription {}", subscription);

					// Only the first service instance is read; without a PRICE attribute the unit
					// amount is 0, which zeroes both the decommissioned and new-order amounts.
					ServiceInstance serviceInstance = subscription.getServiceInstances().get(0);

					log.info("log 6");
					final String attributeCode = "PRICE";

					Optional<AttributeInstance> attributeInstance = serviceInstance.getAttributeInstances().stream()
							.filter(qt -> qt.getAttribute().getCode().equals(attributeCode)).findFirst();
					log.info("log 7");

					Double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0;

					log.info("log 8");

					startDate = ratedTransaction.getStartDate();
					log.info("log 9");

					// Count of terminals decommissioned between the transaction's start and end
					// times the unit price, e.g. 3 × 2.5 = 7.5.
					double decoAmount = terminalService.getDecommissionedTerminalsNumber(subscription,
							ratedTransaction.getStartDate(), ratedTransaction.getEndDate()) * unitAmount;

					deco += decoAmount;

					log.info("log 10");
					billedAmount += ratedTransaction.getAmountWithoutTax().doubleValue();
					
					log.info("log 11");
					// Consumes both amounts, e.g. 500 - 7.5 - 80 = 412.5; at 0 or below, the check
					// above skips this subscription.
					customFieldInstanceService.setCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD,
							cfValueRemaining - decoAmount - ratedTransaction.getAmountWithoutTax().doubleValue());

					Boolean recognized = (Boolean) customFieldInstanceService.getCFValue(subscription, CF_SUB_IS_ALREADY_RECOGNIZED);
					log.info("log 12");
					
					log.info("recognized {}", recognized);

					Date firstRecognizingDateForSubscription = (Date) customFieldInstanceService.getCFValue(subscription,
							CF_SUB_FIRST_RECOGNIZING_DATE);
					log.info("log 12");
					log.info("startDate : {}", startDate);
					log.info("startDate.getTime() : {}", startDate.getTime());
					log.info("startDate formatted : {}", DateUtils.formatDateWithPattern(startDate, DateUtils.DATE_TIME_PATTERN));
					if (null != firstRecognizingDateForSubscription) {
						log.info("firstRecognizingDateForSubscription : {}", firstRecognizingDateForSubscription);
						log.info("firstRecognizingDateForSubscription.getTime() : {}", firstRecognizingDateForSubscription.getTime());
						log.info("firstRecognizingDateForSubscription formatted : {}", DateUtils.formatDateWithPattern(firstRecognizingDateForSubscription, DateUtils.DATE_TIME_PATTERN));
					}
					// Dates are compared as formatted strings, so they match at DATE_TIME_PATTERN
					// precision, not to the millisecond.
					String formattedStartDate = DateUtils.formatDateWithPattern(startDate, DateUtils.DATE_TIME_PATTERN);
					// A subscription is only recognized once, on its first recognizing date
					if(null != firstRecognizingDateForSubscription && !DateUtils.formatDateWithPattern(firstRecognizingDateForSubscription, DateUtils.DATE_TIME_PATTERN).equals(formattedStartDate)) continue;

					// Initial quantity × unit price × 36, e.g. 10 × 2.5 × 36 = 900.
					newOrder += (double) subscription.getCfValues().getValue(CF_SUB_INITIAL_QUANTITY) * unitAmount
							* 36;

					log.info("log 14");

					// Sets the first recognizing date, then persists the subscription with its
					// custom field changes.
					customFieldInstanceService.setCFValue(subscription, CF_SUB_FIRST_RECOGNIZING_DATE, startDate);

					subscriptionService.update(subscription);
					log.info("log 15");
				}
			}

			recognizeRevenueService.create(new RecognizeRevenue(startDate, invoice.getBillingAccount(), round(newOrder),
					round(deco), invoice, round(billedAmount), round(opening), lastRecognizeRevenue));
			log.info("log 16");

		} catch (Exception e) {
			Log.error(e.getMessage());
			// Rethrown so that the invoice's own transaction rolls back; the job counts it as one
			// error and reports its message.
			throw new BusinessException(e.getMessage(), e);
		}

	}

	/**
	 * Scales by 100 and rounds with Math.round, halves going up: 3.14159 gives 314.159, 314, 3.14;
	 * 0.125 gives 12.5, 13, 0.13.
	 */
	private Double round(Double doubleToRound) {
		return (double) Math.round(doubleToRound * 100) / 100;
	}

	/**
	 * Each invoice is handled in a new transaction of its own.
	 */
	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}

}

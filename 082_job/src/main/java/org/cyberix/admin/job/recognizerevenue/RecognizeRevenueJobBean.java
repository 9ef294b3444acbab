/*
 * Creates one revenue recognition record per invoice id supplied by the revenue recognition
 * service, carrying forward the balance left by the billing account's previous record. For each
 * invoice it totals the decommissioned and new-order amounts from lines whose subscription still
 * has a positive remaining opening, and updates that subscription's custom fields. It then saves
 * the record with amounts rounded to cents. initJobAndGetDataToProcess runs first to read
 * parameters and fetch the ids, then createRecognizeRevenue runs once per id. Any failure is
 * rethrown so the invoice's work is not partly saved.
 */
package org.cyberix.admin.job.recognizerevenue;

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
import org.cyberix.dto.Constantes;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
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
	 * Do not execute this method in a transaction, not do not create one either
	 * @param jobExecutionResult
	 * @param jobInstance
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
                this::createRecognizeRevenue, null, null, null);
	}

	/**
	 * Initialize job parameters and recover data to process
	 *
	 * @param jobExecutionResult JobExecutionResult to store execution info
	 * @return List of data to process
	 */
	private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
		// A value of -1 means one run per available processor.
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}
		return recognizeRevenueService.initJobAndGetDataToProcess();
	}


	/**
	 * Create the revenue recognition record for the invoice id
	 *
	 * @param invoiceId         invoice id
	 * @param jobExecutionResult JobExecutionResult to store execution info
	 */
	private  void createRecognizeRevenue(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
		try {
			
			Invoice invoice=(Invoice)invoiceService.findById(invoiceId,List.of("subscription"));
			// A missing invoice becomes an exception, which the catch below rethrows like any
			// other failure.
			if(null == invoice)
				throw new IngenicoBusinessException("The invoice with id {} is not found", invoiceId.toString());
			
			log.info("invoiceId : {}", invoiceId);
			String billTo=	(String)customFieldInstanceService.getCFValue(invoice.getBillingAccount(),Constantes.CF_BA.CF_BA_BILL_TO.toString());
			// This period start is both the new record's date and the first-recognizing date
			// stamped on subscriptions met for the first time.
			Date invoicePeriodDate=DateUtils.getStartDateOfPeriod(invoice.getInvoiceDate());

			log.debug("invoicePeriodDate : {}", invoicePeriodDate);
			
			RecognizeRevenue lastRecognizeRevenue = recognizeRevenueService.getLastRecognizeRevenueByBillingAccount(invoice.getBillingAccount());
			double newOrderAmount=0;
			// Opening is what the previous record left over: opening plus new order minus billed
			// minus decommissioned, for example 1000 + 500 - 200 - 50 = 1250; with no previous
			// record it is 0.
			double openingAmount=lastRecognizeRevenue==null?
					0:(lastRecognizeRevenue.getOpening().doubleValue()+lastRecognizeRevenue.getNewOrder().doubleValue())
						-lastRecognizeRevenue.getBilled().doubleValue()-lastRecognizeRevenue.getDecommissioned().doubleValue();
		    // Billed covers the whole invoice amount without tax, not only the lines that pass the
		    // filter below.
		    double billedAmount=invoice.getAmountWithoutTax().doubleValue();
			double decoAmount=0;

			for(InvoiceLine invoiceLine:invoice.getInvoiceLines()) {

				Subscription subscription = invoiceLine.getSubscription();
				log.debug("subscription {}", subscription);
				Double cfValueRemaining=(Double)customFieldInstanceService.getCFValue(subscription,"CF_SUB_REMAINING_OPENING_OF_THE_PERIOD");
				// A line is skipped when its subscription has no remaining opening, or one that is
				// zero or negative, so it adds nothing to the decommissioned or new-order totals.
				if(null != cfValueRemaining && !(cfValueRemaining <= 0)) {
					log.debug("subscription {} CF_SUB_REMAINING_OPENING_OF_THE_PERIOD {}", subscription.getId(), cfValueRemaining);
					Double unitAmount=invoiceLine.getUnitPrice().doubleValue();
					// The decommissioned amount is the number of terminals decommissioned within
					// the line's validity range times the unit price, for example 3 × 10 = 30.
					double lineDecoAmount=terminalService.getDecommissionedTerminalsNumber(
							subscription, invoiceLine.getValidity().getFrom(), invoiceLine.getValidity().getTo())*unitAmount;
					decoAmount+=lineDecoAmount;
					
					Date firstRecognizingDateForSubscription = (Date) customFieldInstanceService
							.getCFValue(subscription, "CF_SUB_FIRST_RECOGNIZING_DATE");
					log.debug("subscription {} CF_SUB_FIRST_RECOGNIZING_DATE {}", subscription.getId(), firstRecognizingDateForSubscription);
					
					// Only a subscription without a first-recognizing date adds a new order;
					// setting that date below keeps later invoices from counting it again.
					if (null == firstRecognizingDateForSubscription) {
						Long remainingDuration = (Long) customFieldInstanceService.getCFValue(subscription, "CF_REMAINING_DURATION");
						// A missing or zero remaining duration falls back to 36.
						remainingDuration = (remainingDuration == null || remainingDuration.equals(0L)) ? 36L : remainingDuration;
						log.debug("subscription {} CF_REMAINING_DURATION {}", subscription.getId(), remainingDuration);
						
						ServiceInstance serviceInstance=	invoiceLine.getServiceInstance();
						Long initalQty=(Long)serviceInstance.getCfValues().getValue("CF_SI_INITIAL_QUANTITY");
						// New order is the initial quantity times the unit price times the
						// remaining duration, for example 10 × 10 × 36 = 3600.
						newOrderAmount+=Double.valueOf(initalQty)*unitAmount*remainingDuration;
						customFieldInstanceService.setCFValue(subscription, "CF_SUB_FIRST_RECOGNIZING_DATE", invoicePeriodDate);
					}
					// This subtracts this line's decommissioned amount and this line's amount
					// without tax. For example, 5000 - 30 - 150 =
					// 4820.
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD",
							cfValueRemaining-lineDecoAmount-invoiceLine.getAmountWithoutTax().doubleValue());
					// One update saves both custom field changes made to the subscription above.
					subscriptionService.updateNoCheck(subscription);
				}
			}

			RecognizeRevenue	recognizeRevenue	=new RecognizeRevenue(invoicePeriodDate, 
					invoice.getBillingAccount(),
					round(newOrderAmount),
					round(decoAmount),
					invoice,
					round(billedAmount),
					round(openingAmount),
					lastRecognizeRevenue,
					billTo);
			log.info("recognizeRevenue {}", recognizeRevenue);
			recognizeRevenueService.create(recognizeRevenue);
		} catch (Exception e) {
			Log.error(e.getMessage());
			// Rethrown so that the invoice's own transaction rolls back; the job counts it as one
			// error and reports its message.
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Rounds half up to two decimals: for example, 3.14159 becomes 314.159, rounds to 314, and
	 * gives 3.14.
	 */
	private Double round(Double doubleToRound) {
		return Math.round(doubleToRound * 100.0) / 100.0;
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}
}

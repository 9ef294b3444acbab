/*
 * Builds one revenue-recognition record per invoice. The base job class gets the invoice ids from
 * recognizeRevenueService, then calls createRecognizeRevenue for each id, each in its own
 * transaction. For each invoice the code walks the rated transactions of every invoice line and
 * adds up three amounts: billed, decommissioned, and new order. While doing so it updates the
 * remaining-opening and first-recognizing-date custom fields of each subscription. The opening
 * amount is carried over from the billing account's last record, so each new record chains onto
 * the one before it.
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
	private Long nbRuns;

	@Inject
    private InvoiceService invoiceService;
	
	@Inject
    private RecognizeRevenueService recognizeRevenueService;
	
	@Inject
    private TerminalService terminalService;
	
	@Inject
    private SubscriptionService subscriptionService;

	private static final String CF_SUB_IS_ALREADY_RECOGNIZED = "CF_SUB_IS_ALREADY_RECOGNIZED";
	private static final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
	private static final String CF_SUB_FIRST_RECOGNIZING_DATE = "CF_SUB_FIRST_RECOGNIZING_DATE";

    /**
     * @param jobInstance the current job
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // Hands the base class the init function, which supplies the invoice ids, and the
        // per-invoice function.
        super.execute(jobExecutionResult, jobInstance, this :: initJobAndGetDataToProcess, this :: createRecognizeRevenue, null, null);
    }

    /**
     * Each invoice gets its own transaction, so a failure rolls back only that invoice's record
     * and subscription updates.
     */
    protected boolean isProcessItemInNewTx() {
        return true;
    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // Defaults to 1 when the parameter is not set; -1 is replaced by the processor count, for
        // example 8 on an eight-core machine.
        nbRuns =  (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        if (nbRuns.longValue() == -1L) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        return  recognizeRevenueService.initJobAndGetDataToProcess();
    }

    /**
     * Handles one invoice. Any exception rolls back the invoice's transaction and is counted as one
     * error item, so it does not stop the job.
     */
    private void createRecognizeRevenue(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
        try {
            Invoice invoice = (Invoice) invoiceService.findById(invoiceId, List.of("subscription"));
            if (null == invoice) {
                // A missing invoice is reported as an error item.
                throw new IngenicoBusinessException("The invoice with id {} is not found", new String[] { invoiceId.toString() });
            }
            log.info("invoiceId : {}", invoiceId);
            BigDecimal amountToRecognize = new BigDecimal(0);
            invoice.getInvoiceLines().forEach(il -> amountToRecognize.add(il.getAmountWithoutTax()));
            RecognizeRevenue recognizeRevenue;
            List<InvoiceLine> invoiceLines = invoice.getInvoiceLines();
            RecognizeRevenue lastRecognizeRevenue =  recognizeRevenueService.getLastRecognizeRevenueByBillingAccount(invoice.getBillingAccount());
            double newOrder = 0d;
            // The closing balance of the previous record becomes this opening, for example 100 +
            // 50 - 30 - 20 = 100; it is 0 when the billing account has no earlier record.
            double opening = (lastRecognizeRevenue == null ? 0 : (lastRecognizeRevenue.getOpening() + lastRecognizeRevenue.getNewOrder()-lastRecognizeRevenue.getBilled()-lastRecognizeRevenue.getDecommissioned()));
            double billedAmount = 0;
            double deco = 0d;
            // Stays "now" if every rated transaction is skipped; otherwise it ends as the start
            // date of the last rated transaction processed.
            Date startDate = new Date();
            
            for (InvoiceLine invoiceLine : invoiceLines) {
            	for (RatedTransaction ratedTransaction : invoiceLine.getRatedTransactions()) {
            		Subscription subscription = ratedTransaction.getSubscription();
            		Double cfValueRemaining =  (Double)customFieldInstanceService.getCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD);
					// A subscription whose remaining opening is zero or below adds nothing to
					// deco, billed or new order.
					if (cfValueRemaining <= 0) {
						  continue;
						}
					log.info("susbcription {}", subscription);
					
					// calculate deco wor period
    				ServiceInstance serviceInstance = subscription.getServiceInstances().get(0);
    				String attributeCode = "PRICE";
    				Optional<AttributeInstance> attributeInstance = serviceInstance.getAttributeInstances().stream()
    							.filter(qt -> qt.getAttribute().getCode().equals(attributeCode))
    							.findFirst();
    				// A missing PRICE attribute gives a unit price of 0, which makes both deco and
    				// new order 0 for this transaction.
    				Double unitAmount = attributeInstance.isPresent()? attributeInstance.get().getDoubleValue() : 0;
    				
					startDate = ratedTransaction.getStartDate();
					// The number of terminals decommissioned within the transaction's period times
					// the unit price, for example 3 × 12.5 = 37.5.
					double decoAmount = terminalService.getDecommissionedTerminalsNumber(subscription, ratedTransaction.getStartDate(), ratedTransaction.getEndDate()) * unitAmount;
					deco += decoAmount;
					billedAmount += ratedTransaction.getAmountWithoutTax().doubleValue();
					// The remaining balance is reduced by both amounts, for example 500 - 37.5 -
					// 40 = 422.5. Once it drops to zero or below, later transactions of this
					// subscription are skipped.
					customFieldInstanceService.setCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD, cfValueRemaining - decoAmount - ratedTransaction.getAmountWithoutTax().doubleValue());
					
					// Gérer period : date de premiere reconnaissance ( checker date start avec date reconnaissance)
            		Boolean recognized = (Boolean) customFieldInstanceService.getCFValue(subscription, CF_SUB_IS_ALREADY_RECOGNIZED); 
					log.info("recognized {}", recognized);
					
					
            		Date firstRecognizingDateForSubscription = (Date) customFieldInstanceService.getCFValue(subscription, CF_SUB_FIRST_RECOGNIZING_DATE);
            		log.info("startDate : {}", startDate);
            		String formattedStartDate = DateUtils.formatDateWithPattern(startDate, DateUtils.DATE_TIME_PATTERN);
            		// Both dates are compared as strings formatted with DATE_TIME_PATTERN. New
            		// order is therefore counted when no first date is stored yet, and again for
            		// any transaction whose start formats to that same stored date.
            		if(null == firstRecognizingDateForSubscription || DateUtils.formatDateWithPattern(firstRecognizingDateForSubscription, DateUtils.DATE_TIME_PATTERN).equals(formattedStartDate)) {
	            		// calculate it
	            		newOrder += ((Double)subscription.getCfValues().getValue(CF_SUB_INITIAL_QUANTITY)) * unitAmount * 36;
	            		customFieldInstanceService.setCFValue(subscription, CF_SUB_FIRST_RECOGNIZING_DATE, startDate);
	            		// Persists the first recognizing date, so later runs see it and compare
	            		// against it.
	            		subscriptionService.update(subscription);
            		}
               	}
        	}

            // Every amount is rounded to two decimals, and the record is linked to the previous
            // record and to the invoice.
            recognizeRevenue = new RecognizeRevenue(startDate, invoice.getBillingAccount(), round(newOrder), round(deco), invoice, round(billedAmount), round(opening), lastRecognizeRevenue);
            recognizeRevenueService.create(recognizeRevenue);
        }
        catch (Exception e) {
            Log.error(e.getMessage());
        	// Rethrown so that the invoice's own transaction rolls back; the job counts the failed
        	// invoice as one error and puts its message into the job report.
        	throw new BusinessException(e.getMessage(), e);
        }
    }
    /**
     * Round with 2 decimal precision
     * @param  doubleToRound
     * @return
     */
    private Double round (Double doubleToRound) {
        // Scales by 100, rounds half up, then scales back, for example 12.345 → 1234.5 → 1235 →
        // 12.35. Binary double error can change this, for example 1.005 gives 1.0.
        return Math.round(doubleToRound * 100d) / 100d;
    }
    
}

/*
 * Builds an aggregated payload for each invoice id that the biztalk service supplies, and stores
 * that payload on the invoice. The bean hands the base class two callbacks: one prepares the job
 * and returns the ids, and the other handles a single id. A failure on one invoice is counted and
 * reported without stopping the others.
 */
package org.cyberix.admin.job.aggregation;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.exportorder.ExportOrderService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;

@Stateless
public class AggregationPayloadJobBean extends IteratorBasedJobBean<Long> {
	private static final long serialVersionUID = -1117556720357725853L;

	private Long nbRuns;

	@Inject
	private ExportOrderService exportOrderService;

	@Inject
	private InvoiceService invoiceService;


    @Inject
    private BiztalkService biztalkService;

    @Inject
    private InvoiceServiceIngenico invoiceServiceIngenico;

	/**
	 * NEVER makes the container reject a call made inside a caller's transaction and run the
	 * method with no transaction of its own.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		// Only the init and per-item callbacks are supplied; the other three callback slots are
		// passed as null.
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
				this::createOrUpdateBiztalkPayload, null,
				null, null);
	}

	private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		// The value comes from the nbRuns parameter or custom field and defaults to 1 when absent;
		// it is read as a Number, so an Integer or a Long value is accepted.
		nbRuns = ((Number) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", Long.valueOf(1))).longValue();
		// -1 stands for one run per available processor, so on an 8-processor host nbRuns becomes
		// 8.
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}

		return biztalkService.initJobAndGetDataToProcess();
	}

	private void createOrUpdateBiztalkPayload(Long invoiceId,
			JobExecutionResultImpl jobExecutionResult) {
		// Any exception for this id is caught and counted as one item in error, with its message
		// added to the report, so the remaining ids still run.
		try {

			Invoice invoice = invoiceService.findById(invoiceId, Arrays.asList("subscription","tradingCountry"));

			String exportJson = biztalkService.createBiztalkPayloadAggreged(invoice);
			log.info("Generating and storing exportJSON for invoice : {}", invoiceId);

			invoiceServiceIngenico.updateJsonPayload(invoice, exportJson);

        } catch (Exception e) {
			Log.error(e.getMessage());
			jobExecutionResult.addNbItemsProcessedWithError(1);
			jobExecutionResult.addReport(e.getMessage());
		}
	}
	/**
	 * Answers true to the base-class hook that asks whether each item is processed in a new
	 * transaction.
	 */
	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}

}

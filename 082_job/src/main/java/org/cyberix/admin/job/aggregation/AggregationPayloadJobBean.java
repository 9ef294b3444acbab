/*
 * Builds the export JSON payload for each invoice id that the Biztalk service supplies, then
 * stores it on the invoice. The base iterator job first calls initJobAndGetDataToProcess, which
 * reads job parameters into fields. It then calls createOrUpdateBiztalkPayload once per id, so
 * every item shares the seller list read at the start. Invoices whose seller code is in that list
 * get the aggregated payload, and all others get the standard one. A failure on one invoice is
 * counted and reported without stopping the rest.
 */
package org.cyberix.admin.job.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
	
	private List<String> sellers = new ArrayList<>();

	@Inject
	private ExportOrderService exportOrderService;
	
	@Inject
	private InvoiceService invoiceService;
	

	@Inject
	private BiztalkService biztalkService;

	@Inject
	private InvoiceServiceIngenico invoiceServiceIngenico;

	/**
	 * Do not execute this method in a transaction, not do not create one either
	 * @param jobExecutionResult
	 * @param jobInstance
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {

		// Wires the two steps into the base job and passes null for its remaining hooks.
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
                this::createOrUpdateBiztalkPayload, null, null, null);
	}

	/**
	 * Initialize job parameters and recover data to process
	 *
	 * @param jobExecutionResult JobExecutionResult to store execution info
	 * @return List of data to process
	 */
	private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
		// CF_SELLER_LIST is split on semicolons, so "A;B" yields [A, B]; each invoice's seller
		// code is later matched against this list.
		sellers=Arrays.asList(((String) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_SELLER_LIST", "")).split(";"));
		// A value of -1 means one run per available processor, for example 8 on an eight-core
		// host.
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}
		return biztalkService.initJobAndGetDataToProcess();
	}


	/**
	 * Build and store the Biztalk payload for the invoice id
	 *
	 * @param invoiceId         invoice id
	 * @param jobExecutionResult JobExecutionResult to store execution info
	 */
	private void createOrUpdateBiztalkPayload(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
		try {
			Invoice invoice = (Invoice) invoiceService.findById(invoiceId, Arrays.asList("subscription", "tradingCountry"));
			// The material map is fetched for the invoice's seller and passed to whichever payload
			// builder is chosen below.
			Map<String, String> materialMap = biztalkService.getAllMaterialsFromSeller(invoice.getSeller(), jobExecutionResult);
			log.info("{}", materialMap);
			String exportJson = null;
			if(sellers.contains(invoice.getSeller().getCode())) {
				exportJson = biztalkService.createBiztalkPayloadAggreged(invoice,materialMap,jobExecutionResult);
			}else {
				exportJson = biztalkService.createBiztalkPayload(invoice, materialMap, jobExecutionResult);
			}
			log.info("Generating and storing exportJSON for invoice : {}", invoiceId);
			invoiceServiceIngenico.updateJsonPayload(invoice, exportJson);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jobExecutionResult.addNbItemsProcessedWithError(1L);
			jobExecutionResult.addReport(e.getMessage());
		}
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}
}

/*
 * Writes a financial report CSV for each billing account that the report service selects by offer
 * codes and period. initJobAndGetDataToProcess must run first. It fills the offers and period
 * fields, which every later call to createFinancialReportForCustomer uses to pick invoice lines.
 * For each account, the reports built from its invoice lines are gathered in a map keyed by header
 * hash and written out in one CSV. A failing account is counted and reported, and the job moves
 * on.
 */
package org.cyberix.admin.job.financialReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.cyberix.model.FinancialReport;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.financialReport.FinancialReportLineProperties;
import org.cyberix.service.financialReport.FinancialReportService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;

@Stateless
public class FinancialReportJobBean extends IteratorBasedJobBean<Long> {

	private static final long serialVersionUID = -1117556720357725851L;

	private Long nbRuns;

	private List<String> offers = new ArrayList<>();

	private Date period;

	@Inject
	private InvoiceServiceIngenico invoiceServiceIngenico;

	@Inject
	private BillingAccountService billingAccountService;

	@Inject
	private FinancialReportService financialReportService;


	/**
	 * Do not execute this method in a transaction, not do not create one either
	 * @param jobExecutionResult
	 * @param jobInstance
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)

	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
                this::createFinancialReportForCustomer, null, null, null);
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
		// With no CF_OFFERS value the offer string defaults to "002", which the service turns into
		// the code list.
		String offerList =(String) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_OFFERS", "002");
		offers = financialReportService.getOfferCodeList(offerList);
		log.debug("{} {}", "CF_OFFERS", offers);

		// With no CF_PERIOD value the current date is used.
		period = (Date) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_PERIOD", new Date());
		log.debug("{} {}", "CF_PERIOD", period);

		return financialReportService.initJobAndGetDataToProcess(offers, period);
	}

	/**
	 * Generate the financial report CSV for the billing account id
	 *
	 * @param baId         BillingAccount id
	 * @param jobExecutionResult JobExecutionResult to store execution info
	 */

	public void createFinancialReportForCustomer(Long baId, JobExecutionResultImpl jobExecutionResult) {

		try {
			Map<String, String> billingAccountFinancialReportConstants = financialReportService.prepareFinancialReportConstants(baId);
			Map<Integer, FinancialReportLineProperties> financialReportLineMappingMap = financialReportService.prepareFinancialReportLinePropertiesMap(baId);
			// The map is passed into each generateFinancialReport call, so reports built for
			// earlier lines of this account are visible to later ones.
			Map<Integer, FinancialReport> financialReportMap = new HashMap<Integer, FinancialReport>();
			List<Long> invoiceLineIdList = financialReportService.getInvoiceLineIdByBAOfferPeriodHardware(baId, offers, period);
			for (Long invoiceLineId : invoiceLineIdList) {
				FinancialReport financialReport = financialReportService.generateFinancialReport(invoiceLineId, financialReportMap, billingAccountFinancialReportConstants, financialReportLineMappingMap);
				// Results with no header are dropped; a report whose header hash equals an earlier
				// one replaces it in the map.
				if (financialReport != null && financialReport.getHeader() != null)
					financialReportMap.put(financialReport.getHeader().hashCode(), financialReport);
			}
			// If the constants hold no filename, an empty string is passed.
			financialReportService.generateCSV(financialReportMap, period, billingAccountFinancialReportConstants.getOrDefault("filename", ""));
		} catch (Exception e) {
			// Errors are swallowed per account: each failing account counts as one error, its
			// message goes to the report, and nothing is rethrown.
			Log.error(e.getMessage());
			jobExecutionResult.addNbItemsProcessedWithError(1L);
			jobExecutionResult.addReport(e.getMessage());
		}

	}

	
}

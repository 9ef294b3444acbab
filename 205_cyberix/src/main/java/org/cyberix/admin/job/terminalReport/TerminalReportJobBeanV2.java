/*
 * Runs a batch job that reads custom-table records, one per terminal report file, and turns each
 * into terminal creations or updates. The job first reads the thread count and the
 * self-declaration flag into fields, then asks the terminal service for the records to iterate.
 * The base class feeds each record to the per-record processor. That processor parses the file,
 * checks its data, sends slices of the terminal list to the async bean, then updates service
 * quantities and the file status. Because the per-record step reads those two fields, it depends
 * on the init step running first.
 */
package org.cyberix.admin.job.terminalReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.admin.job.terminalReport.async.AsyncTerminalJobBean;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class TerminalReportJobBeanV2 extends IteratorBasedJobBean<CustomTableRecordDto> {

	private static final long serialVersionUID = -1117556720357725851L;

	@Inject
	private AsyncTerminalJobBean asyncTerminalJobBean;

	/**
	 * Number of work sets the terminal list is cut into. It is set from the job parameter in the
	 * init step.
	 */
	private Long nbRuns;

	@Inject
	private TerminalService terminalService;

	@Inject
	private SubscriptionApi subscriptionApi;

	/**
	 * Self-declaration flag set once in the init step and passed to every service call that varies
	 * by mode.
	 */
	private Boolean isSelfDeclaration;

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		// Only the init and per-record hooks are supplied. The remaining three hook arguments are
		// passed as null.
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateTerminalsForCustomer, null, null, null);
	}

	private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		this.nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
		// A value of -1 means one run per available processor, so on an 8-processor host nbRuns
		// becomes 8.
		if (this.nbRuns == -1) {
			this.nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}
		// The parameter key must match the custom field code declared by the job definition. An
		// unset value falls back to false.
		this.isSelfDeclaration = (Boolean) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "TerminalReportJobV2_isSelfDeclaration",false);
		return this.terminalService.initJobAndGetDataToProcess(this.isSelfDeclaration);
	}

	private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
		try {
			// When the record has no billing account code, Objects.toString yields the literal
			// text "null", which then goes into the file path lookup.
			String billingAccountCode = Objects.toString(customEntityInstance.getValues().get("billing_account_code"), "null");
			ReportRequestDTO_V2 reportRequestDTO = this.terminalService
					.generateJsonV2(this.terminalService.getPathForSLMFile(customEntityInstance.getValues().get("filename").toString(), billingAccountCode));
			List<Boolean> completed = new ArrayList<>();

			// The service fills the empty list with completion flags, and the same list is later
			// handed to updateSlmFileStatus.
			List<TerminalDTO> terminalDTOList = this.terminalService.checkDataCoherenceV2(reportRequestDTO,this.isSelfDeclaration, completed);
			List<Future<String>> futures = new ArrayList<>();

			SubListCreator subListCreator = new SubListCreator(terminalDTOList, this.nbRuns.intValue());

			// If report parsing returned null, no async work is launched, but the quantity and
			// status updates below still run.
			while (null != reportRequestDTO && subListCreator.isHasNext()) {
				futures.add(this.asyncTerminalJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, reportRequestDTO.getMonth()));
			}
			// This runs after every async work set has been submitted, not after they finish.
			this.terminalService.updateServiceQuantityV2(reportRequestDTO, isSelfDeclaration);
			this.terminalService.updateSlmFileStatus(completed, customEntityInstance);

		} catch (Exception e) {
			Log.error(e.getMessage());
			Log.error(e.getStackTrace());
			jobExecutionResult.addNbItemsProcessedWithError(1);
			jobExecutionResult.addReport(e.getMessage());
			terminalService.updateCustomTable(customEntityInstance, "REJECTED", e.getMessage());
		}
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}
}

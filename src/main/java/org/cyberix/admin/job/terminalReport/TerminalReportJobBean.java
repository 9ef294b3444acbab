/*
 * Job that reads each custom-table record returned by the terminal service with the false flag. It
 * loads the report file named by the record's filename and billing account code and checks it into
 * terminal DTOs. Those DTOs go in work sets to AsyncTerminalJobBean, and the service quantities
 * are updated from the report. initJobAndGetDataToProcess runs first and sets nbRuns for the
 * per-record callback.
 */
package org.cyberix.admin.job.terminalReport;

import static java.util.Objects.isNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.admin.job.JobUtils;
import org.cyberix.admin.job.terminalReport.async.AsyncTerminalJobBean;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class TerminalReportJobBean extends IteratorBasedJobBean<CustomTableRecordDto> {

	private static final long serialVersionUID = -1117556720357725851L;
	private static final String REJECTED = "REJECTED";
	private static final String FILENAME = "filename";
	private static final String BILLING_ACCOUNT_CODE = "billing_account_code";
	private static final String DONE = "DONE";

	@Inject
	private AsyncTerminalJobBean asyncTerminalJobBean;

	/**
	 * Set by the init callback and read for every record; null until that callback has run.
	 */
	private Long nbRuns;

	@Inject
	private TerminalService terminalService;

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateTerminalsForCustomer, null, null);
	}

	private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		// Get number of runs (Threads)
		nbRuns = (Long) getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
		// -1 means one per available processor, for example 4 on a four-core host. Otherwise the
		// parameter value is used, with 1 as the default.
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}
		// false here and in checkDataCoherence is what separates this job's data from
		// SelfDeclarationJobBean, which passes true.
		return terminalService.initJobAndGetDataToProcess(false);
	}

	private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
		try {
			// A missing filename or billing_account_code value throws on toString, and the record
			// is marked REJECTED.
			ReportRequestDTO reportRequestDTO = terminalService.generateJson(
					terminalService.getPathForSLMFile(
							customEntityInstance.getValues().get(FILENAME).toString(),
							customEntityInstance.getValues().get(BILLING_ACCOUNT_CODE).toString()));

			List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherence(reportRequestDTO, false, new ArrayList<>(), jobExecutionResult);
			List<Future<String>> futures = new ArrayList<>();
			SubListCreator subListCreator = new SubListCreator(terminalDTOList, nbRuns.intValue());
			// A null report submits no work set.
			while (!isNull(reportRequestDTO) && subListCreator.isHasNext()) {
				futures.add(asyncTerminalJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, reportRequestDTO.getMonth()));
			}
			// Runs after every work set has been submitted but before waiting on them. An
			// exception here skips the wait and marks the record REJECTED.
			terminalService.updateServiceQuantity(reportRequestDTO);
			// Blocks until all Futures complete, so DONE is only written after every terminal of
			// the record has been handled.
			JobUtils.waitForFuturesToComplete(futures, jobExecutionResult, this.getClass().getName());
			terminalService.updateCustomTable(customEntityInstance, DONE, null);

		} catch (Exception e) {
			Log.error(e.getMessage());
			// Counts the whole record as one error and adds its message to the report.
			jobExecutionResult.addNbItemsProcessedWithError(1L);
			jobExecutionResult.addReport(e.getMessage());
			terminalService.updateCustomTable(customEntityInstance, REJECTED, e.getMessage());

		}
	}


	/**
	 * Each record runs in a new transaction because execute is marked NEVER.
	 */
	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}

}

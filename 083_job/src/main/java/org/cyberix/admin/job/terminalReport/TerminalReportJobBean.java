/*
 * Processes terminal report records one at a time in an iterator-based batch job. Each record's
 * report file is parsed and checked, the terminals are split into work sets for an asynchronous
 * bean, service quantities are updated through the terminal service, and the job waits for all
 * work sets before saving the record's status. Completion flags, error history and OK/KO maps are
 * shared by every step and saved on success and on failure.
 */
package org.cyberix.admin.job.terminalReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.cyberix.admin.job.JobUtils;
import org.cyberix.admin.job.terminalReport.async.AsyncTerminalJobBean;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class TerminalReportJobBean extends IteratorBasedJobBean<CustomTableRecordDto> {

	private static final long serialVersionUID = -1117556720357725851L;
	@Inject
	private AsyncTerminalJobBean asyncTerminalJobBean;
	/**
	 * Set in initJobAndGetDataToProcess before any record is handled, then read when the terminals
	 * are split into work sets.
	 */
	private Long nbRuns;
	@Inject
	private TerminalService terminalService;

	@Override
	@TransactionAttribute(value = TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		super.execute(result, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateTerminalsForCustomer, null, null, null);
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}

	private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl result) {
		nbRuns = (Long) getParamOrCFValue(result.getJobInstance(), "nbRuns", 1L);
		// -1 means one worker per available processor.
		if (nbRuns == -1)
			nbRuns = (long) Runtime.getRuntime().availableProcessors();

        return terminalService.initJobAndGetDataToProcess(false);

	}

	private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
		List<Boolean> completed = new ArrayList<>();
		StringBuilder errorHistory = new StringBuilder();
		Map<String, Integer> subscriptionKoMap = new HashMap<>();
		Map<String, Integer> subscriptionOkMap = new HashMap<>();

		// entree custom entity
		ReportRequestDTO reportRequestDTO = null;
		String billingAccountCode = Objects.toString(customEntityInstance.getValues().get("billing_account_code"), "null");
		String filenameLower = Objects.toString(customEntityInstance.getValues().get("filename"), "null");
		// creation du dto du reporting
		try {
			// On a parse failure the status is saved with a single false flag before the business
			// exception stops this record.
			reportRequestDTO = terminalService.generateJson(terminalService.getPathForSLMFile(filenameLower, billingAccountCode));
		} catch (Exception e) {
			completed.add(false);
			Log.error(e.getMessage());

			String message = String.format("error to generate json from file %s %s", filenameLower, billingAccountCode);
			errorHistory.append("\n*").append(message);
			jobExecutionResult.addReport(message);
			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			throw new IngenicoBusinessException(message);
		}

		try {

			List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherence(reportRequestDTO, false, completed, jobExecutionResult, errorHistory, subscriptionKoMap);

			// Continues only if some check reported true; e.g. [false, true] goes on, while
			// [false] or an empty list throws and ends in the catch block below.
			if(!completed.contains(true)){
				throw new IngenicoBusinessException("Error while checking consistency of data");
			}


			List<Future<String>> futures = new ArrayList<>();
			SubListCreator<TerminalDTO> subListCreator = new SubListCreator(terminalDTOList, nbRuns.intValue());
			while (subListCreator.isHasNext()) {
				futures.add(asyncTerminalJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, errorHistory, subscriptionKoMap,
						subscriptionOkMap, reportRequestDTO.getMonth(), reportRequestDTO.getGidate()));
			}


			//Service Usage Update
			terminalService.updateServiceQuantity(terminalDTOList, jobExecutionResult);


			// Waits for every work set before the status is written, so the saved history and
			// counters include the workers' entries.
			JobUtils.waitForFuturesToComplete(futures, jobExecutionResult, this.getClass().getName());
			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			String message = String.format("Processing file [%s] [%s] terminals: [%s]", filenameLower == null ? "" : filenameLower, billingAccountCode == null ? "" : billingAccountCode, TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
			errorHistory.append("\n").append(message);
			jobExecutionResult.addReport(message);

		} catch (Exception e) {

			// Adds a false flag only when none was recorded, so the stored status never comes from
			// an empty flag list.
			if (completed.isEmpty()) {
				completed.add(false);
			}

			Log.error(e.getMessage());
			Log.error(e.getStackTrace());
			String message = String.format("Error processing file [%s] [%s] terminals: [%s]", filenameLower == null ? "" : filenameLower, billingAccountCode == null ? "" : billingAccountCode, TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
			errorHistory.append("\n").append(message);
			errorHistory.append("\n").append(e.getMessage());
			jobExecutionResult.addReport(message);
			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			throw new IngenicoBusinessException(e.getMessage());
		}


	}


}

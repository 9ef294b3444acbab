/*
 * Runs a job that reads custom-table records, each naming a report file and a billing account, and
 * turns each file into terminal creations or updates. The base class drives the flow:
 * initJobAndGetDataToProcess runs first and sets nbRuns and isSelfDeclaration in instance fields,
 * then createOrUpdateTerminalsForCustomer is called for every record the returned iterator yields.
 * Each record's terminals are checked, split into work sets and handed to asynchronous workers
 * that share the record's error buffer and ok/ko maps. The record is then marked DONE or REJECTED
 * with those accumulated results.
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
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class TerminalReportJobBeanV2 extends IteratorBasedJobBean<CustomTableRecordDto> {

    private static final long serialVersionUID = -1117556720357725851L;

    @Inject
    private AsyncTerminalJobBean asyncTerminalJobBean;
    /**
     * Number of work sets the terminal list is split into; set in init, so init must run before
     * any record is processed.
     */
    private Long nbRuns;

    @Inject
    private TerminalService terminalService;

    @Inject
    private SubscriptionApi subscriptionApi;


    /**
     * Job parameter passed to both the coherence check and the service quantity update.
     */
    private Boolean isSelfDeclaration ;



        /**
         * NEVER means execute must not be called inside an active transaction; only the init and
         * per-item callbacks are supplied, the other three slots are null.
         */
        @TransactionAttribute(TransactionAttributeType.NEVER)
        @Override
        public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
            super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateTerminalsForCustomer, null, null, null);
        }

        private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {

            // Defaults to 1; a value of -1 selects the processor count, e.g. 8 cores gives 8 work
            // sets.
            nbRuns = (Long) getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
            if (nbRuns == -1) {
                nbRuns = (long) Runtime.getRuntime().availableProcessors();
            }

            isSelfDeclaration = (Boolean) getParamOrCFValue(jobExecutionResult.getJobInstance(), "TerminalReportJobV2_isSelfDeclaration", false);
            return  terminalService.initJobAndGetDataToProcess(isSelfDeclaration);
        }

        private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {

            var errorHistory = new StringBuilder();
            final Map<String, Integer> subscriptionKoMap = new HashMap<>();
            final Map<String, Integer> subscriptionOkMap = new HashMap<>();
            final List<Boolean> completed = new ArrayList<>();

            ReportRequestDTO_V2 reportRequestDTO = null;

            // Missing values become the text "null" rather than null, so the messages below always
            // show some text.
            final String billingAccountCode = Objects.toString(customEntityInstance.getValues().get("billing_account_code"), "null");
            final String filenameLower = Objects.toString(customEntityInstance.getValues().get("filename"), "null");

            // A parse failure records the error, updates the file status with completed holding
            // false, and throws so this record stops here.
            try {
                reportRequestDTO = terminalService.generateJsonV2(terminalService.getPathForSLMFile(filenameLower, billingAccountCode));
            } catch (Exception e) {
                completed.add(false);
                Log.error(e.getMessage());

                String message = String.format("error to generate json from file %s %s", filenameLower, billingAccountCode);
                errorHistory.append("\n*").append(message);
                jobExecutionResult.addReport(message);
                terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);

                //get out
                throw new IngenicoBusinessException(message);
            }
            try {
                List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherenceV2(reportRequestDTO, isSelfDeclaration, completed, jobExecutionResult, errorHistory, subscriptionKoMap);
                // The coherence check reports success by adding true to completed; without it the
                // catch below rejects the record.
                if (!completed.contains(true)) {
                    throw new IngenicoBusinessException("Error while checking consistency of data");
                }
                final List<Future<String>> futures = new ArrayList<>();
                // The terminal list is cut into work sets based on nbRuns, and launchAndForget is
                // called once for each set.
                SubListCreator<TerminalDTO> subListCreator = new SubListCreator<>(terminalDTOList, nbRuns.intValue());

                while (null != reportRequestDTO && subListCreator.isHasNext()) {
                    // Workers receive the same errorHistory and ok/ko maps as this thread, plus
                    // the report month and gidate.
                    futures.add(asyncTerminalJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, errorHistory, subscriptionKoMap, subscriptionOkMap, reportRequestDTO.getMonth(), reportRequestDTO.getGidate()));
                }

                // The quantity update runs before waiting on the futures, so it may overlap the
                // workers.
                if (!terminalDTOList.isEmpty()) {
                    terminalService.updateServiceQuantityV2(isSelfDeclaration, errorHistory,terminalDTOList);
                }

                // Blocks until every future ends, so DONE is written only after all work sets have
                // run.
                JobUtils.waitForFuturesToComplete(futures, jobExecutionResult,this.getClass().getName());

                terminalService.updateCustomTableSLM(customEntityInstance, "DONE", errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
                String message = String.format("Processing file [%s] [%s] terminals: [%s]",
                        filenameLower == null ? "" : filenameLower,
                        billingAccountCode == null ? "" : billingAccountCode,
                        TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
                errorHistory.append("\n").append(message);
                jobExecutionResult.addReport(message);

            } catch (Exception e) {
                // Adds false only when the coherence check never wrote a result, keeping any
                // outcome it already recorded.
                if (completed.isEmpty()) {
                    completed.add(false);
                }
                Log.error(e.getMessage());
                Log.error(e.getStackTrace());
                String message = String.format("Error processing file [%s] [%s] terminals: [%s]",
                        filenameLower == null ? "" : filenameLower,
                        billingAccountCode == null ? "" : billingAccountCode,
                        TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
                errorHistory.append("\n").append(message);
                errorHistory.append("\n").append(e.getMessage());
                jobExecutionResult.addReport(message);
                // Rejection stores the job's whole report, not errorHistory, then rethrows so the
                // base class sees the failure.
                terminalService.updateCustomTableSLM(customEntityInstance, "REJECTED", jobExecutionResult.getReport(), subscriptionKoMap, subscriptionOkMap);
                throw new IngenicoBusinessException(e.getMessage());
            }
        }


    /**
     * Read by the base class; this job always answers true.
     */
    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }
}

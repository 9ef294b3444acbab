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
import org.cyberix.admin.job.JobUtils;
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

    /**
     * the asynchronous terminal job bean
     */
    @Inject
    private AsyncTerminalJobBean asyncTerminalJobBean;

    /**
     * The nb runs
     */
    private Long nbRuns;

    /**
     * the terminal service
     */
    @Inject
    private TerminalService terminalService;

    /**
     * the subscription api
     */
    @Inject
    private SubscriptionApi subscriptionApi;

    /**
     * the self declaration flag
     */
    private Boolean isSelfDeclaration;

    /**
     * The job itself runs outside any transaction; transactions are opened per record, as set by
     * isProcessItemInNewTx.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        super.execute(jobExecutionResult, jobInstance,
                this::initJobAndGetDataToProcess,
                this::createOrUpdateTerminalsForCustomer,
                null, null, null);
    }

    /**
     * initialize job params
     * @param jobExecutionResult the job execution result
     * @return the records of customer terminals to process
     */
    private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // initialize nbRuns
        nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        // A value of -1 means one run per available processor, so on an 8-core host nbRuns becomes
        // 8; any other value is used as given.
        if (nbRuns == -1) nbRuns = (long) Runtime.getRuntime().availableProcessors();
        // initialize isSelfDeclaration
        isSelfDeclaration = (Boolean) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "TerminalReportJobV2_isSelfDeclaration", false);

        // Both parameters are kept in fields because every record processed in this execution
        // reads them.
        return terminalService.initJobAndGetDataToProcess(isSelfDeclaration);
    }

    /**
     * Processing one entity of data to process
     * @param customEntityInstance the CEI of CustomerTerminal custom table
     * @param jobExecutionResult the job execution result
     */
    private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
        // Any failure rejects only this record: it counts as one error, its message goes into the
        // report, and its custom table row is marked REJECTED.
        try {
            // Get the SLM JSON File
            String billingAccountCode = Objects.toString(customEntityInstance.getValues().get("billing_account_code"), "null");
            // A missing billing account code is passed on as the text "null" when the file path is
            // built.
            ReportRequestDTO_V2 reportRequestDTO = terminalService.generateJsonV2(
                    terminalService.getPathForSLMFile(customEntityInstance.getValues().get("filename").toString(), billingAccountCode));
            // init completed flag
            List<Boolean> completed = new ArrayList<>();
            StringBuilder errorHistory = new StringBuilder();
            // Check coherence data
            List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherenceV2(reportRequestDTO, isSelfDeclaration, completed, jobExecutionResult);
            // Partition data
            List<Future<String>> futures = new ArrayList<>();
            // Terminals are split into nbRuns work sets, each launched asynchronously; all futures
            // are awaited before the SLM file status is updated.
            SubListCreator subListCreator = new SubListCreator(terminalDTOList, nbRuns.intValue());
            // Process partitions data
            while (null != reportRequestDTO && subListCreator.isHasNext())
                futures.add(asyncTerminalJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, reportRequestDTO.getMonth()));
            // when the list is empty, it means that there is no work to do
            if(!terminalDTOList.isEmpty())
                terminalService.updateServiceQuantityV2(reportRequestDTO, isSelfDeclaration, errorHistory);
            // Wait until all threads complete their work
            JobUtils.waitForFuturesToComplete(futures, jobExecutionResult, this.getClass().getName());
            // update SLM file status
            terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString());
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
        // Each record gets its own transaction, so a failing customer record does not roll back
        // the work done for the other records.
        return true;
    }
}

/*
 * Marks as "Traité" every pod event still at "A traiter" that is either not of type CONTRAT, or of
 * type CONTRAT with a nature outside a fixed list of seven. Each event marked this way counts as
 * one success, and the final report states the count read back from the job result. No other
 * column of the event is changed.
 */
package com.obroto.pod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class OtherPodEventProcessingJob extends Job {

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    /**
     * Set at the start of execute and used inside the stream to register each success.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        List<Map<String, Object>> podEventWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventWithStatusToProcess.stream()
                .filter(this::isOtherType)
                .forEach(podEvent -> {
                    // The row id is converted through its string form, so it works whether the
                    // custom table returns it as a number or as text.
                    Long pevent_id = Long.valueOf((podEvent).get("id").toString());
                    customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                    this.jobExecutionResult.registerSucces();
                });

        // The count is read back from the result object after the loop rather than being counted
        // here.
        jobExecutionResult.setReport("Job ended and "+jobExecutionResult.getNbItemsCorrectlyProcessed()+" pod event has been processed");
    }

    /**
     * Example: type "TECH" gives true whatever the nature; CONTRAT with "MES" gives false; CONTRAT
     * with a null nature gives true, because the list does not contain null. A null type also
     * gives true.
     */
    private boolean isOtherType(Map<String, Object> podEventWithStatusToProcess) {
        return !"CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) ||
                ("CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                !Arrays.asList("RES", "CFNS", "MCF", "MCT", "PMES", "MES", "CFNE").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature")));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Reads every row of the event table whose status column equals "A traiter".
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put("cf_pevent_statut_core", "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }
}

/*
 * Marks as "Traité" every "A traiter" pod event that is not a CONTRAT event, or whose nature is
 * outside RES, CFNS, MCF, MCT, PMES, MES and CFNE, and registers one success per event. It then
 * writes a report with the processed count. Because its excluded natures include those of the
 * activation and modification jobs, none of these three jobs picks up the same event as another.
 * CONTRAT events of nature RES or CFNS are left untouched by all three.
 */
package com.oc.pod;

import javax.ejb.Stateless;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private JobExecutionResultImpl jobExecutionResult;


    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        this.getPodEventWithStatusToProcess()
                .stream()
                .filter(this::isOtherType)
                .forEach(podEvent -> {
                    Long pevent_id = Long.valueOf(podEvent.get("id").toString());
                    this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                    this.jobExecutionResult.registerSucces();
                });
        // Built after the loop, so the count is read only once every selected row has been
        // updated.
        this.jobExecutionResult.setReport("Job ended and " + this.jobExecutionResult.getNbItemsCorrectlyProcessed() + " pod event has been processed");
        return;
    }

    private boolean isOtherType(Map<String, Object> podEventWithStatusToProcess) {
        // all non-CONTRAT types, and CONTRAT types except subtypes RES, CFNS, MCF, MCT, PMES, MES, CFNE, are set to 'Traité'
        return ("CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) == false
                ||
                ("CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                        Arrays.asList("RES", "CFNS", "MCF", "MCT", "PMES", "MES", "CFNE").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature")) == false));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }


    /**
     * Uses the same status filter as the other pod-event jobs, so all of them read from the same
     * set of pending rows.
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }
}

/*
 * Takes pod events still marked "A traiter" in the ct_pod_event custom table and keeps the CONTRAT
 * events whose nature is PMES, MES or CFNE. Each kept event is paired with the one open ADD order
 * item that points at the same delivery point. An event with no candidate, or with several, is set
 * to "Traitement en rejet", and its error code and message are written to the row and to the job
 * result. A matched event is linked onto its order item through cf_orderit_podevent, the item is
 * saved, and the event is marked "Traité".
 */
package com.obroto.pod;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;

@Stateless
public class ActivationPodEventProcessingJob extends Job {

    /**
     * Custom table of incoming pod events. The Modification and Other jobs below read the same
     * table under the same name.
     */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    /**
     * Event column holding the delivery-point code. An order item matches only when the code of
     * its cf_orderit_pod_id reference equals this value.
     */
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    /**
     * Status column that drives selection. Only rows at "A traiter" are read, and this job writes
     * back "Traité" or "Traitement en rejet".
     */
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");
    /**
     * Set at the start of each execute call so that rejectPodEvent, called from inside the stream,
     * can register errors without being handed the result.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        // Every "A traiter" row is loaded in one call, and the filtering on type and nature then
        // happens in memory.
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess.stream()
                .filter(podEventWithStatusToProcess -> isActivationType(podEventWithStatusToProcess))
                .map(podEvent -> {
                    // fetchOrderItems runs a fresh order-item query for each activation event.
                    List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                    // Zero candidates means no open ADD item on this delivery point is still
                    // waiting for an event. Example: ext_id "P1" with no unlinked item referencing
                    // "P1" gives ERR_PODEVENT_101.
                    if (orderItemsToActivate.isEmpty()) {
                        rejectPodEvent(podEvent, "ERR_PODEVENT_101", "Aucune commande en attente pour cet événement "+podEvent.get("id")+" de mise en service");
                        return null;
                    } else if (orderItemsToActivate.size() > 1) {
                        rejectPodEvent(podEvent, "ERR_PODEVENT_102", "Plusieurs commandes en attente pour cet événement "+podEvent.get("id")+" de mise en service");
                        return null;
                    } else {
                        // The singleton map carries the event and its only item together through
                        // the stream. The null returned for rejected events is removed by the
                        // following filter.
                        return Collections.singletonMap(podEvent, orderItemsToActivate.get(0));
                    }
                })
                .filter(Objects::nonNull)
                .forEach(podEventAndOrderItem -> {
                    // Each map here holds exactly one key, so this inner loop runs once per
                    // matched event.
                    podEventAndOrderItem.keySet().iterator().forEachRemaining(podEvent -> {
                        OrderItem attachedOrderItem = podEventAndOrderItem.get(podEvent);
                        // Once the event reference is set, the item drops out of every later
                        // fetchOrderItems result, because candidates must have an empty
                        // cf_orderit_podevent. A second event for the same point in this run then
                        // finds no candidate.
                        customFieldInstanceService.setCFValue(attachedOrderItem,  "cf_orderit_podevent",
                                new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEvent.get("id").toString()));
                        orderItemService.update(attachedOrderItem);
                        Long pevent_id = Long.valueOf((podEvent).get("id").toString());
                        // The status is written only after the item update. If the update throws,
                        // this line is never reached, and the event stays "A traiter" for a later
                        // run.
                        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                    });
                });
    }

    /**
     * Candidates are order items with action ADD and a status other than COMPLETED (the "ne" key
     * prefix), not yet linked to an event, whose pod reference code equals the event's
     * cf_pevent_ext_id.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.ADD);
        filter.put("ne status", OrderStatusEnum.COMPLETED);
        return orderItemService.list(new PaginationConfiguration(filter)).stream()
                .filter(orderItem -> {
                    EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                    // The reference code is compared with equals to the raw column value, so a
                    // column value that is not the same String never matches.
                    return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                            && Objects.nonNull(podReferenceWrapper)
                            && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                }).collect(Collectors.toList());
    }

    /**
     * Status, error code and message are written as three separate column updates. Code and
     * message are each logged and registered as their own error.
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String errorCode, String message) {
        Long pevent_id = Long.valueOf((podEvent).get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, Long.valueOf(podEvent.get("id").toString()), CF_PEVENT_STATUT_CORE_FIELD, "Traitement en rejet");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", errorCode);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", message);
        log.error(errorCode);
        jobExecutionResult.registerError(errorCode);
        log.error(message);
        jobExecutionResult.registerError(message);
    }

    /**
     * The type must be exactly "CONTRAT". A null or other nature fails the list check, so such
     * events go to no branch of this job.
     */
    private boolean isActivationType(Map<String, Object> podEventWithStatusToProcess) {
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) && Arrays.asList("PMES", "MES", "CFNE").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    /**
     * @see org.cyberix.service.job.Job#getJobCategory()
     */
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * The filter map is keyed by column name and asks for rows whose status equals "A traiter".
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put("cf_pevent_statut_core", "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }
}

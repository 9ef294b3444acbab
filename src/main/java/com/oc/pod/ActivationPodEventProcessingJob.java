/*
 * Reads the ct_pod_event rows whose core status is "A traiter" and keeps the CONTRAT events of
 * nature PMES, MES or CFNE. It then tries to link each one to exactly one pending ADD order item
 * for the same pod. execute first stores the run's result object in a field, because
 * rejectPodEvent registers errors on it. For each event, fetchOrderItems runs a JPQL query and
 * filters the items in memory. No match or several matches reject the event; a single match gets
 * the event reference and the event row is set to "Traité".
 */
package com.oc.pod;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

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

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    /**
     * The status parameter is bound to a list, so the query excludes every status in it;
     * fetchOrderItems passes COMPLETED and CANCELLED.
     */
    private static final String QL_SELECT_ORDER_ITEM = "select oi from OrderItem oi where oi.status not in (:status) and oi.action=:action";

    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");
    /**
     * Replaced at the start of each execute call and read by rejectPodEvent, so it must be set
     * before any event is processed.
     */
    private JobExecutionResultImpl jobExecutionResult;




    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {

        this.jobExecutionResult = jobExecutionResult;
        // The candidate rows are loaded once, before any status is changed, so events updated
        // during this run are not read again until the next run.
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess
                .stream()
                .filter(podEventWithStatusToProcess -> isActivationType(podEventWithStatusToProcess)
                ).map(podEvent -> {
                    // The query runs again for every event, so an item linked to an earlier event
                    // in this run is seen with its new cf_orderit_podevent value.
                    List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                    if (orderItemsToActivate.isEmpty()) {
                        String messageErreur = "Aucune commande en attente pour cet événement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_101", messageErreur);
                        // Returning null drops the rejected event from the linking step through
                        // the nonNull filter below.
                        return null;
                    }
                    if (orderItemsToActivate.size() > 1) {
                        String messageErreur = "Plusieurs commandes en attente pour cet événement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_102", messageErreur);
                        return null;
                    }
                    // A one-entry map carries the event and its single item together into the
                    // forEach stage.
                    return Collections.singletonMap(podEvent, orderItemsToActivate.get(0));
                }
                ).filter(Objects::nonNull)
                .forEach(podEventAndOrderItem -> {
                    podEventAndOrderItem.keySet().iterator().forEachRemaining(podEvent -> {
                                OrderItem attachedOrderItem = podEventAndOrderItem.get(podEvent);
                                // Once this reference is saved, fetchOrderItems no longer offers
                                // the item, because it keeps only items whose cf_orderit_podevent
                                // is empty.
                                customFieldInstanceService.setCFValue(attachedOrderItem, "cf_orderit_podevent",
                                        new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEvent.get("id").toString()));
                                orderItemService.update(attachedOrderItem);
                                Long pevent_id = Long.valueOf(podEvent.get("id").toString());
                                this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                            }
                    );
                });
        return;
    }

    /**
     * Keeps the open ADD items that have no event attached and whose pod reference code equals the
     * event's cf_pevent_ext_id. For example, an event with ext id "P1" matches an item whose
     * cf_orderit_pod_id wrapper has code "P1" and whose cf_orderit_podevent is null.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        List<OrderStatusEnum> statusNotIn = Arrays.asList(OrderStatusEnum.COMPLETED, OrderStatusEnum.CANCELLED);
        EntityManager em = orderItemService.getEntityManager();
        List<OrderItem> ordersItem = em.createQuery(QL_SELECT_ORDER_ITEM).setParameter("status", statusNotIn).setParameter("action", OrderItemActionEnum.ADD).getResultList();
        return ordersItem.stream().filter(orderItem -> {
            EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
            return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent")) &&
                    Objects.nonNull(podReferenceWrapper) && podReferenceWrapper.getCode()
                    .equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
        }).collect(Collectors.toList());
    }

    /**
     * Writes the status, error code and message onto the event row, then logs and registers the
     * code and the message as two separate errors. The message has the row id appended directly,
     * with no separator; for example, row 42 gives "...cet événement42".
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String errorCode, String message) {

        Long pevent_id = Long.valueOf(podEvent.get("id").toString());
        this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traitement en rejet");
        this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", errorCode);
        this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", message);
        log.error(errorCode);
        jobExecutionResult.registerError(errorCode);
        log.error(message + pevent_id);
        jobExecutionResult.registerError(message + pevent_id);
    }


    /**
     * Both conditions must hold, and equals is called on the literal, so a missing type or nature
     * gives false instead of throwing.
     */
    private boolean isActivationType(Map<String, Object> podEventWithStatusToProcess) {
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList("PMES", "MES", "CFNE").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }


    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }


    /**
     * Filters ct_pod_event on cf_pevent_statut_core = "A traiter". The other pod-event jobs here
     * build the same filter and then select rows by type and nature.
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);

    }

}

/*
 * Settles pending ct_pod_event rows of type CONTRAT or TECHNIQUE and nature MCF or MCT against
 * open MODIFY order items on the same pod. execute stores the run result in a field, loads every
 * row with status A traiter and keeps the modification ones with isModificationType. For each
 * event it fetches candidate items and passes them to processModificationOrderItem. One item gets
 * linked to the event, and the event is marked Traité. Several items, or none, lead to a rejection
 * through rejectPodEvent, except that an MCT event with no item is marked Traité when its
 * subscribed power already equals the pod's. The helpers use the result field, so execute has to
 * assign it first.
 */
package com.obroto.pod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.SubscriptionStatusEnum;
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
public class ModificationPodEventProcessingJob extends Job {

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";

    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");

    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");

    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");

    /**
     * Assigned at the start of execute and used by the helper methods to count successes and
     * errors.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult=jobExecutionResult;
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        // The filter runs in memory over all pending rows, whatever their type; rows it drops are
        // left untouched by this job.
        podEventsWithStatusToProcess.stream().filter(podEventWithStatusToProcess -> isModificationType(podEventWithStatusToProcess))
                .forEach(podEvent -> {
                    try {
                        List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                        processModificationOrderItem(podEvent, orderItemsToActivate);
                    }catch (RuntimeException e) {
                        log.error("there was an error during orderItem Processing phase");
                        jobExecutionResult.registerError("there was an error during orderItem Processing phase");
                    }
                });
    }

   private void processModificationOrderItem(Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
        Long podEventId = Long.valueOf(podEvent.get("id").toString());
        if (orderItemsToActivate.isEmpty()) {
            // With no matching item, the pod is looked up by the event's external id. If no pod is
            // found, the error is recorded but the event keeps status A traiter, so it is tried
            // again on every run.
            PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);
            if (Objects.isNull(pointOfDeliveryElec)) {
                log.error("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                jobExecutionResult.registerError("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                return;
            }
            // Both power values are compared as numbers when possible, so the same number written in
            // two formats counts as equal. A null value on either side counts as different.
            if (podEvent.get("cf_pevent_event_nature").equals("MCT") && isSamePower(pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite"), podEvent.get("cf_pevent_puiss_souscrite"))) {
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                jobExecutionResult.registerSucces();
            }
            else if (podEvent.get("cf_pevent_event_nature").equals("MCT")) {
                rejectPodEvent(podEvent, "ERR_PODEVENT_201", "Aucune commande en attente pour la modification de PS/FTA, podEventId  " + podEvent.get("id"));
            } else if (podEvent.get("cf_pevent_event_nature").equals("MCF")) {
                rejectPodEvent(podEvent, "ERR_PODEVENT_201", "Aucune commande en attente pour la modification du calendrier fournisseur, podEventId   " + podEvent.get("id"));
            }
        } else {
            // Two or more items give ERR_PODEVENT_202, and no item is linked or saved.
            if (orderItemsToActivate.size() > 1) {
                rejectPodEvent(podEvent, "ERR_PODEVENT_202", "Plusieurs commandes en attente pour la modification, podEventId   " + podEvent.get("id"));
                return;
            }
            OrderItem orderItem = orderItemsToActivate.get(0);
            Long pevent_id = Long.valueOf(podEvent.get("id").toString());
            // Setting this link makes fetchOrderItems drop the item for later events, since it
            // keeps only items whose cf_orderit_podevent is null.
            orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, pevent_id.toString()));
            orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));
            // The order item is saved before the event status is written, as in the activation
            // job. If the item update fails, the event stays "A traiter".
            orderItemService.update(orderItem);
            customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");

            jobExecutionResult.registerSucces();
        }
    }


    /**
     * Three single-column updates write the rejected status first, then the error code, then the
     * message. The code and message are each logged and counted as errors, so one rejection adds
     * two errors.
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String errorCode, String message) {
        Long pevent_id = Long.valueOf(podEvent.get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, Long.valueOf(podEvent.get("id").toString()), CF_PEVENT_STATUT_CORE_FIELD, "Traitement en rejet");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", errorCode);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", message);
        log.error(errorCode);
        jobExecutionResult.registerError(errorCode);
        log.error(message);
        jobExecutionResult.registerError(message);
    }

    /**
     * Lists the open MODIFY order items whose subscription is not CLOSED, then keeps in memory
     * those not yet linked to an event whose cf_orderit_pod_id code equals the event's external
     * id. Items with no pod reference are dropped before their code is read.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.MODIFY);
        filter.put("ne subscription.status", SubscriptionStatusEnum.CLOSED);
        filter.put("not-inList status", Arrays.asList(OrderStatusEnum.COMPLETED, OrderStatusEnum.CANCELLED));
        return orderItemService.list(new PaginationConfiguration(filter)).stream()
                .filter(orderItem -> {
                    EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                    return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent")) && Objects.nonNull(podReferenceWrapper)&&podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                }).collect(Collectors.toList());
    }

    /**
     * An event qualifies only when both its type and its nature are in the lists, and a missing
     * value matches neither. For example, type TECHNIQUE with nature MCF passes, while type
     * CONTRAT with a null nature does not.
     */
    private boolean isModificationType(Map<String, Object> podEventWithStatusToProcess) {

        return Arrays.asList("CONTRAT", "TECHNIQUE").contains(podEventWithStatusToProcess.get("cf_pevent_event_type")) && Arrays.asList("MCF", "MCT").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }


    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Example: 36 and 36.00 compare equal through BigDecimal, and so do 36 and " 36" after the
     * trim. If either text is not a number, the untrimmed strings must match exactly, so "36kVA"
     * and "36 kVA" differ.
     */
    private boolean isSamePower(Object podPower, Object eventPower) {
        if (Objects.isNull(podPower) || Objects.isNull(eventPower)) {
            return false;
        }
        try {
            return new BigDecimal(podPower.toString().trim()).compareTo(new BigDecimal(eventPower.toString().trim())) == 0;
        } catch (NumberFormatException e) {
            return podPower.toString().equals(eventPower.toString());
        }
    }

    /**
     * Looks the pod up by code using the event's external id; the caller treats a null result as
     * not found.
     */
    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    /**
     * Filters the custom table on status only; type and nature are checked afterwards in execute.
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }
}

/*
 * Handles the "A traiter" CONTRAT pod events of nature MCF or MCT by linking each one to a single
 * pending MODIFY order item on the same pod. execute saves the result object in a field and runs
 * fetchOrderItems and processModificationOrderItem for each event inside a try block. A runtime
 * exception on one event therefore registers a generic error and the loop moves on to the next
 * event. With one match, the event reference and the event date are copied onto the item and the
 * event becomes "Traité"; several matches set "En rejet". With no match, an MCT event whose power
 * already equals the pod's latest subscribed power is closed as "Traité"; otherwise the MCT or MCF
 * event is rejected with ERR_PODEVENT_201.
 */
package com.oc.pod;

import javax.ejb.Stateless;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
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
     * Set at the start of each execute call and used by processModificationOrderItem to register
     * successes and errors.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
            throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();

        podEventsWithStatusToProcess.stream().filter(this::isModificationType)
                .forEach(podEvent -> {
                    try {
                        List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                        processModificationOrderItem(podEvent, orderItemsToActivate);
                    } catch (RuntimeException e) {
                        log.error("there was an error during orderItem Processing phase");
                        jobExecutionResult.registerError("there was an error during orderItem Processing phase");
                    }
                });

        return;
    }

    /**
     * Chooses the outcome from the number of matching items: zero, more than one, or exactly one.
     */
    private void processModificationOrderItem(Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
        // The id is parsed through toString, so a numeric id value of any type, or a numeric
        // string, is accepted.
        Long podEventId = Long.valueOf(podEvent.get("id").toString());
        if (orderItemsToActivate.isEmpty()) {
            // The pod is looked up only when no item matches, because only the power comparison
            // needs it.
            PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);

            if (Objects.isNull(pointOfDeliveryElec)) {
                log.error("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                jobExecutionResult.registerError("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                // In this branch no status is written, so the event stays "A traiter" and is read
                // again on later runs.
                return;
            }
            // An MCT event whose power equals the pod's latest subscribed power counts as already
            // applied and is closed as "Traité". The powers are compared as numbers when possible;
            // a pod with no such value or a null event power counts as different.
            CustomFieldValue podPower = getLastCfValue(pointOfDeliveryElec,"cf_pod_elec_puiss_souscrite");
            if (podEvent.get("cf_pevent_event_nature").equals("MCT")
                    && isSamePower(podPower != null ? podPower.getValue() : null, podEvent.get("cf_pevent_puiss_souscrite"))) {
                this.customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                jobExecutionResult.registerSucces();
                return;
            }

            // Reached only when the power check fails; the MCT and MCF branches differ only in the
            // message text.
            if (podEvent.get("cf_pevent_event_nature").equals("MCT")) {
                this.customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
                log.error("ERR_PODEVENT_201");
                jobExecutionResult.registerError("ERR_PODEVENT_201");
                // The log call fills the {} placeholder, while the registered message concatenates
                // the id instead.
                log.error("Aucune commande en attente pour la modification de PS/FTA, podEventId = {}", podEventId);
                jobExecutionResult.registerError("Aucune commande en attente pour la modification de PS/FTA, podEventId = " + podEventId);
                return;
            } else if (podEvent.get("cf_pevent_event_nature").equals("MCF")) {
                this.customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
                log.error("ERR_PODEVENT_201");
                jobExecutionResult.registerError("ERR_PODEVENT_201");
                log.error("Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = {}", podEventId);
                jobExecutionResult.registerError("Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = " + podEventId);
                return;
            }

        } else if (orderItemsToActivate.size() > 1) {
            // No item is linked; the event is rejected, and the generic message does not include
            // the event id.
            this.customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
            log.error("Erreur plusieurs OrderItems trouvés");
            jobExecutionResult.registerError("Erreur plusieurs OrderItems trouvés");
            return;
        } else {
            // rattacher l'événement à l'unique OrderItem trouvé
            OrderItem orderItem = orderItemsToActivate.get(0);
            Long pevent_id = Long.valueOf(podEvent.get("id").toString());
            orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, pevent_id.toString()));
            // The event date becomes the item's planned date, in the same update that attaches the
            // event reference.
            orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));
            orderItemService.update(orderItem);
            this.customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
            jobExecutionResult.registerSucces();
        }
    }

    /**
     * Queries MODIFY items through the service's filter map; the "ne " key prefix excludes items
     * whose subscription is CLOSED. The same in-memory check as the activation job then keeps the
     * items with no event attached whose pod code equals cf_pevent_ext_id.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.MODIFY);
        filter.put("ne subscription.status", SubscriptionStatusEnum.CLOSED);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return orderItemService.list(paginationConfiguration).stream().filter(orderItem -> {
            EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
            return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent")) &&
                    Objects.nonNull(podReferenceWrapper) && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
        }).collect(Collectors.toList());
    }

    /**
     * A null or unknown nature returns false, so processModificationOrderItem only sees MCF and
     * MCT events.
     */
    private boolean isModificationType(Map<String, Object> podEventWithStatusToProcess) {
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList("MCF", "MCT").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        // The ext id is cast to String, so a value of another type throws ClassCastException,
        // which execute catches and records as a generic error.
        return (PointOfDeliveryElec) pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * Compares the values as numbers when both parse, so "6" and "6.0" match even though their
     * scales differ. If either fails to parse, exact untrimmed string equality is used; for
     * example, "6kVA" matches only "6kVA".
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
     * Returns the value with the greatest period for the code, or null when the pod has no values
     * for it. isNotEmpty also covers a null list from getValuesByCode, so orElseThrow only runs on
     * a non-empty stream.
     */
    private CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
        CustomFieldValue cfValue = null;
        CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
        List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
        if (CollectionUtils.isNotEmpty(values)) {
            cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod))
                    .orElseThrow(NoSuchElementException::new);
        }
        return cfValue;
    }
}

package com.cytemex.pod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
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

/**
 * Job that handles pending CONTRAT modification events (MCF, MCT) against open MODIFY order items;
 * every event runs in its own try block, so one failure does not stop the rest.
 */
@Stateless
public class ModificationPodEventProcessingJob extends Job {

    /** CT_POD_EVENT_TABLE : "ct_pod_event" */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    /** CF_PEVENT_EXT_ID_FIELD : "cf_pevent_ext_id" */
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    /** CF_PEVENT_STATUT_CORE_FIELD : "cf_pevent_statut_core" */
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    private final CustomTableService customTableService = (CustomTableService) EjbUtils
            .getServiceInterface("CustomTableService");

    private final OrderItemService orderItemService = (OrderItemService) EjbUtils
            .getServiceInterface("OrderItemService");

    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils
            .getServiceInterface("PointOfDeliveryElecService");

    /**
     * Kept in a field for use by processModificationOrderItem.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;

        final List<Map<String, Object>> podEventsWithStatutToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatutToProcess.stream()
            .filter(podEventWithStatutToProcess -> isModificationType(podEventWithStatutToProcess))
            .forEach(podEvent -> {
                try {
                    List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                    processModificationOrderItem(podEvent, orderItemsToActivate);
                } catch (RuntimeException e) {
                    log.error("there was an error during orderItem Processing phase");
                    jobExecutionResult.registerError("there was an error during orderItem Processing phase");
                }

            });
    }

    /**
     * With no pending item, an MCT event whose subscribed power equals the POD's latest value is
     * marked TRAITE; any other MCT or MCF event is rejected. Several items reject the event, and
     * exactly one item gets the event linked.
     */
    private void processModificationOrderItem(final Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
            Long podEventId = Long.valueOf(podEvent.get("id").toString());

            if (orderItemsToActivate.isEmpty()) {
                PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);
                if (Objects.isNull(pointOfDeliveryElec)) {
                    log.error("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                    jobExecutionResult.registerError("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                } else {
                    // The two values are compared as numbers when possible, so 36 and "36.0" match;
                    // a missing value on either side counts as different.
                    if (podEvent.get("cf_pevent_event_nature").equals("MCT")
                            && isSamePower(getLastValueCfValue(pointOfDeliveryElec, "cf_pod_elec_puiss_souscrite"),
                                    podEvent.get("cf_pevent_puiss_souscrite"))) {

                        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD,
                                "TRAITE");
                        jobExecutionResult.registerSucces();
                    } else if (podEvent.get("cf_pevent_event_nature").equals("MCT")) {
                        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD,
                                "EN REJET");
                        log.error("ERR_PODEVENT_201");
                        jobExecutionResult.registerError("ERR_PODEVENT_201");
                        log.error(
                                "Aucune commande en attente pour la modification de PS/FTA, podEventId = {}",
                                podEventId);
                        jobExecutionResult.registerError(
                                "Aucune commande en attente pour la modification de PS/FTA, podEventId = " + podEventId);
                    } else if (podEvent.get("cf_pevent_event_nature").equals("MCF")) {
                        customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD,
                                "EN REJET");
                        log.error("ERR_PODEVENT_201");
                        jobExecutionResult.registerError("ERR_PODEVENT_201");
                        log.error(
                                "Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = {}",
                                podEventId);
                        jobExecutionResult.registerError(
                                "Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = "
                                        + podEventId);
                    }
                }
            } else if (orderItemsToActivate.size() > 1) {
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD,
                        "EN REJET");
                log.error("Erreur plusieurs OrderItems trouvés");
                jobExecutionResult.registerError("Erreur plusieurs OrderItems trouvés");
            } else {
                OrderItem orderItem = orderItemsToActivate.get(0);
                Long pevent_id = Long.valueOf(podEvent.get("id").toString());
                orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(
                        CustomEntityInstance.class.getName(), null, pevent_id.toString()));
                // The raw event date is stored with no parsing, unlike the activation job's
                // effective date.
                orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));

                // The order item is saved before the event row is set to TRAITE, so a failing
                // update leaves the event pending.
                orderItemService.update(orderItem);
                customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD,
                        "TRAITE");
                jobExecutionResult.registerSucces();
            }

    }

    private List<OrderItem> fetchOrderItems(final Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.MODIFY);
        // Items whose subscription is CLOSED are excluded; the remaining filtering happens in
        // memory, as in the activation job.
        filter.put("ne subscription.status", SubscriptionStatusEnum.CLOSED);

        return orderItemService.list(new PaginationConfiguration(filter)).stream().filter(orderItem -> {
            EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem
                    .getCfValue("cf_orderit_pod_id");
            return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                    && Objects.nonNull(podReferenceWrapper)
                    && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
        }).collect(Collectors.toList());
    }


    private boolean isModificationType(Map<String, Object> podEventWithStatutToProcess) {
        return "CONTRAT".equals(podEventWithStatutToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList("MCF", "MCT").contains(podEventWithStatutToProcess.get("cf_pevent_event_nature"));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<String, Object>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A_TRAITER");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * Picks, for the given code, the value whose period ends last, using the start date when no
     * end date is set; returns null when the code has no values.
     */
    private CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
        CustomFieldValue cfValue = null;

        CustomFieldValues customFieldValues = entity.getCfValues();
        if (customFieldValues != null) {
            List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
            if (CollectionUtils.isNotEmpty(values)) {
                cfValue = values.stream().max(Comparator.comparing(customFieldValue -> getEndPeriode(customFieldValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
            }
        }
        return cfValue;
    }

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

    private Object getLastValueCfValue(PointOfDeliveryElec entity, String codeCfValue) {
        CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
        Object object = null;
        if (cfValue != null) {
            object = cfValue.getValue();
        }
        return object;
    }

    /**
     * A period without an end is ranked by its start date; no period gives null.
     */
    private Date getEndPeriode(DatePeriod period) {
        if (period != null && period.getTo() != null) {
            return period.getTo();
        } else {
            return period != null ? period.getFrom() : null;
        }
    }

}

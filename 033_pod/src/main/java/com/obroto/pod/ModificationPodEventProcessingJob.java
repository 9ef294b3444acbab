/*
 * Handles pod events still "A traiter" whose type is CONTRAT and whose nature is MCF or MCT. Each
 * one is matched against open MODIFY order items on the same delivery point. With a single match,
 * the event is linked to the item, its event date is copied into the item's planned date, and the
 * event becomes "Traité". Several matches set the event to "En rejet". With no match, an MCT event
 * whose subscribed power already equals the delivery point's is accepted as "Traité"; any other
 * MCT event, and every MCF event, is rejected with ERR_PODEVENT_201.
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
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;

@Stateless
public class ModificationPodEventProcessingJob extends Job {

    /**
     * Custom table of incoming pod events, shared by name with the other event jobs.
     */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    /**
     * Event column whose value must equal the code of an order item's cf_orderit_pod_id reference,
     * and which also serves as the delivery-point code for getPod.
     */
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    /**
     * Status column. Only "A traiter" rows are read, and this job writes back "Traité" or "En
     * rejet".
     */
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    /**
     * Set at the start of each execute call so that processModificationOrderItem can register
     * successes and errors.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess.stream()
                .filter(podEventWithStatusToProcess -> isModificationType(podEventWithStatusToProcess))
                .forEach(podEvent -> {
                    // Each event has its own try block, so a runtime failure on one event is
                    // registered as a generic error and the loop goes on. If the failure comes
                    // before a status write, that event stays "A traiter" and is read again on the
                    // next run.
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
     * The number of candidates picks the branch: none leads to the power check or a rejection,
     * more than one to a rejection, and exactly one to linking.
     */
    private void processModificationOrderItem(Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
        // Parsed once from the row id for the status updates in the no-match and multiple-match
        // branches.
        Long podEventId = Long.valueOf(podEvent.get("id").toString());
        if (orderItemsToActivate.isEmpty()) {
            // Only the no-match branch needs the delivery point, and it needs it just to compare
            // subscribed powers.
            PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);
           // When no delivery point is found, an error is registered but no status is written, so
           // the event remains "A traiter".
           if(Objects.isNull(pointOfDeliveryElec)){
               log.error("point of delevery not found "+ podEvent.get("cf_pevent_ext_id"));
               jobExecutionResult.registerError("point of delevery not found "+ podEvent.get("cf_pevent_ext_id"));
               return;
           }
            // A null nature makes this line throw; the event is then counted as a generic error and
            // keeps "A traiter". Both powers are compared as numbers when possible, and a null power
            // on either side counts as different.
            if(podEvent.get("cf_pevent_event_nature").equals("MCT") &&
                    isSamePower(pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite"), podEvent.get("cf_pevent_puiss_souscrite"))) {
                // Example: the point has power "6" and the event has "6.0". isSamePower finds them
                // equal, so the event is closed as "Traité" and counted as a success even though
                // no order item was linked.
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
                jobExecutionResult.registerSucces();

            }else if(podEvent.get("cf_pevent_event_nature").equals("MCT")){
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
                log.error("ERR_PODEVENT_201");
                jobExecutionResult.registerError("ERR_PODEVENT_201");
                log.error("Aucune commande en attente pour la modification de PS/FTA, podEventId = {}", podEventId);
                jobExecutionResult.registerError("Aucune commande en attente pour la modification de PS/FTA, podEventId = "+podEventId);
            }else if(podEvent.get("cf_pevent_event_nature").equals("MCF")){
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
                log.error("ERR_PODEVENT_201");
                jobExecutionResult.registerError("ERR_PODEVENT_201");
                log.error("Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = {}", podEventId);
                jobExecutionResult.registerError("Aucune commande en attente pour la modification du calendrier fournisseur, podEventId = "+podEventId);
            }
        } else if (orderItemsToActivate.size() > 1) {
            // Only the status is changed here. No error-code columns are written, and none of the
            // candidate items is touched.
            customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
            log.error("Erreur plusieurs OrderItems trouvés");
            jobExecutionResult.registerError("Erreur plusieurs OrderItems trouvés");
        } else {
            OrderItem orderItem = orderItemsToActivate.get(0);
            Long pevent_id = Long.valueOf(podEvent.get("id").toString());
            // The link and the planned date are set in memory on the item and then persisted
            // together by the update call on the next line.
            orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, pevent_id.toString()));            orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));
            orderItemService.update(orderItem);
            // Now that the item carries this event, it no longer appears in later fetchOrderItems
            // calls during the same run.
            customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
            jobExecutionResult.registerSucces();
        }
    }

    /**
     * Compares both values as numbers, ignoring scale and surrounding spaces. If either value does
     * not parse as a number, it falls back to exact string equality. Example: "9" and " 9.00 "
     * give true; "9k" and "9k" fail to parse and are then equal as strings.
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
     * Candidates are MODIFY order items whose subscription is not CLOSED, that are not yet linked
     * to an event, and whose pod reference code equals the event's cf_pevent_ext_id.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.MODIFY);
        filter.put("ne subscription.status", SubscriptionStatusEnum.CLOSED);
        return orderItemService.list(new PaginationConfiguration(filter)).stream()
                .filter(orderItem -> {
                    EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                    return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                            && Objects.nonNull(podReferenceWrapper)
                            && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                }).collect(Collectors.toList());
    }

    /**
     * The type must be exactly "CONTRAT" and the nature MCF or MCT. A null nature fails this
     * check, so it never reaches processModificationOrderItem.
     */
    private boolean isModificationType(Map<String, Object> podEventWithStatusToProcess) {
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) && Arrays.asList("MCF", "MCT")
                .contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    /**
     * @see org.cyberix.service.job.Job#getJobCategory()
     */
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
    /**
     * The ext id column is cast to String before the lookup. The caller treats a null result as a
     * delivery point that was not found.
     */
    private PointOfDeliveryElec getPod(Map<String, Object> podEvent){
        return (pointOfDeliveryElecService).findByCode((String)podEvent.get("cf_pevent_ext_id"));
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

/*
 * Imports pending activation events from the ct_pod_event custom table and links each one to the
 * single open order item for the same point of delivery. Rows with status A_TRAITER are read, and
 * only CONTRAT events with an activation nature are kept. Each kept event is matched in memory
 * against the open ADD order items. Zero or several matches reject the event with an error code
 * and message. Exactly one match gets a link to the event and the event date as its activation and
 * subscription date, and the event is marked TRAITE.
 */
package com.cytemex.pod;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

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
     * Custom table read for rows to process and written back with status, error code and error
     * message per event id.
     */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";


    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    /**
     * Keeps order items whose status is neither COMPLETED nor CANCELLED and whose action is ADD;
     * fetchOrderItems binds both parameters.
     */
    private static final String QL_SELECT_ORDER_ITEM = "select oi from OrderItem oi where oi.status not in (:status) and oi.action=:action";
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils
            .getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils
            .getServiceInterface("CustomTableService");
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils
            .getServiceInterface("OrderItemService");

    /**
     * Set at the start of each execute so rejectPodEvent, called from inside the stream, registers
     * errors on the current run's result.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
            throws BusinessException {

        this.jobExecutionResult = jobExecutionResult;

        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess.stream()
                .filter(podEventWithStatusToProcess -> isActivationType(podEventWithStatusToProcess))
                .map(podEvent -> {
                    List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                    if (orderItemsToActivate.isEmpty()) {
                        String messageErreur = "Aucune commande en attente pour cet \u00e9v\u00e9nement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_101", messageErreur);
                        return null;
                    }
                    if (orderItemsToActivate.size() > 1) {
                        String messageErreur = "Plusieurs commandes en attente pour cet \u00e9v\u00e9nement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_102", messageErreur);
                        return null;
                    }
                    // The single-entry map carries the event and its item together into the
                    // forEach below.
                    return Collections.singletonMap(podEvent, orderItemsToActivate.get(0));
                })
                .filter(Objects::nonNull)
                .forEach(podEventAndOrderItem -> podEventAndOrderItem.keySet().iterator().forEachRemaining(
                        podEvent -> {
                            OrderItem attachedOrderItem = podEventAndOrderItem.get(podEvent);
                            // Linking the item to the event also removes it from later
                            // fetchOrderItems results, since items with cf_orderit_podevent
                            // already set are skipped.
                            customFieldInstanceService.setCFValue(attachedOrderItem, "cf_orderit_podevent",
                                    new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEvent.get("id").toString()));
                            attachedOrderItem.setCfValue("cf_orderit_effective_activation_date",
                                    formatDate(podEvent.get("cf_pevent_event_date").toString(), "yyyy-MM-dd"));
                            // Activation date and subscription date both come from the same event
                            // date, parsed by formatDate; unparseable text gives null rather than
                            // an exception.
                            attachedOrderItem.getSubscription().setSubscriptionDate(formatDate(podEvent.get("cf_pevent_event_date").toString(), "yyyy-MM-dd"));
                            orderItemService.update(attachedOrderItem);
                            Long pevent_id = Long.valueOf(podEvent.get("id").toString());
                            // Setting TRAITE takes the event out of the A_TRAITER rows read on
                            // later runs.
                            customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD, "TRAITE");

                        }
                ));
    }


    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {

        List<OrderStatusEnum> statusNotIn = Arrays.asList(OrderStatusEnum.COMPLETED, OrderStatusEnum.CANCELLED);
        EntityManager em = orderItemService.getEntityManager();
        // The query runs once per event and loads every open ADD item; the matching on point of
        // delivery happens in the stream below.
        List<OrderItem> ordersItem = em.createQuery(QL_SELECT_ORDER_ITEM)
                .setParameter("status", statusNotIn)
                .setParameter("action", OrderItemActionEnum.ADD)
                .getResultList();
        return ordersItem.stream()
                .filter(orderItem -> {
                    EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                    // An item matches only when it is not yet linked to any event and its
                    // cf_orderit_pod_id reference code equals the event's cf_pevent_ext_id by
                    // equals, so a case difference or a non-String value never matches.
                    return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent")) &&
                            Objects.nonNull(podReferenceWrapper) &&
                            podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                })
                .collect(Collectors.toList());
    }

    private void rejectPodEvent(Map<String, Object> podEvent, String errorCode, String message) {
        // The id is read as text and parsed, so it must hold numeric text.
        Long pevent_id = Long.valueOf(podEvent.get("id").toString());
        // The status, code and message columns are written one by one, so the table row records
        // why the event was rejected.
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id,
                CF_PEVENT_STATUT_CORE_FIELD, "TRAITEMENT_EN_REJET");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id,
                "cf_pevent_err_code", errorCode);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id,
                "cf_pevent_err_message", message);
        log.error(errorCode);
        jobExecutionResult.registerError(errorCode);
        log.error(message + pevent_id);
        jobExecutionResult.registerError(message + pevent_id);
    }

    private boolean isActivationType(Map<String, Object> podEventWithStatusToProcess) {
        // Events that fail this test keep their A_TRAITER status and are read again on every run.
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList("PMES", "MES", "CFNE", "CFN").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        // The filter restricts the listing to rows whose status column is A_TRAITER.
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A_TRAITER");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }


    /**
     * Parsing with a ParsePosition returns null on unparseable text instead of throwing, and
     * ignores any text after the matched pattern, so with yyyy-MM-dd a value with a trailing time
     * part yields the date at midnight in the default time zone.
     */
    public static Date formatDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date, new ParsePosition(0));
    }

}

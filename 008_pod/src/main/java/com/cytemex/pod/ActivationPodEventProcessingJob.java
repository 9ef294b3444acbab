/*
 * Finds contract activation events in the ct_pod_event custom table and attaches each one to the
 * single open order item for the same point of delivery. Rows whose cf_pevent_statut_core is
 * A_TRAITER are loaded. Only events of type CONTRAT with nature PMES, MES, CFNE or CFN are kept.
 * Each kept event is compared against every open ADD order item. With exactly one match, the item
 * gets the event reference and an effective activation date, and the event is set to TRAITE. With
 * no match or several matches, rejectPodEvent marks the event TRAITEMENT_EN_REJET and records the
 * error in the job result, which execute stores first.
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

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    /**
     * Selects open ADD order items by excluding the statuses passed in, which fetchOrderItems sets
     * to COMPLETED and CANCELLED.
     */
    private static final String QL_SELECT_ORDER_ITEM = "select oi from OrderItem oi where oi.status not in (:status) and oi.action=:action";

    /**
     * The services are looked up by name through EjbUtils when the bean instance is built, not
     * injected.
     */
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils
            .getServiceInterface("CustomTableService");

    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");

    /**
     * Set at the start of each run so that rejectPodEvent, which has no parameter for it, can
     * register errors on the current result.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
            throws BusinessException {
        // This must be assigned before the stream runs, because rejected events write their errors
        // to this field.
        this.jobExecutionResult = jobExecutionResult;

        final List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess.stream()
                .filter(podEventWithStatusToProcess -> isActivationType(podEventWithStatusToProcess))
                .map(podEvent -> {
                    // Each event runs its own query, then the results are filtered in memory for
                    // this event.
                    List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);

                    if (orderItemsToActivate.isEmpty()) {
                        String messageErreur = "Aucune commande en attente pour cet événement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_101", messageErreur);
                        return null;
                    }
                    
                    if (orderItemsToActivate.size() > 1) {
                        String messageErreur = "Plusieurs commandes en attente pour cet événement";
                        rejectPodEvent(podEvent, "ERR_PODEVENT_102", messageErreur);
                        return null;
                    }

                    // Pairs the event with its only matching item; the null returned for rejected
                    // events is dropped by the next filter.
                    return Collections.singletonMap(podEvent, orderItemsToActivate.get(0));
                })
                .filter(Objects::nonNull)
                .forEach(podEventAndOrderItem -> {
                    // The map holds exactly one key, so this loop runs once per accepted event.
                    podEventAndOrderItem.keySet().iterator().forEachRemaining(podEvent -> {
                        OrderItem attachedOrderItem = podEventAndOrderItem.get(podEvent);
                        // Links the item to the event by wrapping the event's id as a custom
                        // entity instance reference.
                        customFieldInstanceService.setCFValue(attachedOrderItem, "cf_orderit_podevent",
                                new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEvent.get("id").toString()));
                        // formatDate reads the leading yyyy-MM-dd part of the string and ignores
                        // any trailing text; if nothing parses, null is stored.
                        attachedOrderItem.setCfValue("cf_orderit_effective_activation_date",
                                formatDate(podEvent.get("cf_pevent_event_date").toString(), "yyyy-MM-dd"));
                        orderItemService.update(attachedOrderItem);

                        Long pevent_id = Long.valueOf(podEvent.get("id").toString());

                        // The event is marked TRAITE only after the item update, so it no longer
                        // matches the A_TRAITER filter on later runs.
                        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id,
                                CF_PEVENT_STATUT_CORE_FIELD, "TRAITE");
                    });
                });
    }

    private List<OrderItem> fetchOrderItems(final Map<String, Object> podEvent) {
        List<OrderStatusEnum> statusNotIn = Arrays.asList(OrderStatusEnum.COMPLETED, OrderStatusEnum.CANCELLED);
        EntityManager em = orderItemService.getEntityManager();
        List<OrderItem> ordersItem = em.createQuery(QL_SELECT_ORDER_ITEM)
                .setParameter("status", statusNotIn)
                .setParameter("action", OrderItemActionEnum.ADD)
                .getResultList();

        // An item matches only if it is not yet linked to any event and its POD reference code
        // equals the event's cf_pevent_ext_id value under Object.equals.
        return ordersItem.stream().filter(orderItem -> {
            EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem
                    .getCfValue("cf_orderit_pod_id");
            return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                    && Objects.nonNull(podReferenceWrapper)
                    && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
        }).collect(Collectors.toList());
    }

    private void rejectPodEvent(final Map<String, Object> podEvent,
                                final String errorCode,
                                final String message
    ) {
        // The row id is parsed from its string form; a non-numeric id throws
        // NumberFormatException.
        Long pevent_id = Long.valueOf(podEvent.get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, CF_PEVENT_STATUT_CORE_FIELD,
                "TRAITEMENT_EN_REJET");
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_code", errorCode);
        customTableService.updateValue(CT_POD_EVENT_TABLE, pevent_id, "cf_pevent_err_message", message);
        log.error(errorCode);
        // Two errors are registered per rejection: the bare code, then the message with the id
        // appended directly, for example "...pour cet événement42".
        jobExecutionResult.registerError(errorCode);
        log.error(message + pevent_id);
        jobExecutionResult.registerError(message + pevent_id);
    }

    private boolean isActivationType(Map<String, Object> podEventWithStatusToProcess) {
        // Both the event type and the event nature must match; a missing type or nature fails the
        // check.
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList("PMES", "MES", "CFNE", "CFN").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<String, Object>();
        filter.put("cf_pevent_statut_core", "A_TRAITER");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        // Rows are filtered on the core status column, so events already marked TRAITE or
        // TRAITEMENT_EN_REJET are not picked up again.
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * @param date   la chaine du format donné
     * @param format le format demander
     * @return objet Date
     */
    public static Date formatDate(String date, String format) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // ParsePosition overload returns null instead of throwing when parsing fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date, new ParsePosition(0));
    }

}

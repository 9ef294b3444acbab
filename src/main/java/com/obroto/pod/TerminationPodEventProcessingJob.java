/*
 * Reads the ct_pod_event rows whose status is "A traiter" and keeps those with type CONTRAT and
 * nature RES or CFNS. For each, it looks for non-completed DELETE order items for the same point
 * that are not yet linked to an event. With none, it runs the termination order creation script
 * for the point and marks the event "Traité". With exactly one, it links the event to the item,
 * sets the planned date, adds a termination date characteristic and marks the event "Traité". With
 * several, it sets "En rejet". A failure on one event is logged and registered, and the others
 * still run.
 */
package com.obroto.pod;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.order.OrderProductCharacteristicEnum;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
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
import org.cyberix.service.script.ScriptInstanceService;
import org.tmf.dsmapi.catalog.resource.order.ProductCharacteristic;
import org.tmf.dsmapi.catalog.resource.order.ProductOrderItem;

@Stateless
public class TerminationPodEventProcessingJob extends Job {

    /**
     * The status PodUpdateFromPodEventJob gives an event after a successful update; only rows with
     * this status are read here.
     */
    private static final String A_TRAITER = "A traiter";

    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";

    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    private final PointOfDeliveryElecService pointOfDeliveryElecService;

    private final CustomTableService customTableService;

    private final OrderItemService orderItemService;


    private ScriptInstanceService scriptInstanceService;

    private JobExecutionResultImpl jobExecutionResult;

    public TerminationPodEventProcessingJob() {
        pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
        customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
        orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");
        scriptInstanceService = (ScriptInstanceService) EjbUtils.getServiceInterface(ScriptInstanceService.class.getSimpleName());
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        // No sort order is given, so events are handled in the order the list returns them.
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        if (CollectionUtils.isNotEmpty(podEventsWithStatusToProcess)) {
            podEventsWithStatusToProcess
                    .stream()
                    .filter(podEventWithStatusToProcess -> isTerminationType(podEventWithStatusToProcess))
                    .forEach(podEvent -> {
                        // Catching inside the loop keeps one failing event from stopping the rest
                        // of the run.
                        try {
                        List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                        processModificationOrderItem(podEvent, orderItemsToActivate);
                        } catch (Exception e) {
                        	log.error(e.getLocalizedMessage(), e);
                            this.jobExecutionResult.registerError(e.getLocalizedMessage());
                        }
                    });
        }
    }

    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, A_TRAITER);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    /**
     * Reached with null or an empty list when no item matches, because fetchOrderItems returns
     * null when the query finds nothing.
     */
    private void processModificationOrderItem(Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
    	Long podEventId = getPodEventId(podEvent);
        // No order item to modify
        if (CollectionUtils.isEmpty(orderItemsToActivate)) {
        	PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);
            // Only logged: the event keeps "A traiter" and will be read again on the next run.
            if (Objects.isNull(pointOfDeliveryElec)) {
                log.error("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                jobExecutionResult.registerError("point of delevery not found " + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                return ;
            }
        	Map<String, Object> initContext = new HashMap<>();
    	    initContext.put("pod", pointOfDeliveryElec);
    	    initContext.put("podevent", podEvent);
        	// The script receives the point under "pod" and the event row under "podevent". If it
        	// throws, execute catches the exception and the status is not changed.
        	scriptInstanceService.execute("com.obroto.contrat.TerminationOrderCreationScript", initContext);
        	customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
        	jobExecutionResult.registerSucces();
        } else {
        	// Several pending order items: reject the pod event
	        if (orderItemsToActivate.size() > 1) {
	            // Only the status column is written; no error code or message columns are set on
	            // the event.
	            customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
	            log.error("ERR_PODEVENT_301");
	            jobExecutionResult.registerError("ERR_PODEVENT_301");
	            log.error("Plusieurs commandes en attente pour la mise en service");
	            jobExecutionResult.registerError("Plusieurs commandes en attente pour la resiliation");
	        // One pending order item
	        } else {
	            // Set pod event id in order item
	            OrderItem orderItem = orderItemsToActivate.get(0);
	            // Linking the event marks the item as used: fetchOrderItems skips items whose
	            // cf_orderit_podevent is set, so this item is not matched again.
	            orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEventId.toString()));
	            // Set plannedDate in order item
	            orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));
	            // Add termination date characteristic to the order item source
	    		ProductOrderItem productOrderItem = ProductOrderItem.deserializeOrderItem(orderItem.getSource());
	    		productOrderItem.getProduct().getProductCharacteristic().add(new ProductCharacteristic(OrderProductCharacteristicEnum.TERMINATION_DATE.getCharacteristicName(), podEvent.get("cf_pevent_event_date").toString()));
	    		orderItem.setSource(ProductOrderItem.serializeOrderItem(productOrderItem));
	            customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");
	            orderItemService.update(orderItem);
	            jobExecutionResult.registerSucces();
	        }
        }
    }

	/**
	 * Accepts BigInteger, Long or a numeric String; for example, BigInteger 42 and "42" both give
	 * 42L. Null or any other type gives null, and an unparsable string is caught, logged and also
	 * gives null.
	 */
	private Long getPodEventId(Map<String, Object> podEvent) {
		Long podEventId = null;
		try {
			Object	podEventIdObject = podEvent.get("id");
				if (podEventIdObject != null) {
					if (podEventIdObject instanceof BigInteger) {
						 podEventId = ((BigInteger) podEventIdObject).longValue();
					}
					if (null == podEventId) {
						if (podEventIdObject instanceof Long) {
							podEventId = (Long) podEventIdObject;
						}
					}
					if (null == podEventId) {
						if (podEventIdObject instanceof String) {
							podEventId = Long.valueOf((String) podEventIdObject);
						}
					}
			}
		} catch (Exception e) {
			podEventId = null;
			log.error("Error while trying to get pod event id {}", e.getLocalizedMessage(), e);
		}
		return podEventId;
	}

    /**
     * Queries all DELETE items with the "ne status" COMPLETED filter for every point, then keeps
     * those with no linked event whose point reference code equals the event's cf_pevent_ext_id.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.DELETE);
        filter.put("ne status", OrderStatusEnum.COMPLETED);
        List<OrderItem> orderItems = orderItemService.list(new PaginationConfiguration(filter));
        if (CollectionUtils.isNotEmpty(orderItems)) {
            return orderItems.stream()
                    .filter(orderItem -> {
                        EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                        return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                                && Objects.nonNull(podReferenceWrapper)
                                && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                    })
                    .collect(Collectors.toList());
        }
        return null;
    }

    /**
     * True only when the type is CONTRAT and the nature is RES or CFNS; a null type or nature
     * gives false.
     */
    private boolean isTerminationType(Map<String, Object> podEventWithStatusToProcess) {
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) &&
                Arrays.asList(
                        "RES",
                        "CFNS"
                ).contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }

    /**
     * Looks the point up by the event's cf_pevent_ext_id, which is cast to String.
     */
    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

}

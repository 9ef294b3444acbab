/*
 * Finds the subscription with one native PostgreSQL query on the access point's custom-field JSON.
 * It then builds a TMF ProductOrderItem with a delete action and a termination-date
 * characteristic, and serialises it as the source of a new in-progress OrderItem. That order item
 * carries the POD, the event and the planned date as custom fields. The subscription must be read
 * first, because it supplies both the order item's subscription and its user account. A missing
 * input or a missing subscription stops with a BusinessException before anything is created.
 */
package com.obroto.contrat;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.order.OrderProductCharacteristicEnum;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.service.order.OrderItemService;
import org.cyberix.service.script.Script;
import org.tmf.dsmapi.catalog.resource.order.ProductCharacteristic;
import org.tmf.dsmapi.catalog.resource.order.ProductOrderItem;
import org.tmf.dsmapi.catalog.resource.product.Product;

/**
 * Script run by TerminationPodEventProcessingJob for a termination event (RES, CFNS) that no
 * pending DELETE order item awaits: creates the termination order item of the active subscription
 * whose access point references the POD, already linked to the event, with the event date as
 * planned date and as the product's termination date.
 * Context: "pod" the PointOfDeliveryElec, "podevent" the ct_pod_event record (column name to value).
 * The created order item is returned under RESULT_VALUE.
 */
public class TerminationOrderCreationScript extends Script {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Context key of the PointOfDeliveryElec whose code drives the subscription lookup and the
     * order item code.
     */
    private static final String CONTEXT_POD = "pod";

    /**
     * Context key of the event record, read as a map from column name to value.
     */
    private static final String CONTEXT_POD_EVENT = "podevent";

    /**
     * Lower-case action written into the TMF source, separate from OrderItemActionEnum.DELETE set
     * on the entity itself.
     */
    private static final String ACTION_DELETE = "delete";

    /** Latest active subscription whose access point carries the POD code. */
    private static final String GET_ACTIVE_SUBSCRIPTION_BY_POD = "select acc.subscription_id from medina_access acc "
            + "join billing_subscription sub on acc.subscription_id=sub.id where sub.status='ACTIVE' "
            + "and cast(acc.cf_values as json)#>>'{cf_access_pod_id,0,entity,code}' = :p_pod_code order by acc.id desc limit 1";

    /**
     * Serves both the native query and the creation of the order item.
     */
    private final OrderItemService orderItemService = (OrderItemService) getServiceInterface(OrderItemService.class.getSimpleName());

    @SuppressWarnings("unchecked")
    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        PointOfDeliveryElec pod = (PointOfDeliveryElec) context.get(CONTEXT_POD);
        Map<String, Object> podEvent = (Map<String, Object>) context.get(CONTEXT_POD_EVENT);
        // Both context entries are mandatory; the check runs before any database access.
        if (pod == null || podEvent == null) {
            throw new BusinessException("TerminationOrderCreationScript : pod et podevent sont obligatoires");
        }
        // The JSON path reads the code of the first entity reference in cf_access_pod_id, and
        // limit 1 leaves at most one id, that of the latest access.
        List<Object> subscriptionIds = orderItemService.getEntityManager().createNativeQuery(GET_ACTIVE_SUBSCRIPTION_BY_POD)
                .setParameter("p_pod_code", pod.getCode()).getResultList();
        if (subscriptionIds.isEmpty()) {
            throw new BusinessException("Aucun contrat actif pour le PDL " + pod.getCode() + ", podEventId " + podEvent.get("id"));
        }
        // A native query returns a raw driver numeric type for the id, hence the cast to Number
        // before longValue.
        Subscription subscription = orderItemService.getEntityManager().find(Subscription.class, ((Number) subscriptionIds.get(0)).longValue());
        // Kept as the raw column object: its text feeds the termination characteristic, while the
        // object itself becomes the planned date; a null date leaves both null.
        Object eventDate = podEvent.get("cf_pevent_event_date");

        Product product = new Product();
        product.getProductCharacteristic().add(new ProductCharacteristic(OrderProductCharacteristicEnum.TERMINATION_DATE.getCharacteristicName(),
                eventDate != null ? eventDate.toString() : null));
        ProductOrderItem productOrderItem = new ProductOrderItem();
        productOrderItem.setAction(ACTION_DELETE);
        productOrderItem.setProduct(product);

        OrderItem orderItem = new OrderItem();
        // Built from the POD code and the event id, e.g. POD "30001234567890" and event 42 give
        // "RES_30001234567890_42".
        orderItem.setCode("RES_" + pod.getCode() + "_" + podEvent.get("id"));
        orderItem.setAction(OrderItemActionEnum.DELETE);
        orderItem.setStatus(OrderStatusEnum.IN_PROGRESS);
        orderItem.setSubscription(subscription);
        // The user account is taken from the subscription, so the order item stays attached to the
        // same account.
        orderItem.setUserAccount(subscription.getUserAccount());
        // The source keeps the serialised TMF item, so the termination date travels with the order
        // item.
        orderItem.setSource(ProductOrderItem.serializeOrderItem(productOrderItem));
        // The POD is referenced by its code, with no id given.
        orderItem.setCfValue(ObrotoContratConstants.CF_ORDERIT_POD_ID, new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, pod.getCode()));
        // The event is referenced by its id turned into text, as the code of a custom entity
        // instance.
        orderItem.setCfValue(ObrotoContratConstants.CF_ORDERIT_PODEVENT,
                new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, String.valueOf(podEvent.get("id"))));
        orderItem.setCfValue(ObrotoContratConstants.CF_ORDERIT_PLANNED_DATE, eventDate);
        // Created through the service, and the same instance is returned to the caller under
        // RESULT_VALUE.
        orderItemService.create(orderItem);
        log.info("Commande de resiliation {} creee pour le PDL {}", orderItem.getCode(), pod.getCode());
        context.put(RESULT_VALUE, orderItem);
    }
}

/*
 * Processes termination events for points of delivery (POD) and links each one to a termination
 * order. It selects pending ct_pod_event rows, then looks up at most two open DELETE order items
 * for each event's POD code. With no item, a script creates a termination order for the POD. With
 * one item, the event is linked to it and its termination date is stamped on it. With more than
 * one, the event is rejected. The jobExecutionResult field is set at the start of execute, and
 * every helper writes its counts there, so helpers work only after execute has assigned it.
 */
package com.obroto.pod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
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
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;
import org.cyberix.service.script.ScriptInstanceService;
import org.tmf.dsmapi.catalog.resource.order.ProductCharacteristic;
import org.tmf.dsmapi.catalog.resource.order.ProductOrderItem;

/**
 * This job reads and process the POD Event
 *
 */

@Stateless
public class TerminationPodEventProcessingJob extends Job {

    /**
     * Status the event selection filters on; moving a row to TRAITÉ or to the reject status takes
     * it out of later runs.
     */
    private static final String A_TRAITER = "A traiter";
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";
    private static final String RES = "RES";
    private static final String CFNS = "CFNS";
    private static final String IN_LIST_CF_PEVENT_EVENT_NATURE = "inList cf_pevent_event_nature";
    private static final String IN_LIST_CF_PEVENT_EVENT_TYPE = "inList cf_pevent_event_type";
    private static final String CONTRAT = "CONTRAT";
    private static final String CF_PEVENT_ERR_CODE = "cf_pevent_err_code";
    private static final String CF_PEVENT_ERR_MESSAGE = "cf_pevent_err_message";
    private static final String P_POD_CODE = "p_pod_code";
    private static final String POINT_OF_DELIVERY_ELEC_FIND_BY_CODE = "PointOfDeliveryElec.findByCode";
    private static final String UPDATE_CT_POD_EVENT_PART_1 = "update ct_pod_event set ";
    private static final String REJECT_POD_EVENT_QUERY_PART_3 = "' where id=";
    private static final String REJECT_POD_EVENT_QUERY_PART_2 = "', cf_pevent_err_message='";
    private static final String REJECT_POD_EVENT_QUERY_PART_1 = "update ct_pod_event set cf_pevent_statut_core='Traitement en rejet', cf_pevent_err_code='";
    private static final String PRM_ID = "prmId";
    private static final String ID = "id";
    private static final String POINT_OF_DELEVERY_NOT_FOUND = "point of delevery not found ";
    private static final String TRAITÉ = "Traité";

    private static final String CF_PEVENT_STATUT_CORE = "cf_pevent_statut_core";
    private static final String ERR_PODEVENT_301 = "ERR_PODEVENT_301";
    private static final String PLUSIEURS_COMMANDES_EN_ATTENTE_POUR_LA_RESIL = "Plusieurs commandes en attente pour la resiliation  ";
    private static final String EQUAL_QUOTE = "='";
    private static final String CF_PEVENT_EVENT_DATE = "cf_pevent_event_date";
    private static final String CF_ORDERIT_PLANNED_DATE = "cf_orderit_planned_date";
    private static final String CF_ORDERIT_PODEVENT = "cf_orderit_podevent";
    private static final String PARAM_POD = "pod";
    private static final String PARAM_POD_EVENT = "podevent";
  private static final String SCRITP_TERNINATION_ORDER_CRAETION = "com.obroto.contrat.TerminationOrderCreationScript";
    /**
     * Native query on cf_values JSON: the first cf_orderit_pod_id entity code must equal the POD
     * code, and cf_orderit_podevent must be absent, so an item already linked to an event is not
     * matched again. "limit 2" is enough to tell none, one and several apart; five matching items
     * return two rows and lead to a reject.
     */
    private static final String GET_ORDER_ITEMS_BY_POD = "select oi.* from ord_order_item oi join billing_subscription sub on oi.subscription_id=sub.id where oi.action='DELETE' and oi.status not in ('COMPLETED','CANCELLED') and sub.status != 'CLOSED'  and cast(oi.cf_values as json)#>>'{cf_orderit_pod_id,0,entity,code}' = :p_pod_code  and  cast(oi.cf_values as json)#>>'{cf_orderit_podevent,0,entity,code}' is null   limit 2";
    private static final String THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE = "there was an error during orderItem Processing phase";
    /**
     * The event nature is split on '_', and the event matches if any part is a nature_event of the
     * process. DISTINCT keeps an event whose parts "A_B" both match from being returned twice.
     */
    private static final String SELECT_POD_EVENT = " select distinct pe.*  from   CT_POD_NATURE_EVENT pn " + "           join ct_pod_event pe on  pn.nature_event = ANY(string_to_array(cf_pevent_event_nature, '_') ) " + " where pn.process= :myProcess " + " and pe.cf_pevent_statut_core = :stautCore " + " and pe.cf_pevent_event_type in   :type";

    /**
     * Services are looked up through EjbUtils when the bean is built, rather than injected.
     */
    private  final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
    private final    OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface(OrderItemService.class.getSimpleName());
    private ScriptInstanceService scriptInstanceService = (ScriptInstanceService) EjbUtils.getServiceInterface(ScriptInstanceService.class.getSimpleName());
    /**
     * Reassigned on each execute call, and read by the helpers below.
     */
    private JobExecutionResultImpl jobExecutionResult;
    
    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        // Must come before any helper call, because the helpers record errors and successes
        // through this field.
        this.jobExecutionResult = jobExecutionResult;
        // liste de pod events en libellé non traité
        List<Map<String, Object>> podEvents = getPodEventWithStatusToProcess();
        if (CollectionUtils.isNotEmpty(podEvents)) {
            // Events are handled one after another on the job thread, which alone writes to the
            // shared jobExecutionResult field. An exception from one event is only counted as an
            // error, and the other events still run.
            podEvents.stream().forEach(podEvent -> {
                // Events with a blank external id are skipped: nothing is counted and their status
                // stays unchanged, so they are selected again on the next run.
                String podCode = (String) podEvent.getOrDefault(CF_PEVENT_EXT_ID_FIELD, null);
                if (StringUtils.isNotBlank(podCode)) {
                    try {
                        List<OrderItem> orderItems = orderItemService.getEntityManager().createNativeQuery(GET_ORDER_ITEMS_BY_POD, OrderItem.class).setParameter(P_POD_CODE, podCode).getResultList();
                        processModificationOrderItem(podEvent, podCode, orderItems);
                    } catch (Exception e) {
                      this.jobExecutionResult.registerError(THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE);
                      this.jobExecutionResult.addReport(THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE);
                    }
                }
            });
        }
    }


    /**
     * Chooses the action from how many pending DELETE order items the POD has: none, exactly one,
     * or more than one. The event id comes from the row's id column.
     */
    private void processModificationOrderItem(Map<String, Object> podEvent, String podCode, List<OrderItem> orderItems) {
        String podEventIdAsString = podEvent.get(ID).toString();
        if (CollectionUtils.isEmpty(orderItems))  {
            // No pending order: a new termination order has to be created, which needs the POD
            // entity.
            PointOfDeliveryElec pointOfDeliveryElec = getPod(podCode);
            if (Objects.isNull(pointOfDeliveryElec)) {
              // Returns before registerSucces, and the event status is untouched, so the event
              // stays selectable.
              jobExecutionResult.registerError(POINT_OF_DELEVERY_NOT_FOUND + podEvent.get(CF_PEVENT_EXT_ID_FIELD));
              return;
            }
            Map<String, Object> initContext = new HashMap<>();
            initContext.put(PARAM_POD, pointOfDeliveryElec);
            initContext.put(PARAM_POD_EVENT, podEvent);
            // The script receives the POD entity and the raw event row under the keys "pod" and
            // "podevent".
            scriptInstanceService.execute(SCRITP_TERNINATION_ORDER_CRAETION, initContext);
            // Runs only after the script returns; if the script throws, execute counts the error
            // and the event keeps its status.
            unitUpdatePodEvent(podEventIdAsString, CF_PEVENT_STATUT_CORE_FIELD, TRAITÉ);
        } else if (orderItems.size() > 1) {
            // The message ends with the event id; for event 42 it is the constant text followed by
            // "42". The return skips the success count.
            rejectPodEvent(podEventIdAsString, ERR_PODEVENT_301,  PLUSIEURS_COMMANDES_EN_ATTENTE_POUR_LA_RESIL + podEventIdAsString);
          return;
        } else  {
            var orderItem = orderItems.get(0);
            // Stores a reference to the event's custom entity instance by id. This is what
            // excludes the item from GET_ORDER_ITEMS_BY_POD on later runs.
            orderItem.setCfValue(CF_ORDERIT_PODEVENT, new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null,podEventIdAsString));
            // The planned date is copied as the raw value read from the event row.
            orderItem.setCfValue(CF_ORDERIT_PLANNED_DATE,podEvent.get(CF_PEVENT_EVENT_DATE) );
            // The item source holds a serialized product order item. It is deserialized, given a
            // termination-date characteristic, and serialized back, so the stored payload carries
            // the event date. A null event date throws here, and execute counts that as an error.
            ProductOrderItem productOrderItem = ProductOrderItem.deserializeOrderItem(orderItem.getSource());
            productOrderItem.getProduct().getProductCharacteristic().add(new ProductCharacteristic(OrderProductCharacteristicEnum.TERMINATION_DATE.getCharacteristicName(),podEvent.get(CF_PEVENT_EVENT_DATE).toString() ));
            orderItem.setSource(ProductOrderItem.serializeOrderItem(productOrderItem));
            // The order item is saved before the event is marked TRAITÉ, so a failed save leaves
            // the event pending.
            orderItemService.updateNoCheck(orderItem);
            unitUpdatePodEvent(podEventIdAsString, CF_PEVENT_STATUT_CORE_FIELD, TRAITÉ);
        }
      // Reached only by the no-item branch after the script has run and by the single-item branch.
      jobExecutionResult.registerSucces();
    }

    /**
     * Moves the event row to the reject status, storing the error code and message through
     * customTableService.update keyed by the id in the map. Both the code and the message are then
     * recorded on the job result.
     */
    private void rejectPodEvent(String podEventIdAsString, String errorCode, String message) {
        StringBuffer rejectPodEventQuery = new StringBuffer()
            .append(REJECT_POD_EVENT_QUERY_PART_1).append(errorCode).append(REJECT_POD_EVENT_QUERY_PART_2).append(message).append(REJECT_POD_EVENT_QUERY_PART_3).append(podEventIdAsString);
        Map<String, Object> elemUpdate = new HashMap<String, Object>();
        elemUpdate.put(CF_PEVENT_STATUT_CORE_FIELD, "Traitement en rejet");
        elemUpdate.put(CF_PEVENT_ERR_CODE, errorCode);
        elemUpdate.put(CF_PEVENT_ERR_MESSAGE, message);
        // The id must parse as a long; a non-numeric id throws NumberFormatException.
        elemUpdate.put(ID, Long.valueOf(podEventIdAsString));
        customTableService.update(CT_POD_EVENT_TABLE, elemUpdate);
        
        jobExecutionResult.registerError(errorCode);
        jobExecutionResult.registerError(message);
    }

    /**
     * Writes one column of one ct_pod_event row, addressed by its numeric id.
     */
    private void unitUpdatePodEvent(String podEventIdAsString, String col, String value) {
        customTableService.updateValue(CT_POD_EVENT_TABLE, Long.valueOf(podEventIdAsString), col, value);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
    
    /**
     * Runs the named query with the code bound to prmId. It returns null on no result, several
     * results or any other exception, and the caller treats null as not found.
     */
    private PointOfDeliveryElec getPod(String code) {
        EntityManager entityManager = pointOfDeliveryElecService.getEntityManager();
        TypedQuery<PointOfDeliveryElec> typedQuery = entityManager.createNamedQuery(POINT_OF_DELIVERY_ELEC_FIND_BY_CODE, PointOfDeliveryElec.class);
        typedQuery.setParameter(PRM_ID, code );
        try {
            return typedQuery.getSingleResult();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Binds the process to DELETE, the status to A_TRAITER, and the type list to CONTRAT alone for
     * the "in :type" clause.
     */
    private  List<Map<String, Object>> getPodEventWithStatusToProcess(){
        Map<String, Object> params = new HashMap<>();
        params.put("myProcess", "DELETE");
        params.put("stautCore", A_TRAITER);
        params.put("type", Arrays.asList(CONTRAT));
        return orderItemService.executeNativeSelectQuery(SELECT_POD_EVENT,params);
    }
}

/*
 * Matches pending pod events of type CONTRAT, whose nature parts map to process ADD in
 * CT_POD_NATURE_EVENT, to the single open ADD order item on the same pod. execute stores the run's
 * result object in a field and loads the events with getPodEventWithStatusToProcess. For each
 * event with a non-blank cf_pevent_ext_id, it runs the pod query and hands the rows to
 * processModificationOrderItem. That method either rejects the event through rejectPodEvent, or
 * links the item to it, copies the event date and marks the event done through unitUpdatePodEvent.
 * The helpers report to the result object set at the start of execute, so execute must run first.
 */
package com.obroto.pod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.order.OrderItem;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;

@Stateless
public class ActivationPodEventProcessingJob extends Job {

    private static final String    CT_POD_EVENT_TABLE                                                   = "ct_pod_event";

    private static final String    CF_PEVENT_EXT_ID_FIELD                                               = "cf_pevent_ext_id";

    private static final String    CF_PEVENT_STATUT_CORE_FIELD                                          = "cf_pevent_statut_core";

    private static final String    A_TRAITER                                                            = "A traiter";

    private static final String    CONTRAT                                                               = "CONTRAT";

    private static final String    PMES                                                                = "PMES";

    private static final String    MES                                                                = "MES";

    private static final String    CFNE                                                               = "CFNE";

    private static final String    ID                                                                = "id";

    private static final String    IN_LIST_CF_PEVENT_EVENT_NATURE                                                                = "inList cf_pevent_event_nature";

    private static final String    IN_LIST_CF_PEVENT_EVENT_TYPE                                                               = "inList cf_pevent_event_type";

    private static final String    P_POD_CODE                                                           = "p_pod_code";

    private static final String    THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE               = "there was an error during orderItem Processing phase";

    // limit 2 is enough to tell none, one or several pending order items apart
    private static final String    GET_ORDER_ITEMS_BY_POD                                               = "select oi.* from ord_order_item oi  "
            + "where oi.action='ADD' and oi.status not in ('COMPLETED','CANCELLED')  "
            + "and cast(oi.cf_values as json)#>>'{cf_orderit_pod_id,0,entity,code}' = :p_pod_code and "
            + " cast(oi.cf_values as json)#>>'{cf_orderit_podevent,0,entity,code}' is null  "
            + "  limit 2";

    private static final String    CF_PEVENT_STATUT_CORE                                                = "cf_pevent_statut_core";

    private static final String    TRAITÉ                                                                = "Traité";

    private static final String    ERR_PODEVENT_101                                                     = "ERR_PODEVENT_101";

    private static final String    ERR_PODEVENT_102                                                     = "ERR_PODEVENT_102";

    private static final String    CF_PEVENT_EVENT_DATE                                                 = "cf_pevent_event_date";

    private static final String    CF_ORDERIT_PLANNED_DATE                                              = "cf_orderit_planned_date";

    private static final String    CF_ORDERIT_PODEVENT                                                  = "cf_orderit_podevent";

    private static final String    EQUAL_QUOTE                                                          = "='";

    private static final String    UPDATE_CT_POD_EVENT_PART_1                                           = "update ct_pod_event set ";

    private static final String    REJECT_POD_EVENT_QUERY_PART_3                                        = "' where id=";

    private static final String    REJECT_POD_EVENT_QUERY_PART_2                                        = "', cf_pevent_err_message='";

    private static final String    REJECT_POD_EVENT_QUERY_PART_1                                        = "update ct_pod_event set cf_pevent_statut_core='Traitement en rejet', cf_pevent_err_code='";

    private static final String    CF_PEVENT_ERR_CODE                                                   = "cf_pevent_err_code";

    private static final String    CF_PEVENT_ERR_MESSAGE                                                = "cf_pevent_err_message";

    /**
     * string_to_array splits the event nature on underscores, and the join keeps an event if any
     * part matches a nature_event row for the process. For a nature X_Y where both X and Y are
     * listed for ADD, the join yields the event twice and distinct folds it back to one row.
     */
    private static final String    SELECT_POD_EVENT                                                     = " select distinct pe.*  from   CT_POD_NATURE_EVENT pn            join ct_pod_event pe on  pn.nature_event = ANY(string_to_array(cf_pevent_event_nature, '_') )  where pn.process= :myProcess  and pe.cf_pevent_statut_core = :stautCore  and pe.cf_pevent_event_type"
            + " in   "
            + ":type";

    private static final String    PLUSIEURS_COMMANDES_EN_ATTENTE_POUR_LA_MODIFICATION_POD_EVENT_ID     = "Plusieurs commandes en attente pour la mise en service , podEventId   ";

    private static final String    AUCUNE_COMMANDE_EN_ATTENTE_POUR_LA_MES                               = "Aucune commande en attente pour la mise en service , podEventId  ";

    private final CustomTableService  customTableService  = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    private final  OrderItemService    orderItemService    = (OrderItemService) EjbUtils.getServiceInterface(OrderItemService.class.getSimpleName());

    /**
     * Set at the top of each execute call and read by processModificationOrderItem and
     * rejectPodEvent, which take no result parameter; it holds the current run's result only after
     * execute has assigned it.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {

        this.jobExecutionResult = jobExecutionResult;
        // Each map is one ct_pod_event row keyed by column name, as the native select returns it.
        List<Map<String, Object>> podEvents=getPodEventWithStatusToProcess();
        if (CollectionUtils.isNotEmpty(podEvents)) {
        // Events are handled one after another on the job thread, so the per-event work and the
        // shared jobExecutionResult are touched from a single thread.
        podEvents.stream().forEach(podEvent -> {
                // An event with a blank or missing cf_pevent_ext_id is skipped with no status
                // change and no error, so it keeps its pending status and comes back on the next
                // run.
                String podCode = (String) podEvent.getOrDefault(CF_PEVENT_EXT_ID_FIELD,null);
                if (StringUtils.isNotBlank(podCode)) {
                    try {
                        // The pod code is bound as a parameter, and the pod and event links are
                        // read from the JSON in cf_values. The null test on cf_orderit_podevent
                        // keeps an item already linked by an earlier event from being matched
                        // again.
                        List<OrderItem> orderItems = orderItemService.getEntityManager().
                                createNativeQuery(GET_ORDER_ITEMS_BY_POD, OrderItem.class).
                                setParameter(P_POD_CODE, podCode).
                                getResultList();
                        processModificationOrderItem(podEvent, podCode, orderItems);
                } catch (Exception e) {
                    jobExecutionResult.registerError(THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE);
                    jobExecutionResult.addReport(THERE_WAS_AN_ERROR_DURING_ORDER_ITEM_PROCESSING_PHASE);
                }
            }
        });
        }
        }

    private void processModificationOrderItem(Map<String, Object> podEvent, String podCode, List<OrderItem> orderItems) {
        // The id comes back from the native query as whatever numeric type the driver uses, so it
        // goes through toString before parsing; a null id throws and lands in the catch in
        // execute.
        Long podEventId = Long.valueOf((podEvent.get(ID)).toString());
        // Zero items gives ERR_PODEVENT_101 and two items, the most the query returns, gives
        // ERR_PODEVENT_102. For event 42 the stored message is the constant text followed by 42.
        if (CollectionUtils.isEmpty(orderItems)) {
            rejectPodEvent(
                    podEventId.toString(), ERR_PODEVENT_101,
                    AUCUNE_COMMANDE_EN_ATTENTE_POUR_LA_MES + podEventId);
        } else if (orderItems.size() > 1) {
                rejectPodEvent(
                    podEventId.toString(), ERR_PODEVENT_102, PLUSIEURS_COMMANDES_EN_ATTENTE_POUR_LA_MODIFICATION_POD_EVENT_ID            + podEventId);
            }
        else {
            OrderItem orderItem = orderItems.get(0);
            // The reference carries the event id as its code, which is what the lookup query tests
            // to leave this item out of later runs.
            orderItem.setCfValue(CF_ORDERIT_PODEVENT ,new org.cyberix.model.crm.EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEventId.toString()));
            // The event date is copied as the raw value from the row map, with no conversion.
            orderItem.setCfValue(CF_ORDERIT_PLANNED_DATE,  podEvent.get(CF_PEVENT_EVENT_DATE));
            // The item is saved before the event is marked done; if the save throws, the event
            // keeps its pending status and is picked up again on the next run.
            orderItemService.updateNoCheck(orderItem);
            unitUpdatePodEvent(
                    podEventId.toString(), CF_PEVENT_STATUT_CORE, TRAITÉ);
            // Only this branch counts a success; a rejected event counts two errors instead.
            jobExecutionResult.registerSucces();
        }
    }

    /**
     * Writes the rejected status, error code and message onto the row whose id is in the map, in
     * one update call. It then records the code and the message as two separate errors on the run
     * result.
     */
    private void rejectPodEvent(String podEventIdAsString, String errorCode, String message) {

        Map<String, Object> elemUpdate=new HashMap<>();
        elemUpdate.put(CF_PEVENT_STATUT_CORE,"Traitement en rejet");
        elemUpdate.put(CF_PEVENT_ERR_CODE,errorCode);
        elemUpdate.put(CF_PEVENT_ERR_MESSAGE,message);
        elemUpdate.put(ID,Long.valueOf(podEventIdAsString));
        customTableService.update(CT_POD_EVENT_TABLE,elemUpdate);

        jobExecutionResult.registerError(errorCode);
        jobExecutionResult.registerError(message);
    }

    /**
     * Sets one column of one ct_pod_event row, parsing the id string back to a Long.
     */
    private void unitUpdatePodEvent(String podEventIdAsString, String col, String value) {

        customTableService.updateValue(CT_POD_EVENT_TABLE,Long.valueOf(podEventIdAsString),col,value);

    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Binds process ADD, the pending status and a one-element type list holding CONTRAT to the
     * named parameters of SELECT_POD_EVENT, so only CONTRAT events with an ADD nature come back.
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> params = new HashMap<>();
        params.put("myProcess", "ADD");
        params.put("stautCore", A_TRAITER);
        params.put("type", Arrays.asList(CONTRAT));
        return orderItemService.executeNativeSelectQuery(SELECT_POD_EVENT, params);
    }
}

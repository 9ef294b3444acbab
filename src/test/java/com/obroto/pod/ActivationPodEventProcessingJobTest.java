/*
 * Checks that the activation job matches pending CONTRAT/MES events to open ADD order items for
 * the same POD. One event has a POD with an IN_PROGRESS ADD item, and the other has a POD with no
 * item at all. After the run, the matched event is Traité and the item holds a link to it plus a
 * planned date. The unmatched event is rejected with ERR_PODEVENT_101. The static helpers item,
 * event and row are reused by the other POD job tests to seed order items and events and to read
 * event rows back.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ActivationPodEventProcessingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void linksEventOfAnAddNatureToTheSingleOpenAddItemAndRejectsEventWithoutItem() {
        // The nanoTime suffix keeps the POD code unique, so items and events from earlier runs
        // cannot match this one.
        String pod = "OBR-ACT-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Seeds the ct_pod_nature_event row that pairs nature MES with process ADD, alongside
            // the ADD item created next.
            em.createNativeQuery("insert into ct_pod_nature_event (nature_event, process) values ('MES', 'ADD')").executeUpdate();
            OrderItem item = item(em, pod, OrderItemActionEnum.ADD);
            // Ids are returned as item, matched event, unmatched event; the -NONE suffix gives a
            // POD for which no order item exists.
            return new Long[] { item.getId(), event(em, pod, "CONTRAT", "MES", "A traiter"), event(em, pod + "-NONE", "CONTRAT", "MES", "A traiter") };
        });

        JobRunner.run(ActivationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", row(ids[1]).get("cf_pevent_statut_core"));
        Map<String, Object> rejected = row(ids[2]);
        assertEquals("Traitement en rejet", rejected.get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_101", rejected.get("cf_pevent_err_code"));
        OrderItem item = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        // The event link is an entity reference whose code is the event id written as a string.
        assertEquals(ids[1].toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        assertNotNull(item.getCfValue("cf_orderit_planned_date"));
    }

    /**
     * Persists an IN_PROGRESS item whose code is the POD and whose cf_orderit_pod_id references a
     * PointOfDeliveryElec by that same code; callers must be inside a transaction because it calls
     * persist.
     */
    public static OrderItem item(EntityManager em, String pod, OrderItemActionEnum action) {
        OrderItem item = new OrderItem();
        item.setCode(pod);
        item.setAction(action);
        item.setStatus(OrderStatusEnum.IN_PROGRESS);
        item.setCfValue("cf_orderit_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, pod));
        em.persist(item);
        return item;
    }

    /**
     * Inserts the event by native SQL with a fixed event date of 2024-03-05 and gets the new id
     * from the returning clause; the result is cast to Number so whatever numeric type comes back
     * converts to long.
     */
    public static Long event(EntityManager em, String pod, String type, String nature, String status) {
        return ((Number) em.createNativeQuery("insert into ct_pod_event (cf_pevent_ext_id, cf_pevent_event_type, cf_pevent_event_nature, "
            + "cf_pevent_statut_core, cf_pevent_event_date) values (:pod, :type, :nature, :status, cast('2024-03-05' as timestamp)) returning id")
            .setParameter("pod", pod).setParameter("type", type).setParameter("nature", nature).setParameter("status", status).getSingleResult()).longValue();
    }

    /**
     * Reads the row in a new transaction so it sees what the job committed.
     */
    public static Map<String, Object> row(Long id) {
        return Jpa.inNewTransaction(() -> new org.cyberix.service.custom.CustomTableService().findById("ct_pod_event", id));
    }
}

/*
 * Runs ActivationPodEventProcessingJob end to end through JobRunner, then checks ct_pod_event
 * rows, an order item and a subscription. Setup commits a subscription and an IN_PROGRESS ADD
 * order item that refers to the pod code through cf_orderit_pod_id. It also commits two events: a
 * MES event for that code and a PMES event for a code that no item refers to. The event and row
 * helpers below are also used by the other pod event tests in this package.
 */
package com.cytemex.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActivationPodEventProcessingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void linksActivationEventToTheOpenAddItemAndRejectsEventWithoutItem() {
        // The nanoTime suffix makes the pod code different on each run.
        String pod = "CYT-ACT-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(pod);
            em.persist(subscription);
            OrderItem item = new OrderItem();
            item.setCode(pod);
            item.setAction(OrderItemActionEnum.ADD);
            item.setStatus(OrderStatusEnum.IN_PROGRESS);
            item.setSubscription(subscription);
            // The item refers to the pod by code only, with a null second argument. The first
            // event uses the same code as its external id.
            item.setCfValue("cf_orderit_pod_id", new EntityReferenceWrapper("org.cyberix.model.PointOfDeliveryElec", null, pod));
            em.persist(item);
            return new Long[] { item.getId(), subscription.getId(), event(em, pod, "MES"), event(em, pod + "-NONE", "PMES") };
        });

        // The job runs with an empty parameter map.
        JobExecutionResultImpl result = JobRunner.run(ActivationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        // The matched event is expected to be TRAITE, and the unmatched one TRAITEMENT_EN_REJET
        // with ERR_PODEVENT_101.
        assertEquals("TRAITE", row(ids[2]).get("cf_pevent_statut_core"));
        Map<String, Object> rejected = row(ids[3]);
        assertEquals("TRAITEMENT_EN_REJET", rejected.get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_101", rejected.get("cf_pevent_err_code"));
        OrderItem item = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        // The item is expected to hold the event's row id as the code of its cf_orderit_podevent
        // reference.
        assertEquals(ids[2].toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        assertNotNull(item.getCfValue("cf_orderit_effective_activation_date"));
        // The activation date set on the item is expected to equal the subscription date.
        assertEquals(item.getCfValue("cf_orderit_effective_activation_date"),
            Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, ids[1]).getSubscriptionDate()));
        // The check is at least one error, so other rows that fail in the same run do not break
        // it.
        assertEquals(true, result.getNbItemsProcessedWithError() >= 1);
    }

    /**
     * Inserts one A_TRAITER event of type CONTRAT with a fixed event date, using the caller's
     * entity manager and so the caller's transaction. The returning clause gives back the
     * generated id, which is read through Number and then converted to long.
     */
    static Long event(EntityManager em, String pod, String nature) {
        return ((Number) em.createNativeQuery("insert into ct_pod_event (cf_pevent_ext_id, cf_pevent_event_type, cf_pevent_event_nature, "
            + "cf_pevent_statut_core, cf_pevent_event_date) values (:pod, 'CONTRAT', :nature, 'A_TRAITER', cast('2024-03-05' as timestamp)) returning id")
            .setParameter("pod", pod).setParameter("nature", nature).getSingleResult()).longValue();
    }

    /**
     * Reads one custom table row as a map of column name to value, in its own transaction, with a
     * CustomTableService created directly by new.
     */
    static Map<String, Object> row(Long id) {
        return Jpa.inNewTransaction(() -> new org.cyberix.service.custom.CustomTableService().findById("ct_pod_event", id));
    }
}

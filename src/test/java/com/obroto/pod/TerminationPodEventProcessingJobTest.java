/*
 * Runs the termination job once over two events. A CONTRAT/RES event targets a POD with a pending
 * DELETE item, and the job must close it as Traité, link it on that item and add a terminationDate
 * to the item's JSON source. A CONTRAT/CFNS event targets a second POD (-B) that has no item but
 * has an ACTIVE subscription reached through an Access whose cf_access_pod_id references the POD.
 * For that event, the job must create exactly one DELETE item on the subscription, linked to the
 * event and the POD, with a terminationDate in its source.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TerminationPodEventProcessingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void datesThePendingDeleteItemAndCreatesATerminationOrderWhenNoneAwaitsTheEvent() {
        String pod = "OBR-RES-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            OrderItem pending = ActivationPodEventProcessingJobTest.item(em, pod, OrderItemActionEnum.DELETE);
            // The source starts with no terminationDate, so its presence afterwards shows the job
            // wrote it into this JSON.
            pending.setSource("{\"action\":\"delete\",\"product\":{\"productCharacteristic\":[]}}");
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod + "-B");
            em.persist(elec);
            Subscription subscription = new Subscription();
            subscription.setCode(pod + "-B");
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            em.persist(subscription);
            // In the seeded data, the -B POD reaches its subscription only through this Access,
            // which carries both the POD reference and the subscription.
            Access access = new Access();
            access.setAccessUserId(pod + "-B");
            access.setSubscription(subscription);
            access.setCfValue("cf_access_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, pod + "-B"));
            em.persist(access);
            // Ids are returned as pending item, RES event, CFNS event, subscription.
            return new Long[] { pending.getId(), ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "RES", "A traiter"),
                ActivationPodEventProcessingJobTest.event(em, pod + "-B", "CONTRAT", "CFNS", "A traiter"), subscription.getId() };
        });

        JobRunner.run(TerminationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        OrderItem pending = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        assertEquals(ids[1].toString(), ((EntityReferenceWrapper) pending.getCfValue("cf_orderit_podevent")).getCode());
        assertTrue(pending.getSource().contains("\"terminationDate\""), pending.getSource());

        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(ids[2]).get("cf_pevent_statut_core"));
        // The pending item has no subscription, so only an item created by the job can match this
        // query.
        List<OrderItem> created = Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select oi from OrderItem oi where oi.subscription.id = :s and oi.action = :a", OrderItem.class)
            .setParameter("s", ids[3]).setParameter("a", OrderItemActionEnum.DELETE).getResultList());
        assertEquals(1, created.size());
        assertEquals(ids[2].toString(), ((EntityReferenceWrapper) created.get(0).getCfValue("cf_orderit_podevent")).getCode());
        // The created item must reference the -B POD, the one named by the CFNS event and the
        // Access.
        assertEquals(pod + "-B", ((EntityReferenceWrapper) created.get(0).getCfValue("cf_orderit_pod_id")).getCode());
        assertTrue(created.get(0).getSource().contains("\"terminationDate\""), created.get(0).getSource());
    }
}

/*
 * Runs the modification job on three pending contract events. One is an MCF event on a point with
 * an open MODIFY item on an active subscription; the other two are MCT events on a second point
 * that has no item. The MCF event must be marked done and linked to the item. Each MCT event is
 * checked against the point's subscribed power: the one that differs is rejected and the equal one
 * is accepted.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModificationPodEventProcessingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void linksMcfToTheOpenModifyItemAndWithoutItemAcceptsMctOfThePodsPowerAndRejectsOtherMct() {
        String pod = "OC-MOD-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(pod);
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            em.persist(subscription);
            OrderItem item = com.obroto.pod.ActivationPodEventProcessingJobTest.item(em, pod, OrderItemActionEnum.MODIFY);
            item.setSubscription(subscription);
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod + "-PS");
            // The second point holds a subscribed power of 36, the value that the MCT events are
            // matched against.
            elec.setCfValue("cf_pod_elec_puiss_souscrite", 36L);
            em.persist(elec);
            Long mcf = com.obroto.pod.ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "MCF", "A traiter");
            Long mct = com.obroto.pod.ActivationPodEventProcessingJobTest.event(em, pod + "-PS", "CONTRAT", "MCT", "A traiter");
            Long same = com.obroto.pod.ActivationPodEventProcessingJobTest.event(em, pod + "-PS", "CONTRAT", "MCT", "A traiter");
            // The event power is set by native SQL on the custom table. The first MCT gets 12,
            // which differs from 36 and must be rejected; the second gets 36, which matches and
            // must be accepted.
            em.createNativeQuery("update ct_pod_event set cf_pevent_puiss_souscrite = 12 where id = :id").setParameter("id", mct).executeUpdate();
            em.createNativeQuery("update ct_pod_event set cf_pevent_puiss_souscrite = 36 where id = :id").setParameter("id", same).executeUpdate();
            return new Long[] { item.getId(), mcf, mct, same };
        });

        JobRunner.run(ModificationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        OrderItem item = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        assertEquals(ids[1].toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        Map<String, Object> rejected = com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[2]);
        // This job's rejection status is 'En rejet', not the activation job's 'Traitement en
        // rejet'.
        assertEquals("En rejet", rejected.get("cf_pevent_statut_core"));
        assertEquals("Traité", com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[3]).get("cf_pevent_statut_core"));
    }
}

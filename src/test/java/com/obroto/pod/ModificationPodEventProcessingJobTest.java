/*
 * Covers two modification-job cases. In the first, a POD has an ACTIVE subscription and an open
 * MODIFY item, and a TECHNIQUE/MCF event for that POD must end Traité and be linked on the item.
 * In the same run, a CONTRAT/MCT event for a second POD with no item must be rejected with
 * ERR_PODEVENT_201, because that POD stores a subscribed power of 36 while the event says 12. In
 * the second case, the POD holds 36.0 and the event 36, and the item-less MCT event is closed as
 * Traité. So the power comparison must go by numeric value and not by number type.
 */
package com.obroto.pod;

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
    void linksMcfToTheOpenModifyItemAndRejectsMctWithoutItemWhenThePowerDiffers() {
        // The nanoTime suffix keeps the POD code unique, so earlier runs' items cannot match.
        String pod = "OBR-MOD-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(pod);
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            em.persist(subscription);
            OrderItem item = ActivationPodEventProcessingJobTest.item(em, pod, OrderItemActionEnum.MODIFY);
            // The item is still managed after persist in the helper, so setting its subscription
            // here is saved when the transaction commits.
            item.setSubscription(subscription);
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod + "-PS");
            // A Long of 36 here against 12 on the MCT event is the mismatch that gets the
            // item-less event rejected.
            elec.setCfValue("cf_pod_elec_puiss_souscrite", 36L);
            em.persist(elec);
            Long mcf = ActivationPodEventProcessingJobTest.event(em, pod, "TECHNIQUE", "MCF", "A traiter");
            // This MCT event targets the -PS POD, which has no order item.
            Long mct = ActivationPodEventProcessingJobTest.event(em, pod + "-PS", "CONTRAT", "MCT", "A traiter");
            // The shared insert helper sets no power, so the event's subscribed power is set by a
            // separate update.
            em.createNativeQuery("update ct_pod_event set cf_pevent_puiss_souscrite = 12 where id = :id").setParameter("id", mct).executeUpdate();
            return new Long[] { item.getId(), mcf, mct };
        });

        JobRunner.run(ModificationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        OrderItem item = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        assertEquals(ids[1].toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        Map<String, Object> rejected = ActivationPodEventProcessingJobTest.row(ids[2]);
        assertEquals("Traitement en rejet", rejected.get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_201", rejected.get("cf_pevent_err_code"));
    }

    @Test
    void closesMctWithoutItemWhenThePodHoldsTheSamePowerInAnotherNumberFormat() {
        String pod = "OBR-MODPS-" + System.nanoTime();
        Long mct = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            // A Double of 36.0 is stored here, while the event row gets the integer 36.
            elec.setCfValue("cf_pod_elec_puiss_souscrite", 36.0);
            em.persist(elec);
            Long id = ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "MCT", "A traiter");
            em.createNativeQuery("update ct_pod_event set cf_pevent_puiss_souscrite = 36 where id = :id").setParameter("id", id).executeUpdate();
            return id;
        });

        JobRunner.run(ModificationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        // The event is closed as Traité even though no order item exists, because the powers are
        // equal by value.
        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(mct).get("cf_pevent_statut_core"));
    }
}

/*
 * Runs the activation job on two pending contract events and checks its matching rule. An event
 * whose delivery point has one open ADD order item is marked done and linked to that item. An
 * event whose point has two such items is rejected. Items, events and event rows are created and
 * read through static helpers of another ActivationPodEventProcessingJobTest class.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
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
    void linksActivationEventToTheSingleOpenAddItemAndRejectsEventWithTwoItems() {
        String pod = "OC-ACT-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // The first point gets one ADD item and the second point, suffixed '-TWO', gets two.
            OrderItem item = com.obroto.pod.ActivationPodEventProcessingJobTest.item(em, pod, OrderItemActionEnum.ADD);
            com.obroto.pod.ActivationPodEventProcessingJobTest.item(em, pod + "-TWO", OrderItemActionEnum.ADD);
            com.obroto.pod.ActivationPodEventProcessingJobTest.item(em, pod + "-TWO", OrderItemActionEnum.ADD);
            return new Long[] { item.getId(), com.obroto.pod.ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "CFNE", "A traiter"),
                com.obroto.pod.ActivationPodEventProcessingJobTest.event(em, pod + "-TWO", "CONTRAT", "PMES", "A traiter") };
        });

        JobRunner.run(ActivationPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        OrderItem item = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, ids[0]));
        // The item stores the event id as the code of an entity reference.
        assertEquals(ids[1].toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        Map<String, Object> rejected = com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[2]);
        assertEquals("Traitement en rejet", rejected.get("cf_pevent_statut_core"));
        // ERR_PODEVENT_102 is the error code expected when two items match.
        assertEquals("ERR_PODEVENT_102", rejected.get("cf_pevent_err_code"));
    }
}

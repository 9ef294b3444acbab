/*
 * Runs PodUpdateFromPodEventJob through JobRunner and checks that CREE event values are copied
 * onto the matching PointOfDeliveryElec. Two events are used: one for an existing pod code and one
 * for an unknown code. Setup inserts both as A_TRAITER events through the shared helper, then
 * moves them to CREE with the same values. The test expects the pod to take those values, the
 * known event to go back to A_TRAITER, and the unknown one to be rejected.
 */
package com.cytemex.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PodUpdateFromPodEventJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void copiesCreatedEventValuesOntoThePodAndRejectsEventsOfUnknownPods() {
        String pod = "CYT-UPD-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Declares cf_pod_elec_puiss_souscrite as a LONG field of PointOfDeliveryElec, and the
            // final power assertion compares it with 36L.
            CustomFieldTemplate power = new CustomFieldTemplate();
            power.setCode("cf_pod_elec_puiss_souscrite");
            power.setAppliesTo("PointOfDeliveryElec");
            power.setFieldType(CustomFieldTypeEnum.LONG);
            em.persist(power);
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            elec.setCfValue("cf_pod_elec_fta", "BTINFCU4");
            elec.setCfValue("cf_pod_elec_puiss_souscrite", 9L);
            em.persist(elec);
            Long known = ActivationPodEventProcessingJobTest.event(em, pod, "MES");
            Long unknown = ActivationPodEventProcessingJobTest.event(em, pod + "-NONE", "MES");
            // A single update sets both events to CREE with cf_pevent_domaine_tension BTINF,
            // cf_pevent_puiss_raccord 12 and cf_pevent_puiss_souscrite 36.
            em.createNativeQuery("update ct_pod_event set cf_pevent_statut_core = 'CREE', cf_pevent_domaine_tension = 'BTINF', "
                + "cf_pevent_puiss_raccord = 12, cf_pevent_puiss_souscrite = 36 where id in (:ids)").setParameter("ids", java.util.List.of(known, unknown)).executeUpdate();
            return new Long[] { elec.getId(), known, unknown };
        });

        JobRunner.run(PodUpdateFromPodEventJob.class.getName(), Collections.emptyMap());

        PointOfDeliveryElec elec = Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, ids[0]));
        assertEquals("BTINF", elec.getDomaineTension());
        assertEquals(12L, elec.getPuissanceRaccordement());
        // The pod's power of 9 is expected to be replaced by the event's 36.
        assertEquals(36L, elec.getCfValue("cf_pod_elec_puiss_souscrite"));
        // After its values are applied, the known event is expected back at A_TRAITER.
        assertEquals("A_TRAITER", ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        Map<String, Object> rejected = ActivationPodEventProcessingJobTest.row(ids[2]);
        // The rejection status here is EN REJET, which is different from the TRAITEMENT_EN_REJET
        // used by the activation job.
        assertEquals("EN REJET", rejected.get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_001", rejected.get("cf_pevent_err_code"));
    }
}

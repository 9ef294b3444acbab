/*
 * Seeds three pending events for one POD: TECHNIQUE/MES, CONTRAT/AUTRE and CONTRAT/RES. It then
 * runs the job for other event types and natures. The first two must end Traité, while the
 * CONTRAT/RES event must stay A traiter for the job that handles it.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OtherPodEventProcessingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void closesPendingEventsOfOtherTypesOrNaturesAndLeavesContractEventsOfTheOtherJobs() {
        String pod = "OBR-OTH-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            return new Long[] { ActivationPodEventProcessingJobTest.event(em, pod, "TECHNIQUE", "MES", "A traiter"),
                ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "AUTRE", "A traiter"),
                ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "RES", "A traiter") };
        });

        JobRunner.run(OtherPodEventProcessingJob.class.getName(), Collections.emptyMap());

        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(ids[0]).get("cf_pevent_statut_core"));
        assertEquals("Traité", ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        // CONTRAT/RES is the pair the termination job test processes, so this job must leave it
        // untouched.
        assertEquals("A traiter", ActivationPodEventProcessingJobTest.row(ids[2]).get("cf_pevent_statut_core"));
    }
}

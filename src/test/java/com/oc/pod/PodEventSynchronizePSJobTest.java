/*
 * Integration tests for PodEventSynchronizePSJob. Each test seeds an active subscription with a
 * validated order and awaiting power events through helpers of other test classes. It then writes
 * B2B_PS_POD_EVENT CSV files into the shared pod event folder and runs the job through JobRunner.
 * The checks cover which files are moved to processed or rejected, the event row fields and the
 * subscription's requested powers. nanoTime-based event ids and POD codes keep runs apart in the
 * shared folder and database.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PodEventSynchronizePSJobTest {

    /** One folder for the class: the job's bean keeps the provider, with its folder, it first ran with. */
    private static Path folder;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        folder = com.obroto.pod.PodEventSynchronizeJobTest.podEventFolder();
    }

    @Test
    void storesThePowersOfTheAwaitingEventAndRequestsThemOnTheSubscriptionOfTheValidatedOrder() throws Exception {
        // The same number serves as the event id matched by ID_HEADER in the CSV and as the suffix
        // of the POD code.
        long eventId = System.nanoTime();
        String pod = "PRM" + eventId;
        // An array returns both ids out of one transaction: the awaiting event row first, the
        // subscription second.
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = validatedOrder(em, pod);
            return new Long[] { com.obroto.pod.PodEventSynchronizePSJobTest.awaitingPowers(em, pod, eventId), subscription.getId() };
        });
        // Columns are row id, event id, time class and power; both rows carry this event's id,
        // with HPH 9 and HCH 12.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_1.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + eventId + ",HPH,9\n2," + eventId + ",HCH,12\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizePSJob.class.getName(), Collections.emptyMap());

        // One item is counted for the single file, although it has two rows; the other test counts
        // per file the same way.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertTrue(Files.exists(folder.resolve("processed/B2B_PS_POD_EVENT_1.csv")));
        Map<String, Object> row = com.obroto.pod.ActivationPodEventProcessingJobTest.row(ids[0]);
        // The event status becomes "Crée", and the second row's power is kept as the text "12".
        assertEquals("Crée", row.get("cf_pevent_statut_core"));
        assertEquals("12", row.get("cf_pevent_ps_2"));
        Subscription subscription = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, ids[1]));
        // The requested powers map each time class to a Long, both rows of the file included.
        assertEquals(Map.of("HPH", 9L, "HCH", 12L), subscription.getCfValue("ve_sub_requested_puissance_souscrite"));
    }

    @Test
    void rejectsAFileWhoseEventIdIsStoredTwiceAndGoesOnWithTheNextFile() throws Exception {
        long eventId = System.nanoTime();
        String pod = "PRM" + eventId;
        // Two events stored under eventId make that id ambiguous; the third event, under eventId +
        // 2, is the one the second file targets.
        Long id = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            validatedOrder(em, pod);
            com.obroto.pod.PodEventSynchronizePSJobTest.awaitingPowers(em, pod + "-DUP", eventId);
            com.obroto.pod.PodEventSynchronizePSJobTest.awaitingPowers(em, pod + "-DUP", eventId);
            return com.obroto.pod.PodEventSynchronizePSJobTest.awaitingPowers(em, pod, eventId + 2);
        });
        // File 3 references the duplicated eventId and eventId + 1, which no event has; file 4
        // references only eventId + 2.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_3.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + eventId + ",HPH,9\n2," + (eventId + 1) + ",HPH,12\n");
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_4.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + (eventId + 2) + ",HPH,9\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizePSJob.class.getName(), Collections.emptyMap());

        // File 3 is rejected while file 4 is still processed, so one failing file does not stop
        // the job.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
        assertTrue(Files.exists(folder.resolve("rejected/B2B_PS_POD_EVENT_3.csv")));
        assertTrue(Files.exists(folder.resolve("processed/B2B_PS_POD_EVENT_4.csv")));
        assertEquals("Crée", com.obroto.pod.ActivationPodEventProcessingJobTest.row(id).get("cf_pevent_statut_core"));
    }

    /** An active subscription of the POD, ordered in a validated order. */
    private static Subscription validatedOrder(EntityManager em, String pod) {
        Subscription subscription = new Subscription();
        subscription.setCode(pod);
        subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
        em.persist(subscription);
        // Links the subscription to an order for the POD with status VALIDATED.
        PodEventSynchronizeJobTest.offer(em, pod, "VALIDATED", subscription);
        return subscription;
    }
}

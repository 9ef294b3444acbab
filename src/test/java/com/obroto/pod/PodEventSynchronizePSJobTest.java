/*
 * Tests the job that loads the subscribed powers of POD events: awaiting events are stored with
 * known event ids, comma-separated power files are written into the in folder of the shared POD
 * event folder, the job is run, and the test checks its counts, the file moves and the updated
 * event row. Event ids come from System.nanoTime, so rows from other tests do not match.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PodEventSynchronizePSJobTest {

    /** One folder for the class: the job's bean keeps the provider, with its folder, it first ran with. */
    private static Path folder;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        folder = PodEventSynchronizeJobTest.podEventFolder();
    }

    @Test
    void storesThePowersOfEventsAwaitingThemAndRejectsAFileOfUnknownEvents() throws Exception {
        // The event ids eventId and eventId + 1 are used below; only eventId is stored.
        long eventId = System.nanoTime();
        // The awaiting event is committed in its own transaction before the job runs; its row id
        // is kept to read the row back.
        Long id = Jpa.inNewTransaction(() -> awaitingPowers(Jpa.entityManager(), "PRM" + eventId, eventId));
        // Two power lines for header eventId, with classes HPH and HCH.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_1.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + eventId + ",HPH,9\n2," + eventId + ",HCH,12\n");
        // This file names eventId + 1, which no stored event has, so the test expects the file to
        // be rejected.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_2.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + (eventId + 1) + ",HPH,9\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizePSJob.class.getName(), Collections.emptyMap());

        // The job's report is the assertion message, so a failure shows why a file was counted the
        // way it was.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
        assertTrue(Files.exists(folder.resolve("processed/B2B_PS_POD_EVENT_1.csv")));
        assertTrue(Files.exists(folder.resolve("rejected/B2B_PS_POD_EVENT_2.csv")));
        Map<String, Object> row = ActivationPodEventProcessingJobTest.row(id);
        // The event has left the Attente_PS status it was stored with.
        assertEquals("Crée", row.get("cf_pevent_statut_core"));
        // The powers are stored as text, the first line in slot 1 and the second line in slot 2,
        // each with its time class.
        assertEquals("9", row.get("cf_pevent_ps_1"));
        assertEquals("HPH", row.get("cf_pevent_ps_classe_1"));
        assertEquals("12", row.get("cf_pevent_ps_2"));
        assertEquals("HCH", row.get("cf_pevent_ps_classe_2"));
        assertNotNull(row.get("cf_pevent_ps_load_date"));
    }

    @Test
    void rejectsAFileWhoseEventIdIsStoredTwiceAndGoesOnWithTheNextFile() throws Exception {
        long eventId = System.nanoTime();
        // Two events share eventId and a third has eventId + 2; the row id returned, of the third,
        // is the one checked at the end.
        Long id = Jpa.inNewTransaction(() -> {
            awaitingPowers(Jpa.entityManager(), "PRM" + eventId, eventId);
            awaitingPowers(Jpa.entityManager(), "PRM" + eventId, eventId);
            return awaitingPowers(Jpa.entityManager(), "PRM" + eventId, eventId + 2);
        });
        // File 3 names eventId, which is stored twice, and eventId + 1, which is not stored.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_3.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + eventId + ",HPH,9\n2," + (eventId + 1) + ",HPH,12\n");
        // File 4 names only eventId + 2, which is stored once.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_4.csv"), "ID,ID_HEADER,CLASSE_TEMPORELLE,PS\n1," + (eventId + 2) + ",HPH,9\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizePSJob.class.getName(), Collections.emptyMap());

        // One rejected and one processed file show that the job goes on with file 4 after
        // rejecting file 3.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
        assertTrue(Files.exists(folder.resolve("rejected/B2B_PS_POD_EVENT_3.csv")));
        assertTrue(Files.exists(folder.resolve("processed/B2B_PS_POD_EVENT_4.csv")));
        // Only the event named by file 4 is checked for the new status.
        assertEquals("Crée", ActivationPodEventProcessingJobTest.row(id).get("cf_pevent_statut_core"));
    }

    /** An event of the POD awaiting its powers, stored with that event id. */
    public static Long awaitingPowers(EntityManager em, String pod, long eventId) {
        // The event is created with type CONTRAT, nature MCT and status Attente_PS, and its row id
        // is then used to set the event id with a native update in the caller's transaction.
        Long rowId = ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "MCT", "Attente_PS");
        em.createNativeQuery("update ct_pod_event set cf_pevent_id = :e where id = :id").setParameter("e", eventId).setParameter("id", rowId).executeUpdate();
        return rowId;
    }
}

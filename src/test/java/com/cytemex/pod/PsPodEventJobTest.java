/*
 * Drops a CSV into the pod event folder given by PodEventLoadJobTest and runs PsPodEventJob
 * through JobRunner. The test checks that one item is counted and that the file is moved under
 * processed. It also checks that the stored MCT event gets the power in its _4 columns. The CSV
 * line finds the event through cf_pevent_id, which is set on the row after the shared helper
 * inserts it.
 */
package com.cytemex.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PsPodEventJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesTheTurpePowerOfItsTimeClassOntoTheStoredEvent() throws Exception {
        Path folder = PodEventLoadJobTest.podEventFolder();
        // The nanoTime value is used as cf_pevent_id, so the file's ID_HEADER points at this row
        // only.
        long eventId = System.nanoTime();
        Long id = Jpa.inNewTransaction(() -> {
            Long rowId = ActivationPodEventProcessingJobTest.event(Jpa.entityManager(), "PRM" + eventId, "MCT");
            Jpa.entityManager().createNativeQuery("update ct_pod_event set cf_pevent_id = :e where id = :id")
                .setParameter("e", eventId).setParameter("id", rowId).executeUpdate();
            return rowId;
        });
        // There is one data line under the header: id 1, header id eventId, type TURPE, class HCB
        // and power 9.
        Files.writeString(folder.resolve("in/B2B_PS_POD_EVENT_1.csv"), "ID;ID_HEADER;TYPE;CLASSE_TEMPORELLE;PS\n1;" + eventId + ";TURPE;HCB;9\n");

        JobExecutionResultImpl result = JobRunner.run(PsPodEventJob.class.getName(), Collections.emptyMap());

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertTrue(Files.exists(folder.resolve("processed/B2B_PS_POD_EVENT_1.csv")));
        Map<String, Object> row = ActivationPodEventProcessingJobTest.row(id);
        // The power is expected in the _4 columns with class HCE, even though the file line
        // carries HCB.
        assertEquals(9.0, ((Number) row.get("cf_pevent_elec_puiss_souscrite_4")).doubleValue());
        assertEquals("HCE", row.get("cf_pevent_elec_puiss_souscrite_classe_4"));
        // The event nature is expected to stay MCT.
        assertEquals("MCT", row.get("cf_pevent_event_nature"));
    }
}

/*
 * Checks, on a booted platform, that resetCfValues rewrites the ScriptingJob_variables map of a
 * job instance: entries with the given prefix get an empty string, CONTEXT_ entries are removed,
 * and any other entry keeps its value. Setup, reset and the read-back each run in their own
 * transaction.
 */
package com.cytemex.maco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScriptUtilsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void clearsTheScriptVariablesOfThePrefixAndDropsTheContextOnes() {
        // Map.of gives an immutable map, so its entries are copied into a HashMap before the map
        // is stored.
        Map<String, Object> variables = new HashMap<>(Map.of("CONTEXT_lastRun", "2024-03-05", "MACO_token", "abc", "MACO_page", "3", "PDL_count", "12"));
        JobInstance instance = Jpa.inNewTransaction(() -> {
            JobInstance job = new JobInstance();
            job.setCode("MACO_SYNC_" + System.nanoTime());
            job.setCfValue("ScriptingJob_variables", variables);
            Jpa.entityManager().persist(job);
            return job;
        });

        Jpa.inNewTransaction(() -> {
            // The instance is loaded again by id inside this transaction, instead of reusing the
            // object that setup returned.
            ScriptUtils.resetCfValues(Jpa.entityManager().find(JobInstance.class, instance.getId()), "MACO_");
            return null;
        });

        Object stored = Jpa.inNewTransaction(() -> Jpa.entityManager().find(JobInstance.class, instance.getId()).getCfValue("ScriptingJob_variables"));
        // CONTEXT_lastRun is expected to be gone, and PDL_count is expected to keep its value.
        assertEquals(Map.of("MACO_token", "", "MACO_page", "", "PDL_count", "12"), stored);
    }
}

/*
 * Runs the export job on two freshly stored subscriptions and checks that the export script wrote
 * one line per selected code, in query order.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs GenericFileExportJob: the export script runs once per record of the native query. */
class GenericFileExportJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void runsTheExportScriptOnEachSelectedRecord(@TempDir Path dir) throws Exception {
        // The nanoTime prefix keeps the LIKE in the native query from matching rows left by other
        // runs.
        String prefix = "GFE-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            for (String suffix : new String[] { "-A", "-B" }) {
                Subscription subscription = new Subscription();
                subscription.setCode(prefix + suffix);
                Jpa.entityManager().persist(subscription);
            }
            return null;
        });
        Path out = dir.resolve("export.txt");
        // The export script reads this key through ParamBean. Clearing it in finally keeps it from
        // reaching later tests.
        System.setProperty("test.export.file", out.toString());
        JobExecutionResultImpl result;
        try {
            // recordVariableName "record" is the context key ExportRecordLineScript reads.
            // Ordering by code makes the expected lines prefix-A, then prefix-B.
            result = JobRunner.run("GenericFileExportJob", Map.of("nbRuns", "1",
                "GenericFileExportJob_nativeQuery", "select code from billing_subscription where code like '" + prefix + "%' order by code",
                "GenericFileExportJob_script", ExportRecordLineScript.class.getName(), "GenericFileExportJob_recordVariableName", "record"));
        } finally {
            System.clearProperty("test.export.file");
        }

        assertEquals(2, result.getNbItemsToProcess());
        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(List.of(prefix + "-A", prefix + "-B"), Files.readAllLines(out));
    }
}

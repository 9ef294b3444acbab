/*
 * Runs CustomFlatFileProcessingWithoutHeaderJob on a temporary providers root holding one
 * headerless file. It checks that the OK lines land in the processed file, that the KO line lands
 * in the rejected file, and that the input file is gone. providers.rootDir points at the temporary
 * root only while the job runs.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CustomFlatFileProcessingWithoutHeaderJob: each line of the input file goes through the script, into the processed or rejected file. */
class CustomFlatFileProcessingWithoutHeaderJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void splitsLinesIntoProcessedAndRejectedFiles(@TempDir Path root) throws Exception {
        // The input folder lies under the provider folder, which is named by cyberix.provider and
        // defaults to DEMO.
        Path in = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/flat/in");
        Files.createDirectories(in);
        Files.writeString(in.resolve("lines.csv"), "A1;OK\nA2;KO\nA3;OK\n");
        JobExecutionResultImpl result;
        // The earlier root is kept so it can be restored afterwards.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            result = JobRunner.run("CustomFlatFileProcessingWithoutHeaderJob", Map.of(
                "CustomFlatFileProcessingWithoutHeaderJob_inputDir", "imports/flat/in",
                "CustomFlatFileProcessingWithoutHeaderJob_fileNameExtension", "csv",
                "CustomFlatFileProcessingWithoutHeaderJob_scriptsFlow", FlatFileLineCheckScript.class.getName()));
        } finally {
            // Returning null from compute drops the property, so a root that was unset before
            // stays unset.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError());
        // The lines are sorted before comparing, so the test does not depend on the order in which
        // processed lines are written.
        assertEquals(List.of("A1;OK", "A3;OK"), Files.readAllLines(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/flat/output/lines.csv.processed")).stream().sorted().toList());
        assertEquals(List.of("A2;KO"), Files.readAllLines(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/flat/reject/lines.csv.rejected")));
        // The input file must have left the in-folder once it was processed.
        assertFalse(Files.exists(in.resolve("lines.csv")));
    }
}

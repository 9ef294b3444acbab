/*
 * Runs the dynamic-column flat-file job V3 on a temporary providers root holding one semicolon
 * file whose header names the columns, then checks the counts and where each line ended up. The
 * root is swapped through the providers.rootDir system property for the duration of the run only.
 * The provider folder comes from cyberix.provider and defaults to DEMO.
 */
package org.cyberix.custom.flatfilejob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.cyberix.custom.job.FlatFileLineCheckScript;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CustomFlatFileDynamicColumnOrderProcessingJobV3: lines reach the script as records keyed by the header, whatever the column order. */
class CustomFlatFileDynamicColumnOrderProcessingJobV3Test {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void readsRecordsByHeaderAndSortsThemIntoOutputAndReject(@TempDir Path root) throws Exception {
        // The job resolves inputDir relative to the provider folder under the root, so the file
        // must sit there.
        Path in = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/dyn/in");
        Files.createDirectories(in);
        // One header and three records; the KO record is the one expected to fail.
        Files.writeString(in.resolve("orders.csv"), "status;ref\nOK;R1\nKO;R2\nOK;R3\n");
        JobExecutionResultImpl result;
        // setProperty returns the earlier value, which is kept so the finally block can put it
        // back.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            // CONTINUE lets the run go on after the failing record, so R3 still counts as
            // processed.
            result = JobRunner.run("CustomFlatFileDynamicColumnOrderProcessingJobV3", Map.of(
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_inputDir", "imports/dyn/in",
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_fileNameExtension", "csv",
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_scriptsFlow", FlatFileLineCheckScript.class.getName(),
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_recordVariableName", "record",
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_originFilename", "fileName",
                "CustomFlatFileDynamicColumnOrderProcessingJobV3_errorAction", "CONTINUE"));
        } finally {
            // Map.compute removes the key when the function returns null, so a root that was unset
            // before stays unset.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError());
        // The output and reject files both repeat the header above their records.
        assertEquals(List.of("status;ref", "OK;R1", "OK;R3"), Files.readAllLines(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/dyn/output/orders.processed.csv")));
        assertEquals(List.of("status;ref", "KO;R2"), Files.readAllLines(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/dyn/reject/orders.rejected.csv")));
        // The source file is moved to the archive folder once it has been read.
        assertTrue(Files.exists(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/dyn/archive/orders.csv")));
    }
}

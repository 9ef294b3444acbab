/*
 * Runs the job through JobRunner on one reject file. Setup persists a builder and an unlinked
 * item, then writes the file under a JUnit temp root in the provider's imports/sepa1 folder.
 * providers.rootDir points at that root only during the run, and afterwards the item's reject
 * reason and the archived file are checked.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CustomSepaRejectedTransactionsJob (v1) through the start's job runner on a pain.002 reject file: the rejected item gets its reason, the file is archived. */
class CustomSepaRejectedTransactionsJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksRejectedItemAndArchivesTheFile(@TempDir Path root) throws Exception {
        String builderCode = "SEPA1-" + System.nanoTime();
        // The item id becomes the OrgnlEndToEndId of the file's transaction, which is how the
        // rejection reaches this item.
        Long itemId = Jpa.inNewTransaction(() -> {
            DDRequestBuilder builder = new DDRequestBuilder();
            builder.setCode(builderCode);
            Jpa.entityManager().persist(builder);
            DDRequestItem item = new DDRequestItem();
            Jpa.entityManager().persist(item);
            return item.getId();
        });
        // The provider folder comes from the cyberix.provider system property, DEMO by default;
        // the job's inputDir "/imports/sepa1" is relative to it.
        Path in = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/sepa1");
        Files.createDirectories(in);
        Files.writeString(in.resolve("REJ_01.xml"), "<Document><CstmrPmtStsRpt><OrgGrpInfAndSts><OrgnlMsgId>LOT-1</OrgnlMsgId><GrpSts>PART</GrpSts></OrgGrpInfAndSts>"
            + "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>" + itemId + "</OrgnlEndToEndId><StsRsnInf><Rsn><Cd>AM04</Cd></Rsn></StsRsnInf></TxInfAndSts>"
            + "</OrgnlPmtInfAndSts></CstmrPmtStsRpt></Document>");
        JobExecutionResultImpl result;
        // Set just for the run and cleared in finally, so later code in the same JVM does not
        // resolve against the temp root JUnit deletes.
        System.setProperty("providers.rootDir", root.toString());
        try {
            // Both code and the builder parameter are builderCode; the prefix and extension match
            // REJ_01.xml.
            result = JobRunner.run("CustomSepaRejectedTransactionsJob", Map.of("code", builderCode, "RejectSepaJob_ddRequestBuilder", builderCode,
                "RejectSepaJob_fileNamePrefix", "REJ_", "RejectSepaJob_fileNameExtension", ".xml", "RejectSepaJob_inputDir", "/imports/sepa1",
                "RejectSepaJob_creditOrDebit", "credit"));
        } finally {
            System.clearProperty("providers.rootDir");
        }

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        // The reason stored is the Cd value of the transaction's status reason.
        assertEquals("AM04", Jpa.inNewTransaction(() -> Jpa.entityManager().find(DDRequestItem.class, itemId).getRejectReason()));
        assertTrue(Files.exists(in.resolve("archive/REJ_01.xml")));
    }
}

/*
 * Runs the SEPA reject job end to end against files written under a temporary provider folder.
 * Each success test stores a direct-debit request builder and one item, writes a pain.002 report
 * naming the item's generated id as its OrgnlEndToEndId, then runs the job through JobRunner with
 * its RejectSepaJob_ parameters. The job is expected to store the reason code on the item and move
 * the file to an archive subfolder. With an unknown builder it must count one error. Where the
 * rejects folder lies depends on the providers.rootDir and cyberix.provider system properties.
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

/** Runs CustomSepaRejectedTransactionsJobV3 on a pain.002 reject file: the rejected direct debit gets its reason and the file is archived. */
class CustomSepaRejectedTransactionsJobV3Test {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksRejectedItemsAndArchivesTheFile(@TempDir Path root) throws Exception {
        // The nanoTime suffix keeps builder codes distinct across runs against the same database.
        String builderCode = "SEPA-" + System.nanoTime();
        Long itemId = storeBuilderAndItem(builderCode);
        Path in = rejectsDir(root);
        // This report has no OrgnlMsgNmId, so Pain002.read skips its message-kind check whichever
        // kind it expects. Its GrpSts is PART, not RJCT, so the whole lot is not flagged as
        // rejected.
        Files.writeString(in.resolve("REJ_01.xml"), "<Document><CstmrPmtStsRpt><OrgGrpInfAndSts><OrgnlMsgId>LOT-1</OrgnlMsgId><GrpSts>PART</GrpSts></OrgGrpInfAndSts>"
            + "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>" + itemId + "</OrgnlEndToEndId><StsRsnInf><Rsn><Cd>AM04</Cd></Rsn></StsRsnInf></TxInfAndSts>"
            + "</OrgnlPmtInfAndSts></CstmrPmtStsRpt></Document>");
        // The input dir is relative to the provider folder and matches the path rejectsDir
        // creates, and REJ_01.xml fits the given prefix and extension.
        JobExecutionResultImpl result = run(root, Map.of("RejectSepaJob_ddRequestBuilder", builderCode,
            "RejectSepaJob_fileNamePrefix", "REJ_", "RejectSepaJob_fileNameExtension", ".xml", "RejectSepaJob_inputDir", "/imports/sepa/rejects",
            "RejectSepaJob_creditOrDebit", "credit"));

        assertEquals(1, result.getNbItemsToProcess());
        // The job's report is the failure message, so a refused file shows its reason.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("AM04", Jpa.inNewTransaction(() -> Jpa.entityManager().find(DDRequestItem.class, itemId).getRejectReason()));
        assertTrue(Files.exists(in.resolve("archive/REJ_01.xml")));
    }

    @Test
    void readsADirectDebitRejectFileWithTheDefaultPaymentOption(@TempDir Path root) throws Exception {
        String builderCode = "SEPA-" + System.nanoTime();
        Long itemId = storeBuilderAndItem(builderCode);
        Path in = rejectsDir(root);
        // Here OrgnlMsgNmId is pain.008.001.02. Pain002.read accepts that when it expects pain.008
        // and refuses it when it expects pain.001, so success here depends on the file being read
        // as a direct-debit reject when RejectSepaJob_creditOrDebit is absent.
        Files.writeString(in.resolve("REJ_01.xml"), "<Document><CstmrPmtStsRpt><OrgnlGrpInfAndSts><OrgnlMsgId>LOT-1</OrgnlMsgId><OrgnlMsgNmId>pain.008.001.02</OrgnlMsgNmId>"
            + "<GrpSts>PART</GrpSts></OrgnlGrpInfAndSts><OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>" + itemId + "</OrgnlEndToEndId>"
            + "<StsRsnInf><Rsn><Cd>AM04</Cd></Rsn></StsRsnInf></TxInfAndSts></OrgnlPmtInfAndSts></CstmrPmtStsRpt></Document>");
        JobExecutionResultImpl result = run(root, Map.of("code", builderCode, "RejectSepaJob_ddRequestBuilder", builderCode,
            "RejectSepaJob_fileNamePrefix", "REJ_", "RejectSepaJob_fileNameExtension", ".xml", "RejectSepaJob_inputDir", "/imports/sepa/rejects"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("AM04", Jpa.inNewTransaction(() -> Jpa.entityManager().find(DDRequestItem.class, itemId).getRejectReason()));
        assertTrue(Files.exists(in.resolve("archive/REJ_01.xml")));
    }

    @Test
    void countsAnErrorWhenTheBuilderIsUnknown(@TempDir Path root) throws Exception {
        // No builder of this code is stored and no file is written, yet exactly one item in error
        // is expected.
        JobExecutionResultImpl result = run(root, Map.of("RejectSepaJob_ddRequestBuilder", "SEPA-NONE-" + System.nanoTime(),
            "RejectSepaJob_fileNamePrefix", "REJ_", "RejectSepaJob_fileNameExtension", ".xml", "RejectSepaJob_inputDir", "/imports/sepa/rejects",
            "RejectSepaJob_creditOrDebit", "debit"));

        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
    }

    /** A builder of the given code and one direct-debit item, stored; returns the item's id. */
    private static Long storeBuilderAndItem(String builderCode) {
        // The item is persisted with no fields set. Its id is read after persist and becomes the
        // end-to-end id the report refers to.
        return Jpa.inNewTransaction(() -> {
            DDRequestBuilder builder = new DDRequestBuilder();
            builder.setCode(builderCode);
            Jpa.entityManager().persist(builder);
            DDRequestItem item = new DDRequestItem();
            Jpa.entityManager().persist(item);
            return item.getId();
        });
    }

    private static Path rejectsDir(Path root) throws java.io.IOException {
        // createDirectories also creates the provider folder and returns the full path. The
        // provider name comes from cyberix.provider, or DEMO when that is unset.
        return Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("imports/sepa/rejects"));
    }

    /** Runs the job with the provider folders under root. */
    private static JobExecutionResultImpl run(Path root, Map<String, String> values) {
        // setProperty returns the previous value, or null when none was set.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            return JobRunner.run("CustomSepaRejectedTransactionsJobV3", values);
        } finally {
            // Hashtable.compute removes the key when the function yields null, so a property that
            // was unset before is unset again. setProperty would throw on a null value.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }
    }
}

/*
 * Writes one self-declaration JSON file for a fresh customer under the SLM folder. It stores three
 * slm_file records for it, then runs SelfDeclarationJob. A self-declared record with a customer
 * should become DONE: the sales document with no subscription is reported and the matching one's
 * two terminals are stored. A record with no customer should become REJECTED, and the record that
 * is not self-declared should stay RECEIVED. It reuses TerminalReportJobTest's helpers for the
 * subscription and the terminal lookup.
 */
package org.cyberix.admin.job.selfdeclaration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.cyberix.admin.job.terminalReport.TerminalReportJobTest;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SelfDeclarationJob through the start's job runner on self-declared SLM_FILE records: a report is DONE with the mismatch of a sales
 * document that matches no subscription reported and the terminals of the one that matches stored; a record without customer is
 * REJECTED; a record not self-declared is left.
 */
class SelfDeclarationJobTest {

    /**
     * Set once in boot and shared by the test through providers.rootDir.
     */
    private static Path root;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        root = Files.createTempDirectory("slm-self");
        // The property stays set for the rest of the JVM; it is not restored after the class.
        System.setProperty("providers.rootDir", root.toString());
    }

    @Test
    void processesSelfDeclaredReportsOnly() throws Exception {
        String customer = "CUST_SD_" + System.nanoTime();
        // The file goes to root/provider/SLM/customer, with provider falling back to DEMO when
        // cyberix.provider is unset.
        Path dir = Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM").resolve(customer));
        // Only SUB_ + customer gets a subscription, so the SD_ + customer sale has nothing to
        // match.
        TerminalReportJobTest.subscription("SUB_" + customer);
        Files.writeString(dir.resolve("self.json"), "{\"customerId\":\"" + customer + "\",\"month\":\"03/2026\",\"sales\":[{\"salesDoc\":\"SD_" + customer
            + "\",\"terminals\":[{\"sn\":\"SN_" + customer + "\"}]},{\"salesDoc\":\"SUB_" + customer + "\",\"terminals\":[{\"sn\":\"SN_" + customer + "_1\"},{\"sn\":\"SN_"
            + customer + "_2\"}]}]}");
        // All three records name the same file: one self-declared with a customer, one
        // self-declared without a customer, and one not self-declared.
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store("self.json", customer, true), store("self.json", null, true), store("self.json", customer, false) });

        JobExecutionResultImpl result = JobRunner.run("SelfDeclarationJob", Collections.emptyMap());

        // The unmatched SD_ sale must appear in the job report.
        assertTrue(result.getReport().contains("subscription with code SD_" + customer), result.getReport());
        assertEquals("DONE", status(ids[0]));
        assertEquals("REJECTED", status(ids[1]));
        // The record that is not self-declared is left untouched at its inserted status.
        assertEquals("RECEIVED", status(ids[2]));
        // Only the two terminals of the matched sale are stored; the SD_ sale's terminal is not.
        assertEquals(List.of("SN_" + customer + "_1", "SN_" + customer + "_2"), TerminalReportJobTest.terminals("SUB_" + customer));
    }

    private static Long store(String filename, String customer, boolean selfDeclaration) {
        // A null customer is written as the SQL null literal, any other value as a quoted literal;
        // returning id yields the new key as a Number.
        return ((Number) Jpa.entityManager().createNativeQuery("insert into slm_file (filename, status, created, self_declaration, billing_account_code)"
            + " values (:f, 'RECEIVED', now(), :s, " + (customer == null ? "null" : "'" + customer + "'") + ") returning id").setParameter("f", filename)
            .setParameter("s", selfDeclaration).getSingleResult()).longValue();
    }

    /**
     * Reads the status in its own transaction, after the job has finished.
     */
    private static String status(Long id) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager().createNativeQuery("select status from slm_file where id = :id").setParameter("id", id)
            .getSingleResult());
    }
}

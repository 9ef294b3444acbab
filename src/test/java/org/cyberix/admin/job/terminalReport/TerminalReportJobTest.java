package org.cyberix.admin.job.terminalReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TerminalReportJob through the start's job runner on SLM_FILE records: a report whose sales document matches no subscription is
 * DONE with the mismatch reported; a record whose file is missing is REJECTED.
 */
class TerminalReportJobTest {

    private static Path root;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        root = Files.createTempDirectory("slm-job");
        System.setProperty("providers.rootDir", root.toString());
    }

    @Test
    void marksReportsDoneOrRejected() throws Exception {
        String customer = "CUST_TR_" + System.nanoTime();
        Path dir = Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM").resolve(customer));
        Files.writeString(dir.resolve("report.json"),
            "{\"customerId\":\"" + customer + "\",\"month\":\"03/2026\",\"sales\":[{\"salesDoc\":\"SD_" + customer + "\",\"terminals\":[{\"sn\":\"SN_" + customer + "\"}]}]}");
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store("report.json", customer, false), store("missing.json", customer, false) });

        JobExecutionResultImpl result = JobRunner.run("TerminalReportJob", Collections.emptyMap());

        assertTrue(result.getReport().contains("subscription with code SD_" + customer), result.getReport());
        assertEquals("DONE", status(ids[0]));
        assertEquals("REJECTED", status(ids[1]));
    }

    static Long store(String filename, String customer, boolean selfDeclaration) {
        return ((Number) Jpa.entityManager().createNativeQuery("insert into slm_file (filename, status, created, self_declaration, billing_account_code)"
            + " values (:f, 'RECEIVED', now(), :s, :c) returning id").setParameter("f", filename).setParameter("s", selfDeclaration)
            .setParameter("c", customer).getSingleResult()).longValue();
    }

    static String status(Long id) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager().createNativeQuery("select status from slm_file where id = :id").setParameter("id", id)
            .getSingleResult());
    }
}

/*
 * Checks that TerminalReportJobV2 turns a received SLM report into terminal rows and bills them.
 * The test first stores, in one transaction, the billing chain, an SLM server service, its
 * command-post attribute and an slm_file record. It then writes the matching JSON report under a
 * temporary provider root and points providers.rootDir at that root while the job runs. Afterwards
 * it reads back three things, each in its own transaction: the terminal serials, the service
 * quantity, and the file's status and count.
 */
package org.cyberix.admin.job.terminalReport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs TerminalReportJobV2 on a received SLM report, processed once before: its terminals are created, the post's service quantity raised and the record marked DONE, its execution count 2. */
class TerminalReportJobV2Test {

    @BeforeAll
    static void boot() {
        // Boots the platform once for the class, before any transaction or job runner call below.
        TestPlatform.boot();
    }

    @Test
    void createsReportedTerminalsAndMarksTheReportDone(@TempDir Path root) throws Exception {
        // A nanosecond suffix makes every code, file name and serial unique, so reruns against the
        // same database do not meet earlier rows and the final query can select this run's
        // terminals by prefix.
        String id = String.valueOf(System.nanoTime());
        // The returned pair is the service instance id and the slm_file id, which the assertions
        // reload in later transactions.
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingCycle cycle = new BillingCycle();
            cycle.setCode("BC-" + id);
            em.persist(cycle);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + id);
            ba.setBillingCycle(cycle);
            em.persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA-" + id);
            ua.setBillingAccount(ba);
            em.persist(ua);
            Subscription subscription = new Subscription();
            // The subscription code "SD-" + id is the salesDoc named in the report, which ties the
            // report's sales entry to this subscription.
            subscription.setCode("SD-" + id);
            subscription.setUserAccount(ua);
            em.persist(subscription);
            ServiceInstance si = new ServiceInstance();
            si.setCode("PR_SLM_SERVER");
            si.setSubscription(subscription);
            // The quantity starts at 1; two reported terminals should raise it to 3 (1 + 2).
            si.setQuantity(BigDecimal.ONE);
            em.persist(si);
            Attribute attribute = new Attribute();
            attribute.setCode("COMMAND_POST");
            em.persist(attribute);
            AttributeInstance post = new AttributeInstance();
            post.setAttribute(attribute);
            // The value P1 matches the report's commandPost, which links the post to this service
            // instance.
            post.setStringValue("P1");
            post.setServiceInstance(si);
            em.persist(post);
            // The row starts RECEIVED with execution_count 1, and its filename and
            // billing_account_code match the report file and its customerId. Returning id yields
            // the generated key, cast to Number so any integer type the driver gives converts with
            // longValue.
            Number slmFile = (Number) em.createNativeQuery("insert into slm_file (filename, status, created, self_declaration, billing_account_code, execution_count)"
                + " values (:f, 'RECEIVED', now(), false, :c, 1) returning id").setParameter("f", "report-" + id + ".json").setParameter("c", "CUST-" + id).getSingleResult();
            return new Long[] { si.getId(), slmFile.longValue() };
        });
        // The report goes under root/provider/SLM/customer, with the provider taken from
        // cyberix.provider (DEMO if unset) and the customer folder equal to the record's
        // billing_account_code.
        Path dir = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM").resolve("CUST-" + id);
        Files.createDirectories(dir);
        // Format arguments are the run id and a terminal index: with id 42 and index 1 the serial
        // is SN-42-1. Each terminal carries one SWAND_PAYOS license of quantity 1, with connection
        // dates inside the report month.
        String terminal = "{\"sn\":\"SN-%s-%d\",\"firstConnection\":\"2033-01-02\",\"lastConnection\":\"2033-01-20\",\"licenses\":[{\"license\":\"SWAND_PAYOS\",\"quantity\":1}]}";
        Files.writeString(dir.resolve("report-" + id + ".json"), "{\"month\":\"2033-01\",\"customerId\":\"CUST-" + id + "\",\"sales\":[{\"salesDoc\":\"SD-" + id
            + "\",\"postSap\":[{\"commandPost\":\"P1\",\"terminals\":[" + String.format(terminal, id, 1) + "," + String.format(terminal, id, 2) + "]}]}]}");

        // The previous root is saved so the finally block can restore it, or clear it if it was
        // unset, even when the job throws; later tests in the same JVM then see the original
        // value.
        String previousRoot = System.getProperty("providers.rootDir");
        System.setProperty("providers.rootDir", root.toString());
        try {
            JobRunner.run("TerminalReportJobV2", Map.of("nbRuns", "1"));
        } finally {
            if (previousRoot == null) {
                System.clearProperty("providers.rootDir");
            } else {
                System.setProperty("providers.rootDir", previousRoot);
            }
        }

        // Ordering by serial makes the list comparison deterministic, and the LIKE prefix keeps
        // out terminals from other runs.
        assertEquals(List.of("SN-" + id + "-1", "SN-" + id + "-2"), Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createNativeQuery("select serial_number1 from ing_terminal where serial_number1 like :sn order by serial_number1").setParameter("sn", "SN-" + id + "-%").getResultList()));
        // compareTo is used because BigDecimal.equals also compares scale, so 3 and 3.00 would
        // differ.
        assertEquals(0, new BigDecimal("3").compareTo(Jpa.inNewTransaction(() -> Jpa.entityManager().find(ServiceInstance.class, ids[0]).getQuantity())));
        // Status and count are joined into one string: DONE 2 means the record was marked done and
        // its count went from 1 to 2.
        assertEquals("DONE 2", Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("select status || ' ' || execution_count from slm_file where id = :id").setParameter("id", ids[1]).getSingleResult()));
    }
}

/*
 * Writes one SLM JSON report for a fresh customer and stores two slm_file records: one for that
 * file and one for a file never written. It then runs TerminalReportJob. It expects the first
 * record DONE, with the unmatched sales document in the report and the matched one's two terminals
 * stored, and the second record REJECTED. Its public subscription and terminals helpers, and its
 * package-level store and status helpers, are also used by SelfDeclarationJobTest.
 */
package org.cyberix.admin.job.terminalReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TerminalReportJob through the start's job runner on SLM_FILE records: a report is DONE with the mismatch of a sales document
 * that matches no subscription reported and the terminals of the one that matches stored; a record whose file is missing is REJECTED.
 */
public class TerminalReportJobTest {

    /**
     * Created in boot and reached by the job through providers.rootDir.
     */
    private static Path root;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        root = Files.createTempDirectory("slm-job");
        // The property is never restored, so it stays in force for later classes in the same JVM.
        System.setProperty("providers.rootDir", root.toString());
    }

    @Test
    void marksReportsDoneOrRejected() throws Exception {
        String customer = "CUST_TR_" + System.nanoTime();
        Path dir = Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM").resolve(customer));
        subscription("SUB_" + customer);
        // %d becomes the terminal's index, giving the serial numbers _1 and _2 that the final
        // assertion expects.
        String terminal = "{\"sn\":\"SN_" + customer + "_%d\",\"firstConnection\":\"2026-03-01\",\"lastConnection\":\"2026-03-20\",\"licenses\":[{\"license\":\"SWAND_PAYOS\",\"quantity\":1}]}";
        // Two sales: SD_ has no subscription and SUB_ has one, so one mismatch and two stored
        // terminals are expected.
        Files.writeString(dir.resolve("report.json"), "{\"customerId\":\"" + customer + "\",\"month\":\"03/2026\",\"sales\":[{\"salesDoc\":\"SD_" + customer
            + "\",\"terminals\":[{\"sn\":\"SN_" + customer + "\"}]},{\"salesDoc\":\"SUB_" + customer + "\",\"terminals\":[" + String.format(terminal, 1) + ","
            + String.format(terminal, 2) + "]}]}");
        // missing.json is never written, which is what leads to the second record's rejection.
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store("report.json", customer, false), store("missing.json", customer, false) });

        JobExecutionResultImpl result = JobRunner.run("TerminalReportJob", Collections.emptyMap());

        // The job report must name the unmatched sales document.
        assertTrue(result.getReport().contains("subscription with code SD_" + customer), result.getReport());
        assertEquals("DONE", status(ids[0]));
        assertEquals("REJECTED", status(ids[1]));
        // The serials come back sorted, so the expected list is in index order.
        assertEquals(List.of("SN_" + customer + "_1", "SN_" + customer + "_2"), terminals("SUB_" + customer));
    }

    /** An active subscription of that code, with a user account and a billing account of that code. */
    public static Subscription subscription(String code) {
        // The billing account, user account and subscription all share the given code, so a report
        // naming that code matches this subscription and account.
        return Jpa.inNewTransaction(() -> {
            BillingAccount ba = new BillingAccount();
            ba.setCode(code);
            Jpa.entityManager().persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode(code);
            ua.setBillingAccount(ba);
            Jpa.entityManager().persist(ua);
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            subscription.setUserAccount(ua);
            Jpa.entityManager().persist(subscription);
            return subscription;
        });
    }

    /** The serial numbers of the stored terminals of the subscription. */
    public static List<?> terminals(String subscriptionCode) {
        // order by 1 sorts by the serial number, keeping the list comparison in the tests
        // independent of insert order.
        return Jpa.inNewTransaction(() -> Jpa.entityManager().createQuery("select t.serialNumber1 from Terminal t where t.subscription.code = :c order by 1")
            .setParameter("c", subscriptionCode).getResultList());
    }

    /**
     * Uses the caller's entity manager, so it must run inside a transaction; the customer is bound
     * as a parameter, so null stores SQL null.
     */
    static Long store(String filename, String customer, boolean selfDeclaration) {
        return ((Number) Jpa.entityManager().createNativeQuery("insert into slm_file (filename, status, created, self_declaration, billing_account_code)"
            + " values (:f, 'RECEIVED', now(), :s, :c) returning id").setParameter("f", filename).setParameter("s", selfDeclaration)
            .setParameter("c", customer).getSingleResult()).longValue();
    }

    /**
     * Reads the status in a new transaction after the job has finished.
     */
    static String status(Long id) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager().createNativeQuery("select status from slm_file where id = :id").setParameter("id", id)
            .getSingleResult());
    }
}

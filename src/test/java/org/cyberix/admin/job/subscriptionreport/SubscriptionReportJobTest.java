/*
 * Creates a billing account, user account and subscription whose code is a sales document. It
 * inserts a non-self-declared slm_file record with a unique status and writes the matching JSON
 * report under the SLM folder. It runs SubscriptionReportJob filtered on that status and
 * self-declaration false. It expects exactly one Subscription_report_ CSV in the SLM folder: a
 * header and one row whose terminal count sums every post-SAP entry.
 */
package org.cyberix.admin.job.subscriptionreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs SubscriptionReportJob: each sale of the SLM reports selected by the filters becomes one CSV row with its terminal count. */
class SubscriptionReportJobTest {

    /**
     * Boots the shared platform before the test.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesOneRowPerSaleOfTheSelectedReports(@TempDir Path root) throws Exception {
        String id = String.valueOf(System.nanoTime());
        // The status ends with the last eight digits of the id, so the status filter selects only
        // this run's record.
        String status = "TEST-" + id.substring(id.length() - 8);
        Jpa.inNewTransaction(() -> {
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + id);
            Jpa.entityManager().persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA-" + id);
            ua.setBillingAccount(ba);
            Jpa.entityManager().persist(ua);
            Subscription subscription = new Subscription();
            subscription.setCode("SD-" + id);
            subscription.setUserAccount(ua);
            Jpa.entityManager().persist(subscription);
            // Links the record to the CUST- folder and the report file name written below.
            Jpa.entityManager().createNativeQuery("insert into slm_file (filename, status, created, self_declaration, billing_account_code) values (:f, :s, now(), false, :c)")
                .setParameter("f", "report-" + id + ".json").setParameter("s", status).setParameter("c", "CUST-" + id).executeUpdate();
            return null;
        });
        // The provider folder falls back to DEMO, as in the other SLM tests; the job's CSV is
        // looked for here too.
        Path slm = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM");
        Files.createDirectories(slm.resolve("CUST-" + id));
        // One sale with two post-SAP entries holding 2 and 1 terminals, so the expected
        // TotalTerminales is 3.
        Files.writeString(slm.resolve("CUST-" + id).resolve("report-" + id + ".json"), "{\"customerId\":\"CUST-" + id + "\",\"sales\":[{\"salesDoc\":\"SD-" + id
            + "\",\"postSap\":[{\"terminals\":[{},{}]},{\"terminals\":[{}]}]}]}");

        String previousRoot = System.getProperty("providers.rootDir");
        System.setProperty("providers.rootDir", root.toString());
        try {
            // The two filters select records by status and by the self-declaration flag.
            JobRunner.run("SubscriptionReportJob", Map.of("subscriptionReportSelfDeclaration", "false", "subscriptionReportStatus", status));
        } finally {
            // Restores the earlier root, clearing it when there was none, because setProperty does
            // not accept null.
            if (previousRoot == null) {
                System.clearProperty("providers.rootDir");
            } else {
                System.setProperty("providers.rootDir", previousRoot);
            }
        }

        List<Path> reports;
        // Files.list is not recursive, so only CSVs directly in the SLM folder count, not files in
        // customer folders.
        try (Stream<Path> files = Files.list(slm)) {
            reports = files.filter(f -> f.getFileName().toString().startsWith("Subscription_report_")).collect(Collectors.toList());
        }
        assertEquals(1, reports.size());
        // The row starts with a comma because CountryCode is empty; BA- comes from the sale's
        // subscription through its user account.
        assertEquals(List.of("\"CountryCode\",\"BillingAccount\",\"SalesDoc\",\"SelfDeclaration\",\"TotalTerminales\",\"CustomerId\",\"FileName\",\"FileStatus\"",
            ",\"BA-" + id + "\",\"SD-" + id + "\",\"false\",\"3\",\"CUST-" + id + "\",\"report-" + id + ".json\",\"" + status + "\""), Files.readAllLines(reports.get(0)));
    }
}

/*
 * Exercises the report endpoints against the served runtime, using a temporary providers root. The
 * SLM test posts a monthly report for a fresh customer. It then finds the slm_file row with native
 * SQL and reads the stored file under the provider, SLM and customer folders. A month not written
 * as MM/yyyy is refused. The AddTerminals tests build a subscription through TerminalReportJobTest
 * and add a PR_SELF_DECLARATION instance whose initial quantity custom field is 2. They expect
 * both posted serials to be stored, including when a PR_SLM_SERVER instance is persisted first.
 */
package org.cyberix.api.rest.terminalreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.cyberix.admin.job.terminalReport.TerminalReportJobTest;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * POST /report/SLM over HTTP on the served runtime: the report is stored as a file under the provider's SLM folder and registered in
 * SLM_FILE. POST /report/AddTerminals stores the declared terminals of a self-declaration subscription.
 */
class TerminalReportRsTest {

    private static String base;

    /**
     * Temporary folder set as providers.rootDir; the stored SLM file is read back from under it.
     */
    private static Path root;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
        // A new folder on each run keeps files from earlier runs apart.
        root = Files.createTempDirectory("slm-rest");
        // The provider folder name comes from the cyberix.provider property, or DEMO when unset.
        // The same expression locates the stored file later.
        Files.createDirectories(root.resolve(System.getProperty("cyberix.provider", "DEMO")));
        // This is set after the runtime has started, and the SLM test expects the report under
        // this root.
        System.setProperty("providers.rootDir", root.toString());
    }

    /**
     * Shorthand for the SLM endpoint, used by the SLM test.
     */
    private static String post(String json) throws Exception {
        return post("/report/SLM", json);
    }

    private static String post(String path, String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void storesSlmReportAsFileAndRecordAndRefusesBadlyFormattedMonth() throws Exception {
        // The time suffix makes the customer code new on each run, so the getSingleResult lookup
        // on billing_account_code finds exactly one row.
        String customer = "CUST_SLM_" + System.currentTimeMillis();
        String done = post("{\"customerId\":\"" + customer + "\",\"month\":\"03/2026\",\"sales\":[{\"salesDoc\":\"SD_SLM_REST\",\"terminals\":[{\"sn\":\"SN_SLM_REST\"}]}]}");
        assertTrue(done.contains("\"status\":\"SUCCESS\"") && done.contains("File received by Android Billing plateform"), done);

        Object[] row = Jpa.inNewTransaction(() -> (Object[]) Jpa.entityManager()
            .createNativeQuery("select filename, status, self_declaration from slm_file where billing_account_code = :c").setParameter("c", customer).getSingleResult());
        assertEquals("RECEIVED", row[1]);
        assertEquals(false, row[2]);
        // The path runs from the root through the provider, SLM and customer code, to the file
        // name read from the row.
        File stored = root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("SLM").resolve(customer).resolve((String) row[0]).toFile();
        List<String> lines = Files.readAllLines(stored.toPath());
        // The first line of the stored file must hold both the posted serial and the month.
        assertTrue(lines.get(0).contains("\"sn\":\"SN_SLM_REST\"") && lines.get(0).contains("\"month\":\"03/2026\""), lines.toString());

        // The month 2026-03 is not in the MM/yyyy form used above (03/2026), so the report is
        // refused.
        String refused = post("{\"customerId\":\"CUST_SLM_REST\",\"month\":\"2026-03\",\"sales\":[{\"salesDoc\":\"SD_SLM_REST\",\"terminals\":[{\"sn\":\"SN_SLM_REST\"}]}]}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("Period / Month field is not well formatted"), refused);
    }

    @Test
    void addsTheDeclaredTerminalsOfASelfDeclarationSubscription() throws Exception {
        // nanoTime keeps the code unique per run. The request uses it as both the billing account
        // code and the subscription code.
        String code = "SUB_ADD_" + System.nanoTime();
        Subscription subscription = TerminalReportJobTest.subscription(code);
        Jpa.inNewTransaction(() -> {
            ServiceInstance instance = new ServiceInstance();
            instance.setCode("PR_SELF_DECLARATION");
            instance.setQuantity(BigDecimal.ZERO);
            // The helper's subscription is loaded again here, so the instance links to an entity
            // managed by this transaction.
            instance.setSubscription(Jpa.entityManager().find(Subscription.class, subscription.getId()));
            // Quantity starts at zero, with a CF_SI_INITIAL_QUANTITY of 2 on the self-declaration
            // instance; two serials are posted below.
            instance.setCfValue("CF_SI_INITIAL_QUANTITY", 2L);
            Jpa.entityManager().persist(instance);
            // The billing account is reached through the subscription and its user account, and
            // its next invoice date is set to now.
            instance.getSubscription().getUserAccount().getBillingAccount().setNextInvoiceDate(new Date());
            return null;
        });

        String added = post("/report/AddTerminals", "{\"billingAccountCode\":\"" + code + "\",\"billingSubscriptionCode\":\"" + code
            + "\",\"isSimulation\":\"false\",\"terminalSerialNumberList\":[\"SN1_" + code + "\",\"SN2_" + code + "\"]}");

        assertTrue(added.contains("The terminal SN2_" + code + " has been added"), added);
        // terminals(code) must return both serials in the order they were posted.
        assertEquals(List.of("SN1_" + code, "SN2_" + code), TerminalReportJobTest.terminals(code));
    }

    @Test
    void addsTheTerminalsDeclaredOnTheSelfDeclarationServiceWhenAnotherServiceComesFirst() throws Exception {
        String code = "SUB_ADD2_" + System.nanoTime();
        Subscription subscription = TerminalReportJobTest.subscription(code);
        Jpa.inNewTransaction(() -> {
            ServiceInstance other = new ServiceInstance();
            // This other service is persisted before the self-declaration instance, and the
            // terminals must still be added.
            other.setCode("PR_SLM_SERVER");
            other.setQuantity(BigDecimal.ONE);
            other.setSubscription(Jpa.entityManager().find(Subscription.class, subscription.getId()));
            Jpa.entityManager().persist(other);
            ServiceInstance instance = new ServiceInstance();
            instance.setCode("PR_SELF_DECLARATION");
            instance.setQuantity(BigDecimal.ZERO);
            // Reuses the subscription reached through the other instance, so both instances point
            // at the same managed subscription.
            instance.setSubscription(other.getSubscription());
            instance.setCfValue("CF_SI_INITIAL_QUANTITY", 2L);
            Jpa.entityManager().persist(instance);
            instance.getSubscription().getUserAccount().getBillingAccount().setNextInvoiceDate(new Date());
            return null;
        });

        String added = post("/report/AddTerminals", "{\"billingAccountCode\":\"" + code + "\",\"billingSubscriptionCode\":\"" + code
            + "\",\"isSimulation\":\"false\",\"terminalSerialNumberList\":[\"SN1_" + code + "\",\"SN2_" + code + "\"]}");

        assertTrue(added.contains("The terminal SN2_" + code + " has been added"), added);
        assertEquals(List.of("SN1_" + code, "SN2_" + code), TerminalReportJobTest.terminals(code));
    }
}

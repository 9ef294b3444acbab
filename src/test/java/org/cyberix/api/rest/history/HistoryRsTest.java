/*
 * Checks history creation and listing over HTTP. A billing account and a subscription are stored
 * with Jpa, and a history entry naming both codes is created. The entry is then listed by
 * subscription code with its type and item counts. A create call naming an account code that was
 * never stored must fail.
 */
package org.cyberix.api.rest.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /history/create and /history/list over HTTP on the served runtime. */
class HistoryRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String path, String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        // Failures are still expected as status 200, with FAIL in the body.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void createsHistoryOfStoredAccountAndListsItAndRefusesUnknownAccount() throws Exception {
        Jpa.inNewTransaction(() -> {
            BillingAccount account = new BillingAccount();
            account.setCode("BA_HIST_REST");
            Jpa.entityManager().persist(account);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_HIST_REST");
            // The subscription is not linked to the account here; the create request ties them
            // together only by naming both codes.
            Jpa.entityManager().persist(subscription);
            return null;
        });

        String created = post("/history/create",
            "{\"billingAccountCode\":\"BA_HIST_REST\",\"subscriptionCode\":\"SUB_HIST_REST\",\"type\":\"DECOMMISSIONING\",\"nbrItemProcessed\":3,\"nbrItemRejected\":1}");
        assertTrue(created.contains("\"status\":\"SUCCESS\""), created);

        String list = post("/history/list", "{\"subscriptionCode\":\"SUB_HIST_REST\"}");
        // The listing must echo the account code, the counts 3 and 1, and the type sent to create.
        assertTrue(list.contains("\"billingAccountCode\":\"BA_HIST_REST\"") && list.contains("\"nbrItemProcessed\":3")
            && list.contains("\"nbrItemRejected\":1") && list.contains("\"type\":\"DECOMMISSIONING\""), list);

        // BA_HIST_NONE is never stored, so the account lookup finds nothing and the body reports
        // it.
        String refused = post("/history/create", "{\"billingAccountCode\":\"BA_HIST_NONE\",\"subscriptionCode\":\"SUB_HIST_REST\",\"type\":\"DECOMMISSIONING\"}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("Cannot find billingAccount"), refused);
    }
}

package org.cyberix.api.rest.ekko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /ekko/disableInvoicing over HTTP on the served runtime. */
class CommandeRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String path, String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void movesEverySubscriptionOfCustomerToNoInvoicingCycleAndRefusesBlankCustomerCode() throws Exception {
        Long subscriptionId = Jpa.inNewTransaction(() -> {
            if (Jpa.entityManager().createQuery("select b from BillingCycle b where b.code = 'NO_INVOICING'").getResultList().isEmpty()) {
                BillingCycle cycle = new BillingCycle();
                cycle.setCode("NO_INVOICING");
                Jpa.entityManager().persist(cycle);
            }
            UserAccount account = new UserAccount();
            account.setCode("UA_EKKO_REST");
            Jpa.entityManager().persist(account);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_EKKO_REST");
            subscription.setUserAccount(account);
            Jpa.entityManager().persist(subscription);
            return subscription.getId();
        });

        String done = post("/ekko/disableInvoicing", "{\"customerCode\":\"UA_EKKO_REST\"}");
        assertTrue(done.contains("\"status\":\"SUCCESS\""), done);
        assertEquals("NO_INVOICING", Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, subscriptionId).getBillingCycle().getCode()));

        String refused = post("/ekko/enableInvoicing", "{\"customerCode\":\" \"}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("MISSING_PARAMETER"), refused);
    }
}

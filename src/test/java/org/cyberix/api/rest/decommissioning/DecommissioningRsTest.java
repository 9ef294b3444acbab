/*
 * Checks the terminal decommissioning endpoint from end to end: rows are stored through Jpa, JSON
 * is posted to the served runtime, and the rows are read back in a fresh transaction. One terminal
 * belongs to a billing account, a subscription and a PR_SELF_DECLARATION instance of quantity 5.
 * Decommissioning it must set a decommissioning date, bring the quantity to 4 and write exactly
 * one History row. A request with no account code must be refused.
 */
package org.cyberix.api.rest.decommissioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.cyberix.model.Terminal;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.History;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /decommissioning/terminals over HTTP on the served runtime. */
class DecommissioningRsTest {

    /**
     * Root URL of the served runtime, set once in serve before any test runs.
     */
    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/decommissioning/terminals"))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        // Refusals also come back as 200, with the outcome given as a status inside the JSON body,
        // so the body is returned for content checks.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void decommissionsStoredTerminalLowersSelfDeclarationQuantityAndRefusesMissingAccount() throws Exception {
        // The lambda's result is handed back: the terminal, instance and subscription ids, in that
        // order, used below as ids[0], ids[1] and ids[2].
        Long[] ids = Jpa.inNewTransaction(() -> {
            BillingAccount account = new BillingAccount();
            account.setCode("BA_DECO_REST");
            Jpa.entityManager().persist(account);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_DECO_REST");
            // The list is set and the instance added to it, so the subscription object in this
            // transaction also lists the instance that points to it.
            subscription.setServiceInstances(new ArrayList<>());
            Jpa.entityManager().persist(subscription);
            ServiceInstance instance = new ServiceInstance();
            instance.setCode("PR_SELF_DECLARATION");
            instance.setQuantity(new BigDecimal(5));
            instance.setSubscription(subscription);
            Jpa.entityManager().persist(instance);
            subscription.getServiceInstances().add(instance);
            Terminal terminal = new Terminal();
            terminal.setSerialNumber1("SNDECOREST1");
            terminal.setBillingAccount(account);
            terminal.setSubscription(subscription);
            terminal.setServiceInstance(instance);
            Jpa.entityManager().persist(terminal);
            return new Long[] { terminal.getId(), instance.getId(), subscription.getId() };
        });

        // The serial is sent with spaces while SNDECOREST1 is stored without them, and the reply
        // must still name the stored terminal.
        String done = post("{\"billingAccountCode\":\"BA_DECO_REST\",\"isSimulation\":\"false\",\"terminalSerialNumberList\":[\"SN DECO REST1\"]}");
        assertTrue(done.contains("The terminal SNDECOREST1 has been decommissioned"), done);

        Jpa.inNewTransaction(() -> {
            assertNotNull(Jpa.entityManager().find(Terminal.class, ids[0]).getDecommissioningDate());
            // compareTo is used instead of equals, so a stored scale such as 4.00 still matches 4.
            assertEquals(0, new BigDecimal(4).compareTo(Jpa.entityManager().find(ServiceInstance.class, ids[1]).getQuantity()));
            History history = Jpa.entityManager().createQuery("select h from History h where h.subscription.id = :id", History.class)
                .setParameter("id", ids[2]).getSingleResult();
            assertEquals(1L, history.getNbrItemProcessed());
            return null;
        });

        // billingAccountCode is left out, so the request is refused for the empty account code
        // even in simulation mode.
        String refused = post("{\"isSimulation\":\"true\",\"terminalSerialNumberList\":[\"SNDECOREST1\"]}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("The account code is empty."), refused);
    }
}

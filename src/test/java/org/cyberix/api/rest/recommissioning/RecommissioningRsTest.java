/*
 * Checks terminal recommissioning against a subscription. Two subscriptions share a billing
 * account; each has a PR_SELF_DECLARATION instance of quantity 1 and one terminal named SN_ plus
 * its code. A third terminal, SN_RECO_DECO, is attached to SUB_RECO_REST with an event date of
 * now. A simulation over the two active terminals must report one as already recommissioned and
 * the other as linked. A real run on SN_RECO_DECO must leave its decommissioning date null, and a
 * request with no subscription code is refused.
 */
package org.cyberix.api.rest.recommissioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /recommissioning/terminals over HTTP on the served runtime: a terminal decommissioned in a month not yet billed is recommissioned. */
class RecommissioningRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/recommissioning/terminals"))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        // Refusals are expected as 200 as well, with FAIL in the body.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void checksStoredTerminalsAgainstSubscriptionAndRefusesMissingSubscriptionCode() throws Exception {
        Long decommissionedId = Jpa.inNewTransaction(() -> {
            BillingAccount account = new BillingAccount();
            account.setCode("BA_RECO_REST");
            Jpa.entityManager().persist(account);
            // Created before the loop so the loop can give it the SUB_RECO_REST subscription and
            // instance. It is persisted only after the loop.
            Terminal decommissioned = new Terminal();
            for (String code : new String[] { "SUB_RECO_REST", "SUB_RECO_OTHER" }) {
                Subscription subscription = new Subscription();
                subscription.setCode(code);
                // Setting the list and adding the instance keeps the subscription object in this
                // transaction in step with the instance that points to it.
                subscription.setServiceInstances(new ArrayList<>());
                Jpa.entityManager().persist(subscription);
                ServiceInstance instance = new ServiceInstance();
                instance.setCode("PR_SELF_DECLARATION");
                instance.setQuantity(BigDecimal.ONE);
                instance.setSubscription(subscription);
                Jpa.entityManager().persist(instance);
                subscription.getServiceInstances().add(instance);
                Terminal terminal = new Terminal();
                terminal.setSerialNumber1("SN_" + code);
                terminal.setBillingAccount(account);
                terminal.setSubscription(subscription);
                terminal.setServiceInstance(instance);
                Jpa.entityManager().persist(terminal);
                if (code.equals("SUB_RECO_REST")) {
                    decommissioned.setSubscription(subscription);
                    decommissioned.setServiceInstance(instance);
                }
            }
            decommissioned.setSerialNumber1("SN_RECO_DECO");
            decommissioned.setBillingAccount(account);
            // The event date is set to the current time; this setup sets no decommissioning date.
            decommissioned.setEventDate(new java.util.Date());
            Jpa.entityManager().persist(decommissioned);
            return decommissioned.getId();
        });

        String checked = post("{\"billingAccountCode\":\"BA_RECO_REST\",\"billingSubscriptionCode\":\"SUB_RECO_REST\",\"isSimulation\":\"true\","
            + "\"terminalSerialNumberList\":[\"SN_SUB_RECO_REST\",\"SN_SUB_RECO_OTHER\"]}");
        // SN_SUB_RECO_REST is active on the requested subscription, so it is reported as already
        // recommissioned.
        assertTrue(checked.contains("The terminal SN_SUB_RECO_REST is already recommissioned"), checked);
        // SN_SUB_RECO_OTHER belongs to SUB_RECO_OTHER, yet the expected message names the
        // requested subscription code.
        assertTrue(checked.contains("The terminal SN_SUB_RECO_OTHER is linked to the subscription SUB_RECO_REST"), checked);

        String recommissioned = post("{\"billingAccountCode\":\"BA_RECO_REST\",\"billingSubscriptionCode\":\"SUB_RECO_REST\",\"isSimulation\":\"false\","
            + "\"terminalSerialNumberList\":[\"SN_RECO_DECO\"]}");
        assertTrue(recommissioned.contains("The terminal SN_RECO_DECO has been recommissioned"), recommissioned);
        // The terminal is reloaded in a new transaction, so the date read is the one the endpoint
        // stored.
        assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(Terminal.class, decommissionedId).getDecommissioningDate()));

        // billingSubscriptionCode is omitted while the account code is present, so the refusal
        // concerns the subscription code alone.
        String refused = post("{\"billingAccountCode\":\"BA_RECO_REST\",\"isSimulation\":\"true\",\"terminalSerialNumberList\":[\"SN_SUB_RECO_REST\"]}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("The subscription code is empty."), refused);
    }
}

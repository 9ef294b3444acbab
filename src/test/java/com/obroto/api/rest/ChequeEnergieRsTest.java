/*
 * Sets the ce.reference system property, boots the platform and seeds a chain of customer,
 * customer account, billing account, user account and subscription. It then calls POST
 * /chequeEnergie over HTTP, passing the user and roles in headers. Three calls follow: with the
 * role and a matching couple it expects 200, with an unknown customer 400 naming that customer,
 * and with no role 401.
 */
package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /chequeEnergie over HTTP checks couples against stored active subscriptions, for callers with the API role only. */
class ChequeEnergieRsTest {

    /**
     * Sends the JSON body as user "ce" with the given roles header to the base address returned by
     * TestPlatform.serve().
     */
    static HttpResponse<String> post(String json, String roles) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + "/chequeEnergie")).header("Content-Type", "application/json")
            .header("X-Cyberix-User", "ce").header("X-Cyberix-Roles", roles).POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void acceptsActiveCoupleReportsUnknownOneAndRefusesCallerWithoutRole() throws Exception {
        // The property is set before boot, and every request body below carries the same
        // reference.
        System.setProperty("ce.reference", "REF_CE_REST");
        TestPlatform.boot();
        // The subscription reaches the customer through its user account, billing account and
        // customer account; each couple pairs a subscription code in champ1 with a customer code
        // in champ2.
        Jpa.inNewTransaction(() -> {
            Customer customer = new Customer();
            customer.setCode("CUST_REST_CE");
            Jpa.entityManager().persist(customer);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA_REST_CE");
            ca.setCustomer(customer);
            Jpa.entityManager().persist(ca);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA_REST_CE");
            ba.setCustomerAccount(ca);
            Jpa.entityManager().persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA_REST_CE");
            ua.setBillingAccount(ba);
            Jpa.entityManager().persist(ua);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_REST_CE");
            subscription.setUserAccount(ua);
            Jpa.entityManager().persist(subscription);
            return null;
        });

        HttpResponse<String> valid = post("{\"reference\":\"REF_CE_REST\",\"couples\":[{\"champ1\":\"SUB_REST_CE\",\"champ2\":\"CUST_REST_CE\"}]}", "APIChqNRJAccess");
        assertEquals(200, valid.statusCode(), valid.body());

        HttpResponse<String> invalid = post("{\"reference\":\"REF_CE_REST\",\"couples\":[{\"champ1\":\"SUB_REST_CE\",\"champ2\":\"CUST_REST_NONE\"}]}", "APIChqNRJAccess");
        assertEquals(400, invalid.statusCode(), invalid.body());
        assertTrue(invalid.body().contains("CUST_REST_NONE"), invalid.body());

        // An empty roles header means the caller holds no role.
        HttpResponse<String> refused = post("{\"reference\":\"REF_CE_REST\",\"couples\":[{\"champ1\":\"SUB_REST_CE\",\"champ2\":\"CUST_REST_CE\"}]}", "");
        assertEquals(401, refused.statusCode(), refused.body());
    }
}

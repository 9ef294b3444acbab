/*
 * Boots the test platform, commits a customer with a customer account and a billing account in one
 * transaction, then calls the running server over HTTP through the get helper. The success case
 * searches the JSON body for the customer's name, its contact email, its custom field value and
 * the customer account id. A second call sends a non-numeric id and expects a 400 with an error
 * code.
 */
package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** GET /getCustomerInfos/{id} over HTTP answers the stored customer with its accounts; a malformed id is a 400. */
class GetCustomerInfosRsTest {

    /**
     * Resolves the path against the base address TestPlatform.serve() returns and asks for JSON.
     * The body is read as a string so the assertions can search it.
     */
    static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path)).header("Accept", "application/json").GET().build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void answersStoredCustomerHierarchyAndRefusesMalformedId() throws Exception {
        TestPlatform.boot();
        // The data is committed in its own transaction before any request is sent, so it is stored
        // by the time the server is asked for it.
        Long[] ids = Jpa.inNewTransaction(() -> {
            Customer customer = new Customer();
            customer.setCode("CUST_REST_INFOS");
            customer.setName(new Name(null, "Anne", "Infos"));
            ContactInformation contact = new ContactInformation();
            contact.setEmail("infos.rest@example.org");
            customer.setContactInformation(contact);
            customer.setCfValue("cf_cus_num_client_obroto", "NUM42");
            Jpa.entityManager().persist(customer);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA_REST_INFOS");
            ca.setCustomer(customer);
            Jpa.entityManager().persist(ca);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA_REST_INFOS");
            ba.setCustomerAccount(ca);
            Jpa.entityManager().persist(ba);
            return new Long[] { customer.getId(), ca.getId() };
        });

        HttpResponse<String> found = get("/getCustomerInfos/" + ids[0]);
        assertEquals(200, found.statusCode(), found.body());
        // The body must carry the customer account id as an id field, which ties the answer to the
        // account persisted above and not only to the customer.
        assertTrue(found.body().contains("\"status\":\"success\"") && found.body().contains("\"lastName\":\"Infos\"")
            && found.body().contains("infos.rest@example.org") && found.body().contains("NUM42") && found.body().contains("\"id\":" + ids[1]), found.body());

        // An id that cannot be read as a number gets the code ERR_G_002 in the body.
        HttpResponse<String> malformed = get("/getCustomerInfos/abc");
        assertEquals(400, malformed.statusCode(), malformed.body());
        assertTrue(malformed.body().contains("ERR_G_002"), malformed.body());
    }
}

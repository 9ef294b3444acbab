/*
 * Commits a bare customer, sends a JSON contact update through put, then reloads the customer in a
 * new transaction to check both stored fields. A second put with an empty JSON object must fail
 * with a 400 that carries an error code.
 */
package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.crm.Customer;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** PUT /updateContactInfo/{id} over HTTP changes the stored customer's contact; a body without any contact field is a 400. */
class UpdateContactInfoRsTest {

    /**
     * Sends the JSON as the PUT body with matching Content-Type and Accept headers, against the
     * address TestPlatform.serve() returns.
     */
    static HttpResponse<String> put(String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path)).header("Content-Type", "application/json")
            .header("Accept", "application/json").PUT(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void updatesStoredCustomerContactAndRefusesEmptyBody() throws Exception {
        TestPlatform.boot();
        Long id = Jpa.inNewTransaction(() -> {
            Customer customer = new Customer();
            customer.setCode("CUST_REST_CONTACT");
            Jpa.entityManager().persist(customer);
            return customer.getId();
        });

        HttpResponse<String> updated = put("/updateContactInfo/" + id, "{\"email\":\"new.rest@example.org\",\"mobile\":\"+33 6 12 34 56 78\"}");
        assertEquals(200, updated.statusCode(), updated.body());
        // Reading in a fresh transaction shows what the endpoint committed, rather than an entity
        // held by this test.
        Customer stored = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Customer.class, id));
        assertEquals("new.rest@example.org", stored.getContactInformation().getEmail());
        assertEquals("+33 6 12 34 56 78", stored.getContactInformation().getMobile());

        // This refusal is told apart from a malformed id by its own code, ERR_G_001.
        HttpResponse<String> empty = put("/updateContactInfo/" + id, "{}");
        assertEquals(400, empty.statusCode(), empty.body());
        assertTrue(empty.body().contains("ERR_G_001"), empty.body());
    }
}

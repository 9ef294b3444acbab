/*
 * Stores a subscription, then posts a modifyOrder request that sets a custom field on it, and
 * another for an unknown code. The send helper here is also the JSON request helper that
 * HomeInfoRsTest, PointOfDeliveryRsTest and RfpRsTest call.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.billing.Subscription;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /ve/order/modifyOrder over HTTP sets the sent custom field on the stored subscription; an unknown code is a 400. */
class ModifySubscriptionRsTest {

    /**
     * Builds a new HttpClient per call against TestPlatform.serve() plus the path and sends JSON
     * with any method name. It returns the response whatever its status, so callers assert on
     * status and body themselves.
     */
    static HttpResponse<String> send(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path)).header("Content-Type", "application/json")
            .header("Accept", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void setsCustomFieldOnStoredSubscriptionAndRefusesUnknownCode() throws Exception {
        TestPlatform.boot();
        Long id = Jpa.inNewTransaction(() -> {
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_REST_MODIFY");
            Jpa.entityManager().persist(subscription);
            return subscription.getId();
        });

        HttpResponse<String> ok = send("POST", "/ve/order/modifyOrder",
            "{\"subscriptionCode\":\"SUB_REST_MODIFY\",\"customFields\":{\"customField\":[{\"code\":\"CF_REST_MODIFY\",\"stringValue\":\"NEW\"}]}}");
        assertEquals(200, ok.statusCode(), ok.body());
        // Reloads the subscription in a new transaction to show that the custom field was stored,
        // not only echoed in the response.
        assertEquals("NEW", Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, id).getCfValue("CF_REST_MODIFY")));

        // A request carrying only an unknown subscriptionCode gets a 400 with
        // ENTITY_DOES_NOT_EXISTS_EXCEPTION in the body.
        HttpResponse<String> unknown = send("POST", "/ve/order/modifyOrder", "{\"subscriptionCode\":\"SUB_REST_NONE\"}");
        assertEquals(400, unknown.statusCode(), unknown.body());
        assertTrue(unknown.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown.body());
    }
}

/*
 * Posts a batch of revenue events, then reads one back by id. The batch holds one complete
 * newOrder event for the stored seller SO_RR_REST and one event lacking billTo and unitPrice. The
 * response must report FAIL, name the missing fields and carry a numeric id, which is then fetched
 * with GET.
 */
package org.cyberix.api.rest.recognizeRevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.model.admin.Seller;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /recognizeRevenue/events and GET /recognizeRevenue/events/{id} over HTTP on the served runtime. */
class RecognizeRevenueRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    /**
     * Takes a prepared builder so one helper serves both the POST and the GET. It adds the JSON
     * Accept header and requires status 200.
     */
    private static String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.header("Accept", "application/json").build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void storesCompleteEventsReadsThemBackAndFailsEventsMissingMandatoryFields() throws Exception {
        Jpa.inNewTransaction(() -> {
            Seller seller = new Seller();
            seller.setCode("SO_RR_REST");
            // salesOrg in both events refers to this seller code.
            Jpa.entityManager().persist(seller);
            return null;
        });

        String processed = send(HttpRequest.newBuilder(URI.create(base + "/recognizeRevenue/events")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"events\":["
                + "{\"event\":\"newOrder\",\"eventKey\":\"K_RR_REST\",\"salesOrg\":\"SO_RR_REST\",\"billTo\":\"BT_RR_REST\",\"eventDate\":\"2026-03-10T10:00:00\","
                + "\"quantity\":2,\"unitPrice\":15,\"duration\":\"12M\"},"
                + "{\"event\":\"newOrder\",\"eventKey\":\"K_RR_REST2\",\"salesOrg\":\"SO_RR_REST\",\"eventDate\":\"2026-03-10T10:00:00\",\"quantity\":1}]}")));
        // One bad event makes the batch status FAIL, even though the other event is complete.
        assertTrue(processed.contains("\"status\":\"FAIL\""), processed);
        assertTrue(processed.contains("Missing or invalid ( billTo, unitPrice )"), processed);
        // The first "id" in the body is taken. Since the read-back expects K_RR_REST, that id must
        // belong to the complete event.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(processed);
        assertTrue(id.find(), processed);

        String found = send(HttpRequest.newBuilder(URI.create(base + "/recognizeRevenue/events/" + id.group(1))).GET());
        // The duration sent as 12M must be read back as "12".
        assertTrue(found.contains("\"eventKey\":\"K_RR_REST\"") && found.contains("\"salesOrg\":\"SO_RR_REST\"")
            && found.contains("\"eventDate\":\"2026-03-10T10:00:00\"") && found.contains("\"duration\":\"12\""), found);
    }
}

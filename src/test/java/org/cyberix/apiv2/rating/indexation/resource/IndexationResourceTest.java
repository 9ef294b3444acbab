/*
 * Creates an index over HTTP, disables it, reads it back and checks that a repeated code and an
 * unknown code are both refused. Its package-level base field and send helper are shared with the
 * other indexation resource tests of this package.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v2/indexation/indexes over HTTP on the served runtime. */
class IndexationResourceTest {

    /**
     * Package-visible and static so the sibling test classes can set it and use it through send.
     */
    static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    /**
     * Sends any method with JSON headers; a null json sends no body, as the action endpoints
     * called with POST and PUT here expect.
     */
    static HttpResponse<String> send(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
            .header("Accept", "application/json").method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
            .build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void createsReadsAndDisablesIndexAndRejectsStatusOnCreation() throws Exception {
        HttpResponse<String> created = send("POST", "/v2/indexation/indexes", "{\"code\":\"IDX_REST_1\",\"description\":\"Index REST\"}");
        assertEquals(201, created.statusCode(), created.body());

        // Disabling answers 204 with no body, and the read that follows shows the flag.
        assertEquals(204, send("POST", "/v2/indexation/indexes/IDX_REST_1/disable", null).statusCode());
        HttpResponse<String> found = send("GET", "/v2/indexation/indexes/IDX_REST_1", null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"code\":\"IDX_REST_1\"") && found.body().contains("\"description\":\"Index REST\"")
            && found.body().contains("\"disabled\":true"), found.body());

        // This is the same code as the index created above, so creation must fail with 400.
        HttpResponse<String> duplicate = send("POST", "/v2/indexation/indexes", "{\"code\":\"IDX_REST_1\"}");
        assertEquals(400, duplicate.statusCode(), duplicate.body());
        assertEquals(404, send("GET", "/v2/indexation/indexes/IDX_REST_NONE", null).statusCode());
    }
}

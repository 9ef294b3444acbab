/*
 * Calls GET /ve/version on the served platform and expects a 200 whose body carries version
 * 1.0-SNAPSHOT.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** GET /ve/version over HTTP answers the content of the shipped version_overlay.json. */
class VersionInfoRsTest {

    @Test
    void answersTheShippedVersionOverlay() throws Exception {
        // Unlike the other tests, this one calls only TestPlatform.serve, never TestPlatform.boot,
        // and stores no data.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + "/ve/version"))
            .header("Accept", "application/json").GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"version\":\"1.0-SNAPSHOT\""), response.body());
    }
}

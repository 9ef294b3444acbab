package org.cyberix.admin.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** The web tier of the start answers every request, found or not, with the filter's security headers. */
class SecurityHeadersFilterTest {

    @Test
    void everyResponseCarriesTheSecurityHeaders() throws Exception {
        // Starts serving if needed and returns the base URL that the paths are appended to.
        String base = TestPlatform.serve();
        for (String path : new String[] { "/ve/version", "/no/such/resource" }) {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
            // orElse(null) turns a missing header into a failed equality; the path is the failure
            // message, showing which request lacked it.
            assertEquals("nosniff", response.headers().firstValue("X-Content-Type-Options").orElse(null), path);
            assertEquals("SAMEORIGIN", response.headers().firstValue("X-Frame-Options").orElse(null), path);
            assertEquals("strict-origin-when-cross-origin", response.headers().firstValue("Referrer-Policy").orElse(null), path);
            assertEquals("camera=(), microphone=(), geolocation=()", response.headers().firstValue("Permissions-Policy").orElse(null), path);
            assertEquals("frame-ancestors 'self'", response.headers().firstValue("Content-Security-Policy").orElse(null), path);
            // Absence is required, not any particular value.
            assertFalse(response.headers().firstValue("Pragma").isPresent(), path);
        }
    }
}

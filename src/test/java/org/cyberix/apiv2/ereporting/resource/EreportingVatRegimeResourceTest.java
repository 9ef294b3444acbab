/*
 * Stores one VAT regime with a French description, then reads it over HTTP by code, finds it in
 * the full list and expects 404 for a code that was never stored. The row is committed in its own
 * transaction before the first request.
 */
package org.cyberix.apiv2.ereporting.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;

import org.cyberix.model.ereporting.EreportingVatRegime;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GET v2/electronicInvoicing/ereportingVatRegimes over HTTP on the served runtime. */
class EreportingVatRegimeResourceTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json").GET().build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void findsStoredRegimeByCodeAndAnswers404ForUnknownCode() throws Exception {
        Jpa.inNewTransaction(() -> {
            EreportingVatRegime regime = new EreportingVatRegime();
            regime.setCode("VATR_REST_1");
            // Descriptions are keyed by a language code, and this value must come back in the JSON
            // of the read below.
            regime.setDescriptionI18n(Collections.singletonMap("FRA", "Régime réel"));
            Jpa.entityManager().persist(regime);
            // Nothing is needed from the transaction, so it returns null.
            return null;
        });

        HttpResponse<String> found = get("/v2/electronicInvoicing/ereportingVatRegimes/VATR_REST_1");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"code\":\"VATR_REST_1\"") && found.body().contains("Régime réel"), found.body());

        HttpResponse<String> list = get("/v2/electronicInvoicing/ereportingVatRegimes");
        assertEquals(200, list.statusCode(), list.body());
        // The list endpoint answers with a bare JSON array rather than a paged object, and it may
        // hold regimes stored by other tests, so the check is only that this code is present.
        assertTrue(list.body().startsWith("[") && list.body().contains("VATR_REST_1"), list.body());

        HttpResponse<String> unknown = get("/v2/electronicInvoicing/ereportingVatRegimes/NO_SUCH_REGIME");
        assertEquals(404, unknown.statusCode(), unknown.body());
    }
}

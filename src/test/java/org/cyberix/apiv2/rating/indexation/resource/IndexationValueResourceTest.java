/*
 * Stores an index, then over HTTP creates a value for it and publishes it. It then checks that the
 * value can no longer change and that a value sent without an amount is refused. Requests go
 * through IndexationResourceTest.send, whose base URL is set in setup.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import static org.cyberix.apiv2.rating.indexation.resource.IndexationResourceTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v2/indexation/indexValues over HTTP on the served runtime. */
class IndexationValueResourceTest {

    @BeforeAll
    static void serve() throws Exception {
        IndexationResourceTest.base = TestPlatform.serve();
    }

    @Test
    void createsAndPublishesValueOfStoredIndexAndRefusesMissingValueAndPublishedChange() throws Exception {
        Jpa.inNewTransaction(() -> {
            Indexation indexation = new Indexation();
            indexation.setCode("IDX_VAL_REST");
            Jpa.entityManager().persist(indexation);
            return null;
        });

        // The index is named by code only, the validity covers all of 2026, and the new value
        // starts as DRAFT.
        HttpResponse<String> created = send("POST", "/v2/indexation/indexValues",
            "{\"indexation\":{\"code\":\"IDX_VAL_REST\"},\"validity\":{\"from\":\"2026-01-01\",\"to\":\"2026-12-31\"},\"value\":1.05}");
        assertEquals(201, created.statusCode(), created.body());
        // Reads the id from the start of the returned JSON for the publish and update URLs.
        Matcher id = Pattern.compile("^\\{\"id\":(\\d+)").matcher(created.body());
        assertTrue(id.find() && created.body().contains("\"status\":\"DRAFT\"") && created.body().contains("\"code\":\"IDX_VAL_REST\""), created.body());

        // Publication takes its date as a query parameter and has no body.
        HttpResponse<String> published = send("POST", "/v2/indexation/indexValues/" + id.group(1) + "/publish?publicationDate=2026-02-01", null);
        assertEquals(200, published.statusCode(), published.body());
        assertTrue(published.body().contains("\"status\":\"PUBLISHED\"") && published.body().contains("\"value\":1.05"), published.body());

        // Once the value is PUBLISHED, a change to its value field must be refused with 400 and
        // that message.
        HttpResponse<String> changed = send("PUT", "/v2/indexation/indexValues/" + id.group(1), "{\"value\":1.10}");
        assertEquals(400, changed.statusCode(), changed.body());
        assertTrue(changed.body().contains("Value field cannot be updated when status is PUBLISHED"), changed.body());

        // Uses a 2027 validity, apart from the stored 2026 one, and leaves out only the value
        // field.
        HttpResponse<String> missing = send("POST", "/v2/indexation/indexValues",
            "{\"indexation\":{\"code\":\"IDX_VAL_REST\"},\"validity\":{\"from\":\"2027-01-01\",\"to\":\"2027-12-31\"}}");
        assertEquals(400, missing.statusCode(), missing.body());
    }
}

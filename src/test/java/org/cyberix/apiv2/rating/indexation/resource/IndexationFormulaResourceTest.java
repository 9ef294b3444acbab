/*
 * Stores an index with published values of 100 for 2025 and 110 for 2026, creates a formula over
 * it through HTTP, computes it between two dates and expects 400 when the value date is missing.
 * Requests go through the shared send helper of IndexationResourceTest.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import static org.cyberix.apiv2.rating.indexation.resource.IndexationResourceTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.model.rating.indexation.IndexationValue;
import org.cyberix.model.rating.indexation.IndexationValueStatusEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v2/indexation/indexFormulas over HTTP on the served runtime. */
class IndexationFormulaResourceTest {

    @BeforeAll
    static void serve() throws Exception {
        // Sets the base URL that the shared send helper reads.
        IndexationResourceTest.base = TestPlatform.serve();
    }

    @Test
    void createsFormulaOnStoredIndexComputesItAndRefusesMissingValueDate() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Jpa.inNewTransaction(() -> {
            Indexation indexation = new Indexation();
            indexation.setCode("IDX_FORM_REST");
            Jpa.entityManager().persist(indexation);
            // Each pair is a year and the index value that is valid through that whole calendar
            // year.
            for (String[] year : new String[][] { { "2025", "100" }, { "2026", "110" } }) {
                IndexationValue value = new IndexationValue();
                value.setIndexation(indexation);
                try {
                    value.setValidity(new DatePeriod(day.parse(year[0] + "-01-01"), day.parse(year[0] + "-12-31")));
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
                value.setValue(new BigDecimal(year[1]));
                // Values are stored as PUBLISHED directly, so the compute call can use them
                // without a publish step.
                value.setStatus(IndexationValueStatusEnum.PUBLISHED);
                Jpa.entityManager().persist(value);
            }
            return null;
        });

        // The formula has a constant part of 0.15 and one component that weights the stored index
        // by 0.85, rounded to four decimals.
        HttpResponse<String> created = send("POST", "/v2/indexation/indexFormulas", "{\"code\":\"FORM_REST_1\",\"invariant\":0.15,\"roundingPrecision\":4,"
            + "\"components\":[{\"indexation\":{\"code\":\"IDX_FORM_REST\"},\"factor\":0.85}]}");
        assertEquals(201, created.statusCode(), created.body());

        HttpResponse<String> computed = send("GET",
            "/v2/indexation/indexFormulas/FORM_REST_1/compute?indexationReferenceDate=2025-06-01&indexationValueDate=2026-06-01", null);
        assertEquals(200, computed.statusCode(), computed.body());
        // With the reference date in 2025 and the value date in 2026, the expected 1.0850 equals
        // 0.15 + 0.85 × 110 / 100 = 1.085 written to four places.
        assertTrue(computed.body().contains("\"formulaValue\":1.0850") && computed.body().contains("\"formulaCode\":\"FORM_REST_1\""), computed.body());

        // Only the reference date is passed, and the error body must name the missing parameter.
        HttpResponse<String> missing = send("GET", "/v2/indexation/indexFormulas/FORM_REST_1/compute?indexationReferenceDate=2025-06-01", null);
        assertEquals(400, missing.statusCode(), missing.body());
        assertTrue(missing.body().contains("indexationValueDate"), missing.body());
    }
}

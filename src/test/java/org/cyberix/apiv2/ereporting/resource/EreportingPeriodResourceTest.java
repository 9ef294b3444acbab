/*
 * Stores a seller with two AVAILABLE periods, one in July and one in August 2026, then checks the
 * ereporting-period endpoints over HTTP: a filtered list, a read by id and a refused status value.
 * The rows are written and committed in their own transaction first, and the requests then read
 * them back through the served runtime.
 */
package org.cyberix.apiv2.ereporting.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;

import org.cyberix.model.admin.Seller;
import org.cyberix.model.ereporting.EreportingPeriod;
import org.cyberix.model.ereporting.EreportingPeriodStatusEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GET v2/electronicInvoicing/ereportingPeriods over HTTP on the served runtime. */
class EreportingPeriodResourceTest {

    /**
     * Root URL of the served runtime, set once before the test and put in front of every path by
     * get.
     */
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
    void listsPeriodsOfSellerWithinDatesAndRejectsUnknownStatus() throws Exception {
        // Turns the month strings below into dates at the start of a day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The lambda's return value comes back out of the transaction; here it is the id of the
        // period the filters should keep.
        Long id = Jpa.inNewTransaction(() -> {
            Seller seller = new Seller();
            seller.setCode("SELLER_EREP_REST");
            Jpa.entityManager().persist(seller);
            Long kept = null;
            // Both periods run from the 1st to the 28th of their month, so only the August one
            // falls inside the 2026-08-01 to 2026-08-31 window queried below, and the July one
            // shows that the date filter leaves something out.
            for (String month : new String[] { "2026-07", "2026-08" }) {
                EreportingPeriod period = new EreportingPeriod();
                period.setSeller(seller);
                period.setFluxCode("F10_3");
                period.setStatus(EreportingPeriodStatusEnum.AVAILABLE);
                try {
                    period.setPeriodStart(day.parse(month + "-01"));
                    period.setPeriodEnd(day.parse(month + "-28"));
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
                Jpa.entityManager().persist(period);
                // Overwritten on each pass, so after the loop it holds the id of the August
                // period.
                kept = period.getId();
            }
            return kept;
        });

        HttpResponse<String> list = get("/v2/electronicInvoicing/ereportingPeriods?sellerCode=SELLER_EREP_REST&status=AVAILABLE&from=2026-08-01&to=2026-08-31");
        assertEquals(200, list.statusCode(), list.body());
        // A total of 1 with offset 0 and limit 100 shows the paging defaults and that exactly one
        // row matched; the first data item must be the August period.
        assertTrue(list.body().startsWith("{\"total\":1,\"offset\":0,\"limit\":100,\"data\":[{\"id\":" + id + ","), list.body());
        assertTrue(list.body().contains("\"sellerCode\":\"SELLER_EREP_REST\""), list.body());

        HttpResponse<String> one = get("/v2/electronicInvoicing/ereportingPeriods/" + id);
        assertEquals(200, one.statusCode(), one.body());
        assertTrue(one.body().contains("\"status\":\"AVAILABLE\""), one.body());

        // The status is written in lower case, and the endpoint must answer it with 400 rather
        // than matching AVAILABLE.
        assertEquals(400, get("/v2/electronicInvoicing/ereportingPeriods?status=available").statusCode());
    }
}

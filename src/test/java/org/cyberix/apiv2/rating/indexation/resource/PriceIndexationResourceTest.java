/*
 * Stores a contract item and a batch, then over HTTP adds a price line to that batch and cancels
 * it with a plain-text reason. It then checks that the line is not found under another batch id
 * and that a line with no contract item is refused. JSON requests use IndexationResourceTest.send,
 * while the cancel call is built by hand because its body is text.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import static org.cyberix.apiv2.rating.indexation.resource.IndexationResourceTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v2/indexation/batches/{batchId}/priceIndexations over HTTP on the served runtime. */
class PriceIndexationResourceTest {

    @BeforeAll
    static void serve() throws Exception {
        IndexationResourceTest.base = TestPlatform.serve();
    }

    @Test
    void addsLineToStoredBatchCancelsItAndRefusesMissingContractItem() throws Exception {
        // Both ids come out of the one transaction as an array, the batch first and then the item.
        Long[] ids = Jpa.inNewTransaction(() -> {
            ContractItem item = new ContractItem();
            item.setCode("CI_PRICE_REST");
            Jpa.entityManager().persist(item);
            IndexationBatch batch = new IndexationBatch();
            batch.setDescription("Price REST");
            Jpa.entityManager().persist(batch);
            return new Long[] { batch.getId(), item.getId() };
        });
        // Every line URL here is nested under the stored batch.
        String lines = "/v2/indexation/batches/" + ids[0] + "/priceIndexations";

        HttpResponse<String> created = send("POST", lines, "{\"contractItem\":{\"id\":" + ids[1] + "},\"computedAdjustmentFactor\":1.03}");
        assertEquals(201, created.statusCode(), created.body());
        Matcher id = Pattern.compile("^\\{\"id\":(\\d+)").matcher(created.body());
        assertTrue(id.find() && created.body().contains("\"code\":\"CI_PRICE_REST\"") && created.body().contains("\"status\":\"DRAFT\""), created.body());

        // The cancel endpoint takes the reason as a text/plain body, which send cannot produce, so
        // this request sets its own Content-Type; the reason must then appear in the returned
        // line.
        HttpResponse<String> cancelled = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(IndexationResourceTest.base + lines + "/" + id.group(1)
            + "/cancel")).header("Content-Type", "text/plain").header("Accept", "application/json").PUT(HttpRequest.BodyPublishers.ofString("No longer indexed"))
            .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, cancelled.statusCode(), cancelled.body());
        assertTrue(cancelled.body().contains("\"status\":\"CANCELLED\"") && cancelled.body().contains("No longer indexed"), cancelled.body());

        // The batch id is shifted by 100000 so the path names a batch other than the line's own,
        // and the line must then be answered with 404.
        assertEquals(404, send("GET", "/v2/indexation/batches/" + (ids[0] + 100000) + "/priceIndexations/" + id.group(1), null).statusCode());
        // The body has no contractItem, so creation must fail with 400.
        HttpResponse<String> missing = send("POST", lines, "{\"computedAdjustmentFactor\":1.03}");
        assertEquals(400, missing.statusCode(), missing.body());
    }
}

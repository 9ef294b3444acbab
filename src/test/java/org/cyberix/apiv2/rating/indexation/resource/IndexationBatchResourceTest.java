/*
 * Creates an indexation batch over HTTP with one price line on a stored contract item, validates
 * it and checks that a second validation is refused. The send helper and the base URL live in
 * IndexationResourceTest, so this class sets that shared field before its test runs.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import static org.cyberix.apiv2.rating.indexation.resource.IndexationResourceTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v2/indexation/batches over HTTP on the served runtime. */
class IndexationBatchResourceTest {

    @BeforeAll
    static void serve() throws Exception {
        // send reads IndexationResourceTest.base, so the field must be set here even when that
        // class's own setup has not run.
        IndexationResourceTest.base = TestPlatform.serve();
    }

    @Test
    void createsBatchWithLineOnStoredContractItemValidatesItAndRefusesSecondValidation() throws Exception {
        Long itemId = Jpa.inNewTransaction(() -> {
            ContractItem item = new ContractItem();
            item.setCode("CI_BATCH_REST");
            Jpa.entityManager().persist(item);
            return item.getId();
        });

        // The line names the contract item only by id, so the response echoing the item's code
        // shows that the server loaded the stored item.
        HttpResponse<String> created = send("POST", "/v2/indexation/batches", "{\"description\":\"Batch REST\",\"targetIndexValueDate\":\"2026-01-01\","
            + "\"priceIndexations\":[{\"contractItem\":{\"id\":" + itemId + "},\"appliedAdjustmentFactor\":1.02}]}");
        assertEquals(201, created.statusCode(), created.body());
        // Captures the numeric id at the very start of the JSON body, for use in the validate
        // URLs.
        Matcher id = Pattern.compile("^\\{\"id\":(\\d+)").matcher(created.body());
        assertTrue(id.find() && created.body().contains("\"status\":\"DRAFT\"") && created.body().contains("\"code\":\"CI_BATCH_REST\"")
            && created.body().contains("\"appliedAdjustmentFactor\":1.02"), created.body());

        HttpResponse<String> validated = send("PUT", "/v2/indexation/batches/" + id.group(1) + "/validate", null);
        assertEquals(200, validated.statusCode(), validated.body());
        assertTrue(validated.body().contains("\"status\":\"SCHEDULED\""), validated.body());

        // Validation moves the batch from DRAFT to SCHEDULED, so a repeat finds it no longer a
        // draft and must get 400 with that message.
        HttpResponse<String> again = send("PUT", "/v2/indexation/batches/" + id.group(1) + "/validate", null);
        assertEquals(400, again.statusCode(), again.body());
        assertTrue(again.body().contains("Only a draft indexation batch can be validated"), again.body());
    }
}

package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.model.rfp.Rfp;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /rfp then PUT /rfp/{id}/archive over HTTP create and archive a tender; a request without supply year is a 400. */
class RfpRsTest {

    @Test
    void createsThenArchivesRfpAndRefusesMissingSupplyYear() throws Exception {
        TestPlatform.boot();
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/rfp", "{\"supplyYear\":\"2025\",\"prospectName\":\"PROSPECT_REST_RFP\"}");
        assertEquals(200, created.statusCode(), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select r.id from Rfp r where r.prospectName = 'PROSPECT_REST_RFP'").getSingleResult());
        assertTrue(created.body().contains("\"id\":" + id), created.body());

        HttpResponse<String> archived = ModifySubscriptionRsTest.send("PUT", "/rfp/" + id + "/archive", "");
        assertEquals(200, archived.statusCode(), archived.body());
        assertEquals(Boolean.TRUE, Jpa.inNewTransaction(() -> Jpa.entityManager().find(Rfp.class, id).getArchived()));

        HttpResponse<String> missing = ModifySubscriptionRsTest.send("POST", "/rfp", "{\"prospectName\":\"PROSPECT_REST_RFP2\"}");
        assertEquals(400, missing.statusCode(), missing.body());
        assertTrue(missing.body().contains("Supply year is required"), missing.body());
    }
}

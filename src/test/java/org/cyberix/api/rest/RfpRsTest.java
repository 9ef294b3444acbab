/*
 * Stores two commercial statuses with unique codes, then posts a tender with the first, updates it
 * to the second and archives it. After each step, offerStatus checks the status of the tender's
 * pricing offer. A tender posted without supplyYear must be refused with a 400 and a message.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.model.rfp.CommercialStatus;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/**
 * POST /rfp, PUT /rfp/{id} then PUT /rfp/{id}/archive over HTTP create a tender with the pricing offer of its commercial status,
 * change that status and archive the tender; a request without supply year is a 400.
 */
class RfpRsTest {

    @Test
    void createsThenArchivesRfpAndRefusesMissingSupplyYear() throws Exception {
        TestPlatform.boot();
        // The System.nanoTime suffixes keep each run's status codes distinct, so persisting them
        // again later does not meet an existing code.
        String[] statuses = { "EN_COURS_" + System.nanoTime(), "GAGNE_" + System.nanoTime() };
        Jpa.inNewTransaction(() -> {
            for (String code : statuses) {
                CommercialStatus status = new CommercialStatus();
                status.setStatus(code);
                Jpa.entityManager().persist(status);
            }
            return null;
        });
        // One template serves both create and update; only the commercial status changes between
        // the two calls.
        String body = "{\"supplyYear\":\"2025\",\"prospectName\":\"PROSPECT_REST_RFP\",\"commercialStatus\":\"%s\"}";
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/rfp", String.format(body, statuses[0]));
        assertEquals(200, created.statusCode(), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select r.id from Rfp r where r.prospectName = 'PROSPECT_REST_RFP'").getSingleResult());
        // The response must carry the id of the stored tender, which is found by prospect name.
        assertTrue(created.body().contains("\"id\":" + id), created.body());
        assertEquals(statuses[0], offerStatus(id));

        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/rfp/" + id, String.format(body, statuses[1]));
        assertEquals(200, updated.statusCode(), updated.body());
        assertEquals(statuses[1], offerStatus(id));

        // Archive is a PUT with an empty body; the archived flag is read back from the entity
        // rather than from the response.
        HttpResponse<String> archived = ModifySubscriptionRsTest.send("PUT", "/rfp/" + id + "/archive", "");
        assertEquals(200, archived.statusCode(), archived.body());
        assertEquals(Boolean.TRUE, Jpa.inNewTransaction(() -> Jpa.entityManager().find(Rfp.class, id).getArchived()));

        HttpResponse<String> missing = ModifySubscriptionRsTest.send("POST", "/rfp", "{\"prospectName\":\"PROSPECT_REST_RFP2\"}");
        assertEquals(400, missing.statusCode(), missing.body());
        assertTrue(missing.body().contains("Supply year is required"), missing.body());
    }

    /**
     * getSingleResult requires exactly one pricing offer per tender, so the check after the update
     * also shows that the status change edited that offer instead of adding a second one.
     */
    private static String offerStatus(Long rfpId) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager().createQuery("select o.statusOffre.status from RfpPricingOffre o where o.rfp.id = :id")
            .setParameter("id", rfpId).getSingleResult());
    }
}

package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.model.PointOfDelivery;
import org.cyberix.start.Jpa;
import org.junit.jupiter.api.Test;

/** POST and PUT /ve/pointOfDelivery over HTTP create and rename a point of delivery; an unknown id is refused. */
class PointOfDeliveryRsTest {

    @Test
    void createsThenUpdatesPointOfDeliveryAndRefusesUnknownId() throws Exception {
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/ve/pointOfDelivery/", "{\"code\":\"PRM_REST_POD\"}");
        assertTrue(created.body().contains("\"status\":\"SUCCESS\""), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select p.id from PointOfDelivery p where p.code = 'PRM_REST_POD'").getSingleResult());

        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/" + id, "{\"code\":\"PRM_REST_POD2\"}");
        assertTrue(updated.body().contains("\"status\":\"SUCCESS\""), updated.body());
        assertEquals("PRM_REST_POD2", Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDelivery.class, id).getCode()));

        HttpResponse<String> unknown = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/-1", "{\"code\":\"PRM_REST_POD3\"}");
        assertTrue(unknown.body().contains("\"status\":\"FAIL\"") && unknown.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown.body());
    }
}

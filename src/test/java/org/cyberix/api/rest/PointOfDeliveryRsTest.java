/*
 * Builds full point-of-delivery JSON with pod, posts and updates it through
 * ModifySubscriptionRsTest.send, and compares the database row with stored. The first test creates
 * a point, then fully updates it with a second billing account. Two partial updates follow that
 * must leave the row as it was: one sending only the current billing account, and one naming
 * billing account -1. Last, an update on id -1 must fail. The second test checks that energy type
 * FUEL fails without changing the point.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/**
 * POST and PUT /ve/pointOfDelivery over HTTP store every field sent, an ELEC point as a PointOfDeliveryElec with its own
 * fields, the billing account in the point's history; a field not sent keeps its value; an unknown id or billing account
 * is refused.
 */
class PointOfDeliveryRsTest {

    /**
     * Every text field carries the suffix n, so each n gives distinct values. fixedBollard is true
     * only for "1" and meterAccess only for "2", so going from n 1 to n 2 flips both booleans.
     * grid is always IXNEBEX, and validityStartDate is sent as a number.
     */
    private static String pod(String code, String energyType, Long billingAccountId, long validityStartDate, String n) {
        return "{\"code\":\"" + code + "\",\"energyType\":\"" + energyType + "\",\"grid\":\"IXNEBEX\",\"billingAccountId\":" + billingAccountId
            + ",\"validityStartDate\":" + validityStartDate + ",\"addressStreetNum\":\"" + n + "\",\"addressStreet\":\"street" + n
            + "\",\"addressStaircase\":\"st" + n + "\",\"addressFloor\":\"fl" + n + "\",\"locality\":\"loc" + n + "\",\"zipCode\":\"0100" + n
            + "\",\"city\":\"city" + n + "\",\"country\":\"country" + n + "\",\"status\":\"ETAT" + n + "\",\"fixedBollard\":" + "1".equals(n)
            + ",\"emergencyNumber\":\"09" + n + "\",\"meterAccess\":" + "2".equals(n) + ",\"statementPeriodicity\":\"P" + n
            + "\",\"residenceClient\":\"R" + n + "\",\"customFields\":{\"customField\":[{\"code\":\"ve_pod_cat_client\",\"stringValue\":\"cat" + n + "\"}]}}";
    }

    /**
     * Native SQL over point_of_delivery inner-joined to point_of_delivery_elec, so it yields a row
     * only for a point stored as ELEC. concat_ws joins the columns with |, and the subquery
     * appends the history as billing_account_id@valid_from pairs ordered by history id.
     */
    private static String stored(Long id) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager().createNativeQuery("select concat_ws('|', pod_type, code, energy_type, grid, valid_from,"
            + " address_street_num, address_street, address_staircase, address_floor, locality, zip_code, city, country, e.cf_values,"
            + " etat_contractuel_ixnebex, borne_fixe, num_depannage, access_compt, periodicite_releve, resid_client,"
            + " (select string_agg(h.billing_account_id || '@' || h.valid_from, ',' order by h.id) from pod_history h where h.point_of_delivery_id = p.id))"
            + " from point_of_delivery p join point_of_delivery_elec e on e.id = p.id where p.id = :id").setParameter("id", id).getSingleResult());
    }

    @Test
    void createsThenUpdatesEveryFieldAndRefusesUnknownIdOrBillingAccount() throws Exception {
        TestPlatform.boot();
        Long[] ba = Jpa.inNewTransaction(() -> {
            BillingAccount first = new BillingAccount();
            first.setCode("BA_REST_POD1");
            Jpa.entityManager().persist(first);
            BillingAccount second = new BillingAccount();
            second.setCode("BA_REST_POD2");
            Jpa.entityManager().persist(second);
            return new Long[] { first.getId(), second.getId() };
        });

        // The response is only checked for SUCCESS, so the new point's id is found afterwards by
        // its code.
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/ve/pointOfDelivery/", pod("PRM_REST_POD", "ELEC", ba[0], 1704110400000L, "1"));
        assertTrue(created.body().contains("\"status\":\"SUCCESS\""), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select p.id from PointOfDelivery p where p.code = 'PRM_REST_POD'").getSingleResult());
        // Booleans come back as 1 and 0 and the custom field in its stored JSON form, and the
        // history holds a single entry, for the first billing account.
        assertEquals("ELEC|PRM_REST_POD|ELEC|IXNEBEX|2024-01-01|1|street1|st1|fl1|loc1|01001|city1|country1|{\"ve_pod_cat_client\":[{\"string\":\"cat1\"}]}|"
            + "ETAT1|1|091|0|P1|R1|" + ba[0] + "@2024-01-01", stored(id));

        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/" + id, pod("PRM_REST_POD2", "ELEC", ba[1], 1717243200000L, "2"));
        assertTrue(updated.body().contains("\"status\":\"SUCCESS\""), updated.body());
        // After the update the history keeps the first entry and adds one for the second billing
        // account at the new validity start, so a change of account appends rather than replaces.
        String afterUpdate = "ELEC|PRM_REST_POD2|ELEC|IXNEBEX|2024-06-01|2|street2|st2|fl2|loc2|01002|city2|country2|{\"ve_pod_cat_client\":[{\"string\":\"cat2\"}]}|"
            + "ETAT2|0|092|1|P2|R2|" + ba[0] + "@2024-01-01," + ba[1] + "@2024-06-01";
        assertEquals(afterUpdate, stored(id));

        // Sending only the billing account that is already current adds no history entry and
        // changes no field, so fields that are not sent keep their values.
        HttpResponse<String> unsent = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/" + id, "{\"billingAccountId\":" + ba[1] + "}");
        assertTrue(unsent.body().contains("\"status\":\"SUCCESS\""), unsent.body());
        assertEquals(afterUpdate, stored(id));

        // With billing account -1 the whole update fails: the unchanged row shows that city3 was
        // not written either.
        HttpResponse<String> unknownAccount = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/" + id, "{\"city\":\"city3\",\"billingAccountId\":-1}");
        assertTrue(unknownAccount.body().contains("\"status\":\"FAIL\"") && unknownAccount.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknownAccount.body());
        assertEquals(afterUpdate, stored(id));

        HttpResponse<String> unknown = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/-1", "{\"code\":\"PRM_REST_POD3\"}");
        assertTrue(unknown.body().contains("\"status\":\"FAIL\"") && unknown.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown.body());
    }

    @Test
    void leavesThePointUnchangedWhenTheEnergyTypeIsUnknown() throws Exception {
        TestPlatform.boot();
        Long ba = Jpa.inNewTransaction(() -> {
            BillingAccount account = new BillingAccount();
            account.setCode("BA_REST_POD_ENERGY");
            Jpa.entityManager().persist(account);
            return account.getId();
        });
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/ve/pointOfDelivery/", pod("PRM_REST_POD_ENERGY", "ELEC", ba, 1704110400000L, "1"));
        assertTrue(created.body().contains("\"status\":\"SUCCESS\""), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select p.id from PointOfDelivery p where p.code = 'PRM_REST_POD_ENERGY'").getSingleResult());
        String before = stored(id);

        // FUEL is refused with FAIL, and the code sent with it is not written, as the comparison
        // with before shows.
        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/ve/pointOfDelivery/" + id, "{\"code\":\"PRM_REST_POD_ENERGY2\",\"energyType\":\"FUEL\"}");
        assertTrue(updated.body().contains("\"status\":\"FAIL\""), updated.body());
        assertEquals(before, stored(id));
    }
}

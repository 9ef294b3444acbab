/*
 * Checks how the new order helper replaces a dated custom field value on a point of delivery: the
 * open version is closed and a new one starts at the given time. In one test the old version
 * starts months earlier. In the other it starts the same morning, where stepping back one day
 * would end it before it began. A field with no version yet is written as well.
 */
package com.oc.neworder.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OcNewOrderHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void closesTheCurrentVersionTheDayBeforeAndOpensTheNewOne() {
        // Both dates are parsed with the helper's own format, so expected and stored values
        // compare to the millisecond.
        Date jan = OcNewOrderHelper.stringToDate("2024-01-01 00:00:00", OcNewOrderHelper.DATE_FORMAT);
        Date now = OcNewOrderHelper.stringToDate("2024-03-10 14:00:00", OcNewOrderHelper.DATE_FORMAT);
        Long id = Jpa.inNewTransaction(() -> {
            PointOfDeliveryElec pod = new PointOfDeliveryElec();
            pod.setCode("PDL" + System.nanoTime());
            pod.setUuid(UUID.randomUUID().toString());
            // The seed version holds value 6 from 1 January 2024 to the helper's open end date, at
            // priority 0.
            pod.setCfValue("cf_pod_elec_puiss_souscrite", new DatePeriod(jan, OcNewOrderHelper.getEndDatePeriode()), 0, "6");
            Jpa.entityManager().persist(pod);
            return pod.getId();
        });

        Jpa.inNewTransaction(() -> {
            PointOfDeliveryElec pod = Jpa.entityManager().find(PointOfDeliveryElec.class, id);
            OcNewOrderHelper.createOrUpdateCfValue(pod, "cf_pod_elec_puiss_souscrite", "9", now);
            // cf_pod_elec_fta has no earlier value, so this call creates its first version.
            OcNewOrderHelper.createOrUpdateCfValue(pod, "cf_pod_elec_fta", "BTINFCU4", now);
            return null;
        });

        List<CustomFieldValue> versions = Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, id)
                .getCfValues().getValuesByCode().get("cf_pod_elec_puiss_souscrite"));
        // The version list has no given order, so it is sorted by start date before indexing.
        versions.sort(Comparator.comparing(v -> v.getPeriod().getFrom()));
        assertEquals(2, versions.size());
        assertEquals("6", versions.get(0).getValue());
        // The old version ends exactly one day before the new start: 10 March 14:00 minus 24 hours
        // is 9 March 14:00.
        assertEquals(OcNewOrderHelper.stringToDate("2024-03-09 14:00:00", OcNewOrderHelper.DATE_FORMAT), versions.get(0).getPeriod().getTo());
        assertEquals("9", versions.get(1).getValue());
        assertEquals(now, versions.get(1).getPeriod().getFrom());
        assertEquals("BTINFCU4", Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, id).getCfValue("cf_pod_elec_fta", now)));
    }

    @Test
    void closesAVersionCreatedEarlierTheSameDayNoEarlierThanItsStart() {
        // Here the old version began at 09:00 the same day. One day before 14:00 would be 9 March
        // 14:00, which is earlier than that start.
        Date morning = OcNewOrderHelper.stringToDate("2024-03-10 09:00:00", OcNewOrderHelper.DATE_FORMAT);
        Date now = OcNewOrderHelper.stringToDate("2024-03-10 14:00:00", OcNewOrderHelper.DATE_FORMAT);
        Long id = Jpa.inNewTransaction(() -> {
            PointOfDeliveryElec pod = new PointOfDeliveryElec();
            pod.setCode("PDL" + System.nanoTime());
            pod.setUuid(UUID.randomUUID().toString());
            pod.setCfValue("cf_pod_elec_puiss_souscrite", new DatePeriod(morning, OcNewOrderHelper.getEndDatePeriode()), 0, "6");
            Jpa.entityManager().persist(pod);
            return pod.getId();
        });

        Jpa.inNewTransaction(() -> {
            OcNewOrderHelper.createOrUpdateCfValue(Jpa.entityManager().find(PointOfDeliveryElec.class, id), "cf_pod_elec_puiss_souscrite", "9", now);
            return null;
        });

        List<CustomFieldValue> versions = Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, id)
                .getCfValues().getValuesByCode().get("cf_pod_elec_puiss_souscrite"));
        versions.sort(Comparator.comparing(v -> v.getPeriod().getFrom()));
        assertEquals(2, versions.size());
        assertEquals(morning, versions.get(0).getPeriod().getFrom());
        // Only checks that the end is not before 09:00; the exact end time is left open by this
        // test.
        assertFalse(versions.get(0).getPeriod().getTo().before(morning), String.valueOf(versions.get(0).getPeriod().getTo()));
        assertEquals("9", versions.get(1).getValue());
    }
}

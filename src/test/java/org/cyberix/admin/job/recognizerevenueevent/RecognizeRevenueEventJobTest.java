/*
 * Stores three RecognizeRevenueEvent rows for one event and bill-to, then runs
 * RecognizeRevenueEventJob for that event. It reads back the single RecognizeRevenue of the
 * bill-to and expects its new-order value to add up only the latest event of each key.
 */
package org.cyberix.admin.job.recognizerevenueevent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RecognizeRevenueEventJob through the start's job runner: one revenue record per bill-to from the latest event of each key. */
class RecognizeRevenueEventJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void cumulatesLatestEventOfEachKeyIntoRevenueOfTheBillTo() {
        // A unique event code keeps earlier runs' events out of this job's selection.
        String event = "EVT_" + System.nanoTime();
        String billTo = "BT_" + event;
        Jpa.inNewTransaction(() -> {
            // K1 has two events; only the later one on 2026-01-10 counts: 3 × 10.0 × 1 = 30.0.
            // Adding the earlier one as well would give 60.0.
            store(event, billTo, "K1", "2026-01-05", 2L, 10.0, 1L);
            store(event, billTo, "K1", "2026-01-10", 3L, 10.0, 1L);
            // K2's only event gives 1 × 5.0 × 2 = 10.0, and with K1's 30.0 the expected total is
            // 40.0.
            store(event, billTo, "K2", "2026-01-08", 1L, 5.0, 2L);
            return null;
        });

        // A period before 2001 processes every period.
        JobExecutionResultImpl result = JobRunner.run("RecognizeRevenueEventJob", Map.of("code", event, "CF_EVENT", event, "CF_PERIOD", "2000-01-01"));

        // One item processed, matching the single bill-to the three events share.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        RecognizeRevenue revenue = Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select r from RecognizeRevenue r where r.billTo = :b", RecognizeRevenue.class).setParameter("b", billTo).getSingleResult());
        assertEquals(40.0, revenue.getNewOrderEvent());
    }

    /**
     * Persists one event through the current entity manager, so it must be called inside
     * Jpa.inNewTransaction.
     */
    private static void store(String event, String billTo, String key, String date, Long quantity, Double unitPrice, Long duration) {
        RecognizeRevenueEvent e = new RecognizeRevenueEvent();
        e.setEvent(event);
        e.setBillTo(billTo);
        e.setEventKey(key);
        e.setEventDate(java.sql.Date.valueOf(date));
        e.setQuantity(quantity);
        e.setUnitPrice(unitPrice);
        e.setDuration(duration);
        Jpa.entityManager().persist(e);
    }
}

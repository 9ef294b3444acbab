/*
 * Stores three rated transactions and runs CancelRatedTransactionsJob for 2032-05-04, then checks
 * which of them were cancelled. The job works per OT value held in parameter2. The one OT with a
 * transaction on that day counts as one item, and all of its transactions are cancelled, even
 * those dated on other days.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionStatusEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs CancelRatedTransactionsJob: the OTs of the open rated transactions of usageDate are cancelled by the script. */
class CancelRatedTransactionsJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void cancelsOpenRatedTransactionsOfTheOtsUsedThatDay() {
        // A fresh OT on each run keeps rows from earlier runs out of this test's expectations.
        String ot = "OT-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            RatedTransaction thatDay = rt(em, ot, "2032-05-04 09:00:00");
            RatedTransaction sameOtOtherDay = rt(em, ot, "2032-05-05 09:00:00");
            // A different OT on another day must stay OPEN.
            RatedTransaction otherOt = rt(em, ot + "-X", "2032-05-06 09:00:00");
            return new Long[] { thatDay.getId(), sameOtOtherDay.getId(), otherOt.getId() };
        });

        JobExecutionResultImpl result = JobRunner.run("CancelRatedTransactionsJob", Map.of("usageDate", "2032-05-04"));

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        // One item, because only one OT had a transaction on the usage date.
        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(RatedTransactionStatusEnum.CANCELED, status(ids[0]));
        assertEquals(RatedTransactionStatusEnum.CANCELED, status(ids[1]));
        assertEquals(RatedTransactionStatusEnum.OPEN, status(ids[2]));
    }

    private static RatedTransaction rt(EntityManager em, String ot, String usageDate) {
        RatedTransaction rt = new RatedTransaction();
        rt.setParameter2(ot);
        rt.setUsageDate(java.sql.Timestamp.valueOf(usageDate));
        em.persist(rt);
        return rt;
    }

    /**
     * Reads each status in a separate transaction after the job has finished.
     */
    private static RatedTransactionStatusEnum status(Long id) {
        return Jpa.inNewTransaction(() -> Jpa.entityManager().find(RatedTransaction.class, id).getStatus());
    }
}

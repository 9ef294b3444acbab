/*
 * Each test stores subscriptions with description D under a fresh prefix, runs one filtering job
 * whose native query selects that prefix, and reads the descriptions back in new transactions.
 * MarkRecordScript appends +M on each run. The final description therefore counts how often a
 * script touched each record, and shows whether a failed change was undone.
 */
package org.cyberix.job.filtering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three filtering jobs through the start's job runner: each runs MarkRecordScript on the subscriptions its native query
 * selects (those of one prefix), a subscription outside the query staying untouched.
 */
class FilteringJobsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void customFilteringJobRunsScriptOnEverySelectedRecord() {
        String prefix = "FILT_" + System.nanoTime();
        // OTHER_ followed by the prefix does not start with the prefix, so LIKE 'prefix%' skips it
        // and it keeps plain D.
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store(prefix + "_A"), store(prefix + "_B"), store("OTHER_" + prefix) });

        JobExecutionResultImpl result = JobRunner.run("CustomFilteringJob", values("CustomFilteringJob", prefix));

        assertEquals(2, result.getNbItemsToProcess());
        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("D+M", description(ids[0]));
        assertEquals("D+M", description(ids[1]));
        assertEquals("D", description(ids[2]));
    }

    @Test
    void rollbackOnExceptionJobUndoesOnlyTheFailingRecord() {
        String prefix = "FROLL_" + System.nanoTime();
        // The script changes and flushes the _FAIL record, then throws. That record ending at D
        // shows its change was rolled back, while the _OK record keeps D+M.
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store(prefix + "_OK"), store(prefix + "_FAIL") });

        JobExecutionResultImpl result = JobRunner.run("CustomFilteringRollbackOnExceptionJob", values("CustomFilteringRollbackOnExceptionJob", prefix));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(1, result.getNbItemsProcessedWithError());
        assertEquals("D+M", description(ids[0]));
        assertEquals("D", description(ids[1]));
    }

    @Test
    void transactionalFilteringJobRunsBothScriptsOnEachRecord() {
        String prefix = "FTX_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store(prefix + "_A") });
        Map<String, String> values = values("CustomTransactionalFilteringJob", prefix);
        // The second script is also MarkRecordScript, so one pass of both scripts turns D into
        // D+M+M.
        values.put("CustomTransactionalFilteringJob_second_script", MarkRecordScript.class.getName());

        JobExecutionResultImpl result = JobRunner.run("CustomTransactionalFilteringJob", values);

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("D+M+M", description(ids[0]));
    }

    /**
     * Returns a mutable HashMap so a test can add further keys. Every key except code carries the
     * job's code as prefix.
     */
    private static Map<String, String> values(String job, String prefix) {
        Map<String, String> values = new HashMap<>();
        values.put("code", prefix);
        values.put(job + "_script", MarkRecordScript.class.getName());
        values.put(job + "_targetEntityClass", Subscription.class.getName());
        values.put(job + "_nativeQuery", "select * from billing_subscription where code like '" + prefix + "%' order by id");
        return values;
    }

    private static Long store(String code) {
        Subscription subscription = new Subscription();
        subscription.setCode(code);
        subscription.setDescription("D");
        Jpa.entityManager().persist(subscription);
        return subscription.getId();
    }

    private static String description(Long id) {
        return Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, id).getDescription());
    }
}

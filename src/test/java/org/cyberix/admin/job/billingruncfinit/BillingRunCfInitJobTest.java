/*
 * Checks that BillingRunCfInitJob gives SEND_STATUS TO_SEND to billing runs without custom field
 * values and leaves runs that have values alone. The test first marks every run without values as
 * SENT, then stores one run without values and one already SENT. It runs the job while capturing
 * standard output, then checks the result counters, the printed summary and both runs' SEND_STATUS
 * read through native SQL.
 */
package org.cyberix.admin.job.billingruncfinit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs BillingRunCfInitJob through the start's job runner on PostgreSQL, on the test database that
 * {@link TestPlatform} boots (db.test.url / DB_TEST_URL, default jdbc:postgresql://DB_HOST:DB_PORT/cyberix_test).
 */
class BillingRunCfInitJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void setsSendStatusToSendOnRunsWithoutCustomFieldValuesOnly() {
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Billing runs other tests left without values are marked SENT, so only this test's run qualifies.
            em.createNativeQuery("update billing_billing_run set cf_values = cast(:sent as jsonb) where cf_values is null")
                .setParameter("sent", "{\"SEND_STATUS\":[{\"string\":\"SENT\"}]}").executeUpdate();
            BillingRun withoutValues = new BillingRun();
            em.persist(withoutValues);
            BillingRun sent = new BillingRun();
            sent.setCfValue("SEND_STATUS", "SENT");
            em.persist(sent);
            return new Long[] { withoutValues.getId(), sent.getId() };
        });
        // Confirms the starting point: the new run's SEND_STATUS reads as null before the job.
        assertNull(sendStatus(ids[0]));

        // Standard output is swapped for a buffer during the run and restored in finally even when
        // the job throws; the captured text is then printed again so it still shows in the test
        // log.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        JobExecutionResultImpl result;
        try {
            // Autoflush true pushes each println into the buffer without an explicit flush.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            result = JobRunner.run("BillingRunCfInitJob", Collections.emptyMap());
        } finally {
            System.setOut(out);
        }
        System.out.print(printed.toString(StandardCharsets.UTF_8));

        // Exactly one item, the new run without values, because older runs without values were set
        // to SENT above.
        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithError());
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("items processed: 1"), printed.toString(StandardCharsets.UTF_8));
        assertEquals("TO_SEND", sendStatus(ids[0]));
        assertEquals("SENT", sendStatus(ids[1]));
    }

    /** SEND_STATUS as the project's native SQL reads it from the jsonb column. */
    private static String sendStatus(Long billingRunId) {
        // Reads the 'string' field of the first element of the SEND_STATUS array, the same JSON
        // shape that the update above writes. The escaped colons keep the cast from being read as
        // a parameter, and the result is null when the key is absent.
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' from billing_billing_run bbr where bbr.id = :id")
            .setParameter("id", billingRunId).getSingleResult());
    }
}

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
import org.cyberix.start.Platform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs BillingRunCfInitJob through the start's job runner on PostgreSQL. The database is the test database
 * (db.test.url / DB_TEST_URL, default jdbc:postgresql://DB_HOST:DB_PORT/cyberix_test), its schema recreated.
 */
class BillingRunCfInitJobTest {

    @BeforeAll
    static void boot() {
        String url = Jpa.setting("db.test.url", "DB_TEST_URL",
            "jdbc:postgresql://" + Jpa.setting("db.host", "DB_HOST", "localhost") + ":" + Jpa.setting("db.port", "DB_PORT", "5432") + "/cyberix_test");
        System.setProperty("db.url", url);
        System.setProperty("hibernate.hbm2ddl.auto", "create");
        Platform.boot();
    }

    @AfterAll
    static void shutdown() {
        Platform.shutdown();
    }

    @Test
    void setsSendStatusToSendOnRunsWithoutCustomFieldValuesOnly() {
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            em.createQuery("delete from BillingRun").executeUpdate();
            BillingRun withoutValues = new BillingRun();
            em.persist(withoutValues);
            BillingRun sent = new BillingRun();
            sent.setCfValue("SEND_STATUS", "SENT");
            em.persist(sent);
            return new Long[] { withoutValues.getId(), sent.getId() };
        });
        assertNull(sendStatus(ids[0]));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        JobExecutionResultImpl result;
        try {
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            result = JobRunner.run("BillingRunCfInitJob", Collections.emptyMap());
        } finally {
            System.setOut(out);
        }
        System.out.print(printed.toString(StandardCharsets.UTF_8));

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithError());
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("items processed: 1"), printed.toString(StandardCharsets.UTF_8));
        assertEquals("TO_SEND", sendStatus(ids[0]));
        assertEquals("SENT", sendStatus(ids[1]));
    }

    /** SEND_STATUS as the project's native SQL reads it from the jsonb column. */
    private static String sendStatus(Long billingRunId) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' from billing_billing_run bbr where bbr.id = :id")
            .setParameter("id", billingRunId).getSingleResult());
    }
}

/*
 * Checks that BillingRunCfUpdateJob sets a validated billing run's SEND_STATUS custom field to
 * SENT once its invoice's BIZTALK_SEND_STATUS is SENT. Both runs start as VALIDATED with
 * SEND_STATUS TO_SEND; only the first gets a sent invoice. After the job, the status of each run
 * is read straight from the cf_values JSON column.
 */
package org.cyberix.admin.job.updatecfbillingrunjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs BillingRunCfUpdateJob through the start's job runner: validated runs to send whose invoice was sent become SENT. */
class BillingRunCfUpdateJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksValidatedRunWithSentInvoiceAsSent() {
        // Both runs and their invoices are stored in one transaction so the job sees them
        // together.
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingRun sentRun = run(em, "TO_SEND");
            invoice(em, sentRun, "SENT");
            BillingRun unsentRun = run(em, "TO_SEND");
            invoice(em, unsentRun, "TO_SEND");
            return new Long[] { sentRun.getId(), unsentRun.getId() };
        });

        JobExecutionResultImpl result = JobRunner.run("BillingRunCfUpdateJob", Collections.emptyMap());

        // At least one, not exactly one, because other validated runs left in the shared database
        // may also be processed.
        assertTrue(result.getNbItemsCorrectlyProcessed() >= 1);
        assertEquals("SENT", sendStatus(ids[0]));
        assertEquals("TO_SEND", sendStatus(ids[1]));
    }

    private static BillingRun run(EntityManager em, String sendStatus) {
        BillingRun run = new BillingRun();
        run.setStatus("VALIDATED");
        run.setCfValue("SEND_STATUS", sendStatus);
        em.persist(run);
        return run;
    }

    /**
     * Stores one invoice of amount 10 for the run, with the given BIZTALK_SEND_STATUS.
     */
    private static void invoice(EntityManager em, BillingRun run, String biztalkStatus) {
        Invoice invoice = new Invoice();
        invoice.setBillingRun(run);
        invoice.setAmountWithoutTax(BigDecimal.TEN);
        invoice.setCfValue("BIZTALK_SEND_STATUS", biztalkStatus);
        em.persist(invoice);
    }

    /**
     * The native query takes the first SEND_STATUS entry of the cf_values JSON and extracts its
     * string field as text. The cast's colons are escaped so the query parser does not read them
     * as a parameter marker.
     */
    private static String sendStatus(Long billingRunId) {
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' from billing_billing_run bbr where bbr.id = :id")
            .setParameter("id", billingRunId).getSingleResult());
    }
}

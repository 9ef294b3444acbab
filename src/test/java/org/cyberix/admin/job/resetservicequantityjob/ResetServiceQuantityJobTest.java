/*
 * Seeds a billing run on 2031-03-17 and one of its invoices. It adds a subscription whose
 * PR_SLM_SERVER service has quantity 5, plus a rated transaction joining that invoice to the
 * subscription. It runs ResetServiceQuantityJob with CF_date set to that day. It then expects one
 * item processed with no errors and the service's stored quantity at zero.
 */
package org.cyberix.admin.job.resetservicequantityjob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs ResetServiceQuantityJob: the SLM service of subscriptions invoiced by a run of CF_date goes back to zero. */
class ResetServiceQuantityJobTest {

    /**
     * Boots the shared platform before the test runs.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void resetsSlmServiceQuantityOfSubscriptionsBilledThatDay() {
        Long serviceId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingRun run = new BillingRun();
            // The run is stamped 10:00 on the CF_date day, so the test expects the job to match
            // billing runs by day, whatever the time.
            run.setProcessDate(java.sql.Timestamp.valueOf("2031-03-17 10:00:00"));
            em.persist(run);
            Invoice invoice = new Invoice();
            invoice.setBillingRun(run);
            em.persist(invoice);
            Subscription subscription = new Subscription();
            subscription.setCode("RSQ-SUB-" + System.nanoTime());
            em.persist(subscription);
            ServiceInstance slm = new ServiceInstance();
            // The service code the job resets; it starts at 5 so the reset is visible.
            slm.setCode("PR_SLM_SERVER");
            slm.setSubscription(subscription);
            slm.setQuantity(new BigDecimal("5"));
            em.persist(slm);
            // The rated transaction is the only link between the billing run's invoice and the
            // subscription.
            RatedTransaction rt = new RatedTransaction();
            rt.setInvoice(invoice);
            rt.setSubscription(subscription);
            em.persist(rt);
            // Only the id leaves the transaction; the quantity is read again in a new transaction
            // after the run.
            return slm.getId();
        });

        JobExecutionResultImpl result = JobRunner.run("ResetServiceQuantityJob", Map.of("CF_date", "2031-03-17"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(0, result.getNbItemsProcessedWithError());
        BigDecimal quantity = Jpa.inNewTransaction(() -> Jpa.entityManager().find(ServiceInstance.class, serviceId).getQuantity());
        // signum is used because BigDecimal.equals depends on scale, so 0 and 0.00 would not
        // compare equal.
        assertEquals(0, quantity.signum());
    }
}

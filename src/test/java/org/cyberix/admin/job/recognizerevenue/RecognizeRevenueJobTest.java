package org.cyberix.admin.job.recognizerevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RecognizeRevenueJob through the start's job runner: the invoice sent to the middleware gets the revenue record of its bill-to
 * and period, and is marked recognized; an invoice not yet sent is left as it is.
 */
class RecognizeRevenueJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void recognizesRevenueOfSentInvoicesOfEachBillTo() {
        String billTo = "BT_RR_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setCode(billTo);
            billingAccount.setCfValue("CF_BA_BILL_TO", billTo);
            Jpa.entityManager().persist(billingAccount);
            return new Long[] { store(billingAccount, "SENT"), store(billingAccount, "TO_SEND") };
        });

        JobRunner.run("RecognizeRevenueJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            RecognizeRevenue revenue = em.createQuery("select r from RecognizeRevenue r where r.billTo = :b", RecognizeRevenue.class)
                .setParameter("b", billTo).getSingleResult();
            assertEquals("2026-03", new java.text.SimpleDateFormat("yyyy-MM").format(revenue.getPeriod()));
            assertEquals(billTo, em.find(Invoice.class, ids[0]).getCfValue("CF_INV_RECOGNIZE_REVENUE_BILLTO"));
            assertNull(em.find(Invoice.class, ids[1]).getCfValue("CF_INV_RECOGNIZE_REVENUE_BILLTO"));
            return null;
        });
    }

    private static Long store(BillingAccount billingAccount, String sendStatus) {
        EntityManager em = Jpa.entityManager();
        Invoice invoice = new Invoice();
        invoice.setCfValue("BIZTALK_SEND_STATUS", sendStatus);
        em.persist(invoice);
        InvoiceLine line = new InvoiceLine();
        line.setInvoice(invoice);
        line.setBillingAccount(billingAccount);
        line.setAmountWithoutTax(new BigDecimal("100"));
        line.setBeginDate(java.sql.Date.valueOf("2026-02-26"));
        line.setEndDate(java.sql.Date.valueOf("2026-03-20"));
        em.persist(line);
        return invoice.getId();
    }
}

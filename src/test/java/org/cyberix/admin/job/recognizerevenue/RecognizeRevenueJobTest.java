/*
 * Checks RecognizeRevenueJob, run with no parameters through JobRunner, against invoices and
 * subscriptions that each test stores in one transaction. An invoice counts as sent or not through
 * its BIZTALK_SEND_STATUS custom field, and belongs to a bill-to through its line's billing
 * account and that account's CF_BA_BILL_TO. After the run, the tests read back in new transactions
 * the revenue record, the invoice's CF_INV_RECOGNIZE_REVENUE_BILLTO mark and the subscription's
 * CF_SUB_REMAINING_OPENING_OF_THE_PERIOD. The last test expects a failure while recognizing an
 * invoice to undo the subscription update made for it.
 */
package org.cyberix.admin.job.recognizerevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.service.utils.DateUtils;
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
        // The bill-to is unique per run, so the single-result query below can match only this
        // test's record.
        String billTo = "BT_RR_" + System.nanoTime();
        // Both invoice ids leave the transaction in an array: index 0 is the sent invoice and
        // index 1 is the one still to send.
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
            // getSingleResult throws on no row or on several, so this also checks that exactly one
            // record was written for the bill-to.
            RecognizeRevenue revenue = em.createQuery("select r from RecognizeRevenue r where r.billTo = :b", RecognizeRevenue.class)
                .setParameter("b", billTo).getSingleResult();
            // The expected month is that of the line's end date. The line's begin date falls in
            // the month before.
            assertEquals("2026-03", new java.text.SimpleDateFormat("yyyy-MM").format(revenue.getPeriod()));
            assertEquals(billTo, em.find(Invoice.class, ids[0]).getCfValue("CF_INV_RECOGNIZE_REVENUE_BILLTO"));
            // An invoice still TO_SEND gets no bill-to mark.
            assertNull(em.find(Invoice.class, ids[1]).getCfValue("CF_INV_RECOGNIZE_REVENUE_BILLTO"));
            return null;
        });
    }

    @Test
    void subtractsEveryPriceBilledOnASubscriptionFromItsRemainingOpening() {
        String billTo = "BT_RR2_" + System.nanoTime();
        Long subscriptionId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            InvoiceLine line = sentInvoiceLine(em, billTo);
            ChargeInstance charge = recognizedSubscription(em, billTo);
            Subscription subscription = charge.getServiceInstance().getSubscription();
            // two prices on the subscription: 2 x 10 and 4 x 5, 40 billed in all
            priced(em, line, subscription, charge, "ZA01_" + billTo, 10.0, "2");
            // Each rated transaction names its own attribute through parameter1, so both prices
            // are subtracted: 1000 - 40 leaves 960.
            priced(em, line, subscription, charge, "ZB02_" + billTo, 5.0, "4");
            return subscription.getId();
        });

        JobRunner.run("RecognizeRevenueJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            Subscription subscription = Jpa.entityManager().find(Subscription.class, subscriptionId);
            // refresh re-reads the row, so the custom field holds the value the job stored.
            Jpa.entityManager().refresh(subscription);
            assertEquals(960.0, ((Number) subscription.getCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD")).doubleValue());
            return null;
        });
    }

    @Test
    void leavesTheRemainingOpeningAsItWasWhenTheInvoiceFailsAfterUpdatingIt() {
        String billTo = "BT_RR3_" + System.nanoTime();
        Long subscriptionId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            InvoiceLine line = sentInvoiceLine(em, billTo);
            ChargeInstance charge = recognizedSubscription(em, billTo);
            Subscription subscription = charge.getServiceInstance().getSubscription();
            // There is one price only, 2 x 10 = 20, so keeping its update would leave 980
            // remaining.
            priced(em, line, subscription, charge, "ZA01_" + billTo, 10.0, "2");
            // the period's record as written before new-order events were kept: closing it fails
            // after the subscription's remaining opening was updated
            em.persist(new RecognizeRevenue(DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(java.sql.Timestamp.valueOf("2026-03-20 00:00:00"))), billTo,
                0.0, 0.0, null, 0.0, 0.0, 0.0, null));
            return subscription.getId();
        });

        JobRunner.run("RecognizeRevenueJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            Subscription subscription = Jpa.entityManager().find(Subscription.class, subscriptionId);
            // The value is still 1000, not 980: the subtraction made for the failing invoice was
            // rolled back along with it.
            assertEquals(1000.0, ((Number) subscription.getCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD")).doubleValue());
            return null;
        });
    }

    /** A subscription recognized before, 1000 of its opening remaining, with a charge of its service. */
    private static ChargeInstance recognizedSubscription(EntityManager em, String billTo) {
        // Offer, subscription, service instance and charge are persisted in that order, each
        // referring to the one before. The test reaches the subscription back through the charge.
        OfferTemplate offer = new OfferTemplate();
        offer.setCode("OFF-" + billTo);
        em.persist(offer);
        Subscription subscription = new Subscription();
        subscription.setCode(billTo);
        subscription.setOffer(offer);
        subscription.setSubscriptionDate(java.sql.Date.valueOf("2025-01-10"));
        subscription.setCfValue("CF_SUB_FIRST_RECOGNIZING_DATE", java.sql.Date.valueOf("2025-01-31"));
        subscription.setCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD", 1000.0);
        em.persist(subscription);
        ServiceInstance serviceInstance = new ServiceInstance();
        serviceInstance.setCode(billTo);
        serviceInstance.setSubscription(subscription);
        em.persist(serviceInstance);
        ChargeInstance charge = new ChargeInstance();
        charge.setCode(billTo);
        charge.setServiceInstance(serviceInstance);
        em.persist(charge);
        return charge;
    }

    /**
     * Stores an attribute of the given code, with the price as its double value on the charge's
     * service instance. It also stores a rated transaction on the line, its invoice and the
     * subscription, whose parameter1 names that attribute. The amount without tax is quantity
     * times price, for instance 2 x 10.0 = 20.0. The quantity comes as a string so the BigDecimal
     * holds it exactly.
     */
    private static void priced(EntityManager em, InvoiceLine line, Subscription subscription, ChargeInstance charge, String code, double price, String quantity) {
        Attribute attribute = new Attribute();
        attribute.setCode(code);
        em.persist(attribute);
        AttributeInstance instance = new AttributeInstance();
        instance.setAttribute(attribute);
        instance.setDoubleValue(price);
        instance.setServiceInstance(charge.getServiceInstance());
        em.persist(instance);
        RatedTransaction rt = new RatedTransaction();
        rt.setInvoiceLine(line);
        rt.setInvoice(line.getInvoice());
        rt.setSubscription(subscription);
        rt.setChargeInstance(charge);
        rt.setParameter1(code);
        rt.setQuantity(new BigDecimal(quantity));
        rt.setAmountWithoutTax(new BigDecimal(quantity).multiply(BigDecimal.valueOf(price)));
        em.persist(rt);
    }

    /** The line of a sent invoice of a new billing account of the bill-to. */
    private static InvoiceLine sentInvoiceLine(EntityManager em, String billTo) {
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCode(billTo);
        billingAccount.setCfValue("CF_BA_BILL_TO", billTo);
        em.persist(billingAccount);
        Long invoiceId = store(billingAccount, "SENT");
        // store writes one line per invoice, so the single-result query finds exactly that line.
        return em.createQuery("select l from InvoiceLine l where l.invoice.id = :i", InvoiceLine.class).setParameter("i", invoiceId).getSingleResult();
    }

    /**
     * Must run inside Jpa.inNewTransaction, since it persists through the current entity manager.
     * Each invoice gets one line of 100 without tax, always over the same period.
     */
    private static Long store(BillingAccount billingAccount, String sendStatus) {
        EntityManager em = Jpa.entityManager();
        Invoice invoice = new Invoice();
        // The job tells sent invoices from unsent ones by this field.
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

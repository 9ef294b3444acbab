/*
 * Checks the JSON payload that AggregationPayloadJob stores on an invoice, with and without line
 * merging for sellers named in CF_SELLER_LIST. storeInvoice builds, in one transaction, the full
 * chain from seller to invoice, with one invoice line per quantity given. payload reads the stored
 * BIZTALK_DTO_PAYLOAD string back through native SQL. Each test creates its own nanoTime-keyed
 * data, runs the job once and matches substrings of the payload, using the payload itself as the
 * failure message.
 */
package org.cyberix.admin.job.aggregation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs AggregationPayloadJob: an unsent validated invoice gets its export JSON payload, built from its lines, stored in BIZTALK_DTO_PAYLOAD;
 *  for a seller of CF_SELLER_LIST the lines of one key make one order item. */
class AggregationPayloadJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void storesTheExportPayloadOnEachUnsentInvoice() {
        String id = String.valueOf(System.nanoTime());
        Long invoiceId = storeInvoice(id, 3);

        // The list names a seller code that is not this test's SEL- code, so the lines stay
        // separate and the single line of 3 shows as it is.
        JobRunner.run("AggregationPayloadJob", Map.of("nbRuns", "1", "CF_SELLER_LIST", "NONE"));

        String payload = payload(invoiceId);
        // Each expected text traces back to the setup: the invoice number, the HWCODE attribute,
        // the subscription code with the COMMAND_POST value P7, the CF_BA_SOLD_TO value and the
        // line quantity 3.
        assertTrue(payload != null && payload.contains("INV-" + id) && payload.contains("HW-" + id) && payload.contains("Sales Doc : SUB-" + id + " - Poste P7")
            && payload.contains("SOLD-" + id) && payload.contains("Terminals number : 3"), payload);
    }

    @Test
    void storesThePlainPayloadWhenNoSellerIsListed() {
        String id = String.valueOf(System.nanoTime());
        Long invoiceId = storeInvoice(id, 3);

        // No CF_SELLER_LIST parameter is passed at all; the single line still appears with its own
        // quantity.
        JobRunner.run("AggregationPayloadJob", Map.of("code", "AggregationPayloadJob-" + id, "nbRuns", "1"));

        String payload = payload(invoiceId);
        assertTrue(payload != null && payload.contains("Terminals number : 3"), payload);
    }

    @Test
    void mergesTheLinesOfOneKeyIntoOneOrderItemForAnAggregatedSeller() {
        String id = String.valueOf(System.nanoTime());
        // Two lines, of 3 and 2, on the same service instance and subscription.
        Long invoiceId = storeInvoice(id, 3, 2);

        JobRunner.run("AggregationPayloadJob", Map.of("nbRuns", "1", "CF_SELLER_LIST", "SEL-" + id));

        String payload = payload(invoiceId);
        // With the seller listed, 3 + 2 merge into one order item of 5, and no item of 3 may
        // remain.
        assertTrue(payload != null && payload.contains("Terminals number : 5") && !payload.contains("Terminals number : 3"), payload);
    }

    @Test
    void mergesTheLinesOfAServiceWithoutCommandPostForAnAggregatedSeller() {
        String id = String.valueOf(System.nanoTime());
        Long invoiceId = storeInvoice(id, 3, 2);
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Removes this subscription's COMMAND_POST attribute instances before the run, so the
            // service has no command post value.
            em.createQuery("select ai from AttributeInstance ai where ai.attribute.code = 'COMMAND_POST' and ai.serviceInstance.subscription.code = :s", AttributeInstance.class)
                .setParameter("s", "SUB-" + id).getResultList().forEach(em::remove);
            return null;
        });

        JobRunner.run("AggregationPayloadJob", Map.of("nbRuns", "1", "CF_SELLER_LIST", "SEL-" + id));

        String payload = payload(invoiceId);
        // Merging still gives 5 without the command post.
        assertTrue(payload != null && payload.contains("Terminals number : 5"), payload);
    }

    private static String payload(Long invoiceId) {
        // Reads the 'string' field of the first element of the BIZTALK_DTO_PAYLOAD array. The
        // backslashes escape the cast's colons so they are not taken for a parameter marker. The
        // result is null when the invoice has no such key, which the tests check before matching
        // text.
        return Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select bi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' from billing_invoice bi where bi.id = :id")
            .setParameter("id", invoiceId).getSingleResult());
    }

    /**
     * Returns the invoice id; with no quantities, the invoice has no lines.
     */
    private static Long storeInvoice(String id, int... quantities) {
        return Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Seller seller = new Seller();
            seller.setCode("SEL-" + id);
            em.persist(seller);
            Customer customer = new Customer();
            customer.setCode("C-" + id);
            customer.setSeller(seller);
            em.persist(customer);
            Currency currency = new Currency();
            currency.setCurrencyCode("EUR");
            em.persist(currency);
            TradingCurrency tradingCurrency = new TradingCurrency();
            tradingCurrency.setCurrency(currency);
            em.persist(tradingCurrency);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA-" + id);
            ca.setCustomer(customer);
            ca.setTradingCurrency(tradingCurrency);
            em.persist(ca);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + id);
            ba.setCustomerAccount(ca);
            ba.setCfValue("CF_BA_SOLD_TO", "SOLD-" + id);
            em.persist(ba);
            BillingCycle cycle = new BillingCycle();
            cycle.setCode("BC-" + id);
            em.persist(cycle);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB-" + id);
            subscription.setBillingCycle(cycle);
            em.persist(subscription);
            ServiceInstance si = new ServiceInstance();
            si.setCode("PR_SLM_SERVER");
            si.setSubscription(subscription);
            em.persist(si);
            attribute(em, si, "HWCODE", "HW-" + id);
            attribute(em, si, "COMMAND_POST", "P7");
            // A validated run marked TO_SEND that holds a validated invoice, which is the state of
            // an invoice not yet sent.
            BillingRun run = new BillingRun();
            run.setStatus("VALIDATED");
            run.setCfValue("SEND_STATUS", "TO_SEND");
            em.persist(run);
            Invoice invoice = new Invoice();
            invoice.setBillingRun(run);
            invoice.setStatus(InvoiceStatusEnum.VALIDATED);
            invoice.setBillingAccount(ba);
            invoice.setSeller(seller);
            invoice.setInvoiceNumber("INV-" + id);
            invoice.setInvoiceDate(java.sql.Date.valueOf("2036-01-31"));
            invoice.setAmountWithoutTax(new BigDecimal("24"));
            invoice.updateAudit("test");
            em.persist(invoice);
            // Every line has unit price 8 and gets its own charge instance and rated transaction,
            // all tied to the same service instance and subscription.
            for (int quantity : quantities) {
                InvoiceLine line = new InvoiceLine();
                line.setInvoice(invoice);
                line.setSubscription(subscription);
                line.setServiceInstance(si);
                line.setQuantity(new BigDecimal(quantity));
                line.setUnitPrice(new BigDecimal("8"));
                line.setAmountWithTax(new BigDecimal("28.8"));
                em.persist(line);
                ChargeInstance charge = new ChargeInstance();
                charge.setServiceInstance(si);
                em.persist(charge);
                RatedTransaction rt = new RatedTransaction();
                rt.setInvoiceLine(line);
                rt.setChargeInstance(charge);
                rt.setStartDate(java.sql.Date.valueOf("2036-01-01"));
                rt.setEndDate(java.sql.Date.valueOf("2036-01-31"));
                em.persist(rt);
            }
            return invoice.getId();
        });
    }

    /**
     * Persists a new Attribute with the code and an AttributeInstance holding the string value on
     * the service instance; each call creates its own Attribute row. It runs in the caller's
     * entity manager.
     */
    private static void attribute(EntityManager em, ServiceInstance si, String code, String value) {
        Attribute attribute = new Attribute();
        attribute.setCode(code);
        em.persist(attribute);
        AttributeInstance instance = new AttributeInstance();
        instance.setAttribute(attribute);
        instance.setStringValue(value);
        instance.setServiceInstance(si);
        em.persist(instance);
    }
}

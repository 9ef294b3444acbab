/*
 * Checks that ExportOrderJob sends an unsent invoice's order to the middleware that the test
 * platform serves, and stores the reply in the invoice's custom fields. store builds the chain
 * from seller to invoice inside the caller's transaction. The test runs the job with no
 * parameters, searches the requests the platform recorded for this invoice's number, and then
 * reads the invoice back. The invoice number comes from nanoTime, so the request match and the
 * lookup point only at this test's invoice.
 */
package org.cyberix.admin.job.exportorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.Auditable;
import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ExportOrderJob through the start's job runner: the unsent invoice's order is posted to the invoice-export middleware (the
 * test platform's replacement on localhost, named by the keystore's biztalk.url) and the invoice records the middleware's
 * answer.
 */
class ExportOrderJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void postsUnsentInvoiceAndRecordsTheMiddlewareRefusal() {
        String number = "INV_EXP_" + System.nanoTime();
        // store uses Jpa.entityManager() directly, so it is called inside inNewTransaction.
        Long invoiceId = Jpa.inNewTransaction(() -> store(number));

        JobRunner.run("ExportOrderJob", Collections.emptyMap());

        // The invoice has no Sold-To partner: the middleware refuses the order it received, and the invoice keeps its answer.
        assertTrue(TestPlatform.biztalk().requests().stream().anyMatch(r -> r.body.contains("Service Axium OS " + number)));
        Jpa.inNewTransaction(() -> {
            Invoice invoice = Jpa.entityManager().find(Invoice.class, invoiceId);
            // Both values come from the middleware's refusal: ERROR as the send status and the
            // refusal text as the error message.
            assertEquals("ERROR", invoice.getCfValue("BIZTALK_SEND_STATUS"));
            assertEquals("Sold-To partner is missing", invoice.getCfValue("BIZTALK_ERROR_MESSAGE"));
            return null;
        });
    }

    private static Long store(String number) {
        EntityManager em = Jpa.entityManager();
        Seller seller = new Seller();
        seller.setCode("S_" + number);
        em.persist(seller);
        Customer customer = new Customer();
        customer.setCode("C_" + number);
        customer.setSeller(seller);
        em.persist(customer);
        Currency currency = new Currency();
        currency.setCurrencyCode("EUR");
        em.persist(currency);
        TradingCurrency tradingCurrency = new TradingCurrency();
        tradingCurrency.setCurrency(currency);
        em.persist(tradingCurrency);
        CustomerAccount customerAccount = new CustomerAccount();
        customerAccount.setCode("CA_" + number);
        customerAccount.setCustomer(customer);
        customerAccount.setTradingCurrency(tradingCurrency);
        em.persist(customerAccount);
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCode("BA_" + number);
        billingAccount.setCustomerAccount(customerAccount);
        billingAccount.setSubscriptionDate(new java.util.Date());
        // Only a bill-to value is set on the billing account; no CF_BA_SOLD_TO value is set here.
        billingAccount.setCfValue("CF_BA_BILL_TO", "BT_" + number);
        em.persist(billingAccount);
        // A validated run with SEND_STATUS TO_SEND that holds a validated invoice, the state the
        // test treats as unsent.
        BillingRun billingRun = new BillingRun();
        billingRun.setStatus("VALIDATED");
        billingRun.setCfValue("SEND_STATUS", "TO_SEND");
        em.persist(billingRun);
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber(number);
        invoice.setStatus(InvoiceStatusEnum.VALIDATED);
        invoice.setBillingRun(billingRun);
        invoice.setBillingAccount(billingAccount);
        invoice.setAmountWithoutTax(new BigDecimal("50"));
        invoice.setInvoiceDate(new java.util.Date());
        // The invoice gets an explicit creation date through its Auditable.
        Auditable auditable = new Auditable();
        auditable.setCreated(new java.util.Date());
        invoice.setAuditable(auditable);
        // An empty JSON object is stored as the invoice's payload before the run.
        invoice.setCfValue("BIZTALK_DTO_PAYLOAD", "{}");
        em.persist(invoice);
        return invoice.getId();
    }
}

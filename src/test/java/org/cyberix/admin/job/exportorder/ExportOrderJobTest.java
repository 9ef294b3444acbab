package org.cyberix.admin.job.exportorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * ExportOrderJob through the start's job runner: the unsent invoice's order is posted to the invoice-export middleware (a small
 * replacement on localhost, named by the keystore's biztalk.url) and the invoice records the middleware's reference as SENT.
 */
class ExportOrderJobTest {

    private static HttpServer middleware;
    private static final List<String> received = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void boot() throws Exception {
        middleware = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        middleware.createContext("/orders", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"GlobalStatus\":\"S\",\"BusinessFeedbacks\":{\"BusinessFeedback\":[{\"Status\":\"S\",\"InternalReference\":\"REF-"
                + received.size() + "\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        middleware.start();
        Path keystore = Files.createTempFile("keystore", ".properties");
        Files.writeString(keystore, "biztalk.url=http://localhost:" + middleware.getAddress().getPort() + "/orders\nbiztalk.username=u\nbiztalk.password=p\n");
        System.setProperty("CYBERIX_KEYSTORE", keystore.toString());
        TestPlatform.boot();
    }

    @AfterAll
    static void stop() {
        middleware.stop(0);
    }

    @Test
    void postsUnsentInvoiceAndRecordsTheMiddlewareReference() {
        String number = "INV_EXP_" + System.nanoTime();
        Long invoiceId = Jpa.inNewTransaction(() -> store(number));

        JobRunner.run("ExportOrderJob", Collections.emptyMap());

        int order = received.stream().filter(body -> body.contains("\"Service Axium OS " + number + "\"")).map(received::indexOf).findFirst().orElse(-1);
        assertTrue(order >= 0, received.toString());
        Jpa.inNewTransaction(() -> {
            Invoice invoice = Jpa.entityManager().find(Invoice.class, invoiceId);
            assertEquals("SENT", invoice.getCfValue("BIZTALK_SEND_STATUS"));
            assertEquals("REF-" + (order + 1), invoice.getCfValue("BIZTALK_ID"));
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
        billingAccount.setCfValue("CF_BA_BILL_TO", "BT_" + number);
        em.persist(billingAccount);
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
        Auditable auditable = new Auditable();
        auditable.setCreated(new java.util.Date());
        invoice.setAuditable(auditable);
        invoice.setCfValue("BIZTALK_DTO_PAYLOAD", "{}");
        em.persist(invoice);
        return invoice.getId();
    }
}

/*
 * Builds one billing account's data chain in one transaction: seller, trading currency, offer,
 * billing account with its report map, subscription, service with attributes, charge, invoice,
 * invoice line and rated transaction. It then runs FinancialReportJob for that offer and period
 * with providers.rootDir redirected. The first test walks the temporary root for the single report
 * file and checks that the CSV holds the seller, the subscription, the ledger code and the amount.
 * The second test points the root at a plain file and expects the run to count one error item. The
 * attribute helper persists an attribute definition together with its value on the service.
 */
package org.cyberix.admin.job.financialReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs FinancialReportJob: a hardware invoice line of a configured offer in the period gives the billing account's CSV with its configured lines. */
class FinancialReportJobTest {

    /**
     * Starts the shared platform once before the tests of the class.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesTheBillingAccountsFinancialReportOfThePeriod(@TempDir Path root) throws Exception {
        // One nanoTime value suffixes every code, so this run's seller, offer, account and report
        // file do not clash with earlier data.
        String id = String.valueOf(System.nanoTime());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Seller seller = new Seller();
            seller.setCode("SEL-" + id);
            em.persist(seller);
            // A fresh EUR Currency is persisted on each run, linked to a new trading currency for
            // the account.
            Currency currency = new Currency();
            currency.setCurrencyCode("EUR");
            em.persist(currency);
            TradingCurrency tradingCurrency = new TradingCurrency();
            tradingCurrency.setCurrency(currency);
            em.persist(tradingCurrency);
            OfferTemplate offer = new OfferTemplate();
            offer.setCode("OFF-" + id);
            em.persist(offer);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + id);
            ba.setSeller(seller);
            ba.setTradingCurrency(tradingCurrency);
            // The filename entry "FR " + id appears in the written file's name as FR_ + id; the
            // search on the report files expects that prefix.
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("filename", "FR " + id);
            // Only one configured line; of its semicolon fields, the test checks only that GL600
            // reaches the CSV.
            reportMap.put("lines_6", "6;40;GL600;SGL;CUST;true;FIRST_MONTH");
            ba.setCfValue("CF_BA_FINANCIALREPORT_MAP", reportMap);
            em.persist(ba);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB-" + id);
            subscription.setOffer(offer);
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            subscription.setSubscriptionDate(new Date());
            subscription.setCfValue("CF_CONTRACT_DURATION", "36 months");
            subscription.setCfValue("CF_SUB_ANNUAL_RATE", 5.0);
            em.persist(subscription);
            ServiceInstance si = new ServiceInstance();
            si.setCode("PRODUCT_002");
            si.setSubscription(subscription);
            em.persist(si);
            // Attributes on the service instance: HWCODE holds text, while ZT1B and ZTL1 hold
            // numbers; each call leaves the other value null.
            attribute(em, si, "HWCODE", "HW-" + id, null);
            attribute(em, si, "ZT1B", null, 12.5);
            attribute(em, si, "ZTL1", null, 2.0);
            ChargeInstance charge = new ChargeInstance();
            // The charge ties the rated transaction, and through it the invoice line, to the
            // service instance and its attributes.
            charge.setCode("CH_HARDWARE_" + id);
            charge.setServiceInstance(si);
            em.persist(charge);
            Invoice invoice = new Invoice();
            invoice.setBillingAccount(ba);
            // The invoice is dated five days after the CF_PERIOD date given to the job, so its
            // line falls in the reported period.
            invoice.setInvoiceDate(java.sql.Date.valueOf("2037-05-20"));
            invoice.setSubscriptions(new java.util.ArrayList<>(List.of(subscription)));
            em.persist(invoice);
            InvoiceLine line = new InvoiceLine();
            line.setInvoice(invoice);
            line.setBillingAccount(ba);
            line.setSubscription(subscription);
            // This amount, 12.5, is one of the values the CSV must contain.
            line.setAmountWithoutTax(new BigDecimal("12.5"));
            em.persist(line);
            RatedTransaction rt = new RatedTransaction();
            rt.setInvoiceLine(line);
            rt.setChargeInstance(charge);
            em.persist(rt);
            return null;
        });

        // The earlier value is kept so the finally block can put it back.
        String previousRoot = System.getProperty("providers.rootDir");
        System.setProperty("providers.rootDir", root.toString());
        try {
            // CF_OFFERS limits the run to this test's offer, and nbRuns is 1 for a single pass.
            JobRunner.run("FinancialReportJob", Map.of("nbRuns", "1", "CF_OFFERS", "OFF-" + id, "CF_PERIOD", "2037-05-15"));
        } finally {
            // System.setProperty rejects a null value, so an unset property is cleared rather than
            // reset.
            if (previousRoot == null) {
                System.clearProperty("providers.rootDir");
            } else {
                System.setProperty("providers.rootDir", previousRoot);
            }
        }

        List<Path> reports;
        // Files.walk is recursive because the test does not fix the subfolder the job writes into;
        // try-with-resources closes the directory stream.
        try (Stream<Path> walk = Files.walk(root)) {
            reports = walk.filter(f -> f.getFileName().toString().startsWith("INGENICO_Financial_Report_FR_" + id)).collect(Collectors.toList());
        }
        assertEquals(1, reports.size());
        String csv = Files.readString(reports.get(0));
        // All four values are checked against the whole CSV text, which is also printed when the
        // check fails.
        assertTrue(csv.contains("SEL-" + id) && csv.contains("SUB-" + id) && csv.contains("GL600") && csv.contains("12.5"), csv);
    }

    @Test
    void countsAnErrorWhenTheReportFileCannotBeWritten(@TempDir Path root) throws Exception {
        String id = String.valueOf(System.nanoTime());
        // Same data as the first test, under a new id, so only the data folder differs between the
        // two tests.
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Seller seller = new Seller();
            seller.setCode("SEL-" + id);
            em.persist(seller);
            Currency currency = new Currency();
            currency.setCurrencyCode("EUR");
            em.persist(currency);
            TradingCurrency tradingCurrency = new TradingCurrency();
            tradingCurrency.setCurrency(currency);
            em.persist(tradingCurrency);
            OfferTemplate offer = new OfferTemplate();
            offer.setCode("OFF-" + id);
            em.persist(offer);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + id);
            ba.setSeller(seller);
            ba.setTradingCurrency(tradingCurrency);
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("filename", "FR " + id);
            reportMap.put("lines_6", "6;40;GL600;SGL;CUST;true;FIRST_MONTH");
            ba.setCfValue("CF_BA_FINANCIALREPORT_MAP", reportMap);
            em.persist(ba);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB-" + id);
            subscription.setOffer(offer);
            subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
            subscription.setSubscriptionDate(new Date());
            subscription.setCfValue("CF_CONTRACT_DURATION", "36 months");
            subscription.setCfValue("CF_SUB_ANNUAL_RATE", 5.0);
            em.persist(subscription);
            ServiceInstance si = new ServiceInstance();
            si.setCode("PRODUCT_002");
            si.setSubscription(subscription);
            em.persist(si);
            attribute(em, si, "HWCODE", "HW-" + id, null);
            attribute(em, si, "ZT1B", null, 12.5);
            attribute(em, si, "ZTL1", null, 2.0);
            ChargeInstance charge = new ChargeInstance();
            charge.setCode("CH_HARDWARE_" + id);
            charge.setServiceInstance(si);
            em.persist(charge);
            Invoice invoice = new Invoice();
            invoice.setBillingAccount(ba);
            invoice.setInvoiceDate(java.sql.Date.valueOf("2037-05-20"));
            invoice.setSubscriptions(new java.util.ArrayList<>(List.of(subscription)));
            em.persist(invoice);
            InvoiceLine line = new InvoiceLine();
            line.setInvoice(invoice);
            line.setBillingAccount(ba);
            line.setSubscription(subscription);
            line.setAmountWithoutTax(new BigDecimal("12.5"));
            em.persist(line);
            RatedTransaction rt = new RatedTransaction();
            rt.setInvoiceLine(line);
            rt.setChargeInstance(charge);
            em.persist(rt);
            return null;
        });

        // The data folder is a plain file, so the report directory cannot be created.
        Path notADirectory = Files.createFile(root.resolve("not-a-directory"));
        String previousRoot = System.getProperty("providers.rootDir");
        // The property now names a regular file, so any directory the job tries to create beneath
        // it fails.
        System.setProperty("providers.rootDir", notADirectory.toString());
        JobExecutionResultImpl result;
        try {
            result = JobRunner.run("FinancialReportJob", Map.of("nbRuns", "1", "CF_OFFERS", "OFF-" + id, "CF_PERIOD", "2037-05-15"));
        } finally {
            if (previousRoot == null) {
                System.clearProperty("providers.rootDir");
            } else {
                System.setProperty("providers.rootDir", previousRoot);
            }
        }

        // Exactly one item is counted as failed; the write failure surfaces in the counters rather
        // than escaping from the run.
        assertEquals(1, result.getNbItemsProcessedWithError(), result.getReport());
    }

    /**
     * Persists a new Attribute with the given code on each call, then an instance holding the text
     * or the number and linked to the service; it needs the caller's open transaction.
     */
    private static void attribute(EntityManager em, ServiceInstance si, String code, String text, Double number) {
        Attribute attribute = new Attribute();
        attribute.setCode(code);
        em.persist(attribute);
        AttributeInstance instance = new AttributeInstance();
        instance.setAttribute(attribute);
        instance.setStringValue(text);
        instance.setDoubleValue(number);
        instance.setServiceInstance(si);
        em.persist(instance);
    }
}

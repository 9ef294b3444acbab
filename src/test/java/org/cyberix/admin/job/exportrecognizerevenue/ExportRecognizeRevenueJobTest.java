/*
 * Checks ExportRecognizeRevenueJob's CSV export of one seller's recognized revenue up to a given
 * last transaction date. storeRevenue builds a seller with one billing account in France and three
 * revenue rows. export runs the job with providers.rootDir pointed at a JUnit temporary directory,
 * and exported finds the seller's files under that directory. These three helpers are static and
 * package-visible, so other tests in the package can reuse the same data and run.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Country;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs ExportRecognizeRevenueJob: the seller's recognized revenue of the month is summed per bill-to into its CSV file. */
class ExportRecognizeRevenueJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void exportsTheSellersRevenueOfThePeriodPerBillTo(@TempDir Path root) throws Exception {
        String seller = "SEL-" + System.nanoTime();
        storeRevenue(seller);

        // The last transaction date falls in January, so only the two January rows are expected in
        // the output.
        JobExecutionResultImpl result = export(root, seller, "2034-01-15");

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        List<Path> files = exported(root, seller);
        // Exactly one file carries this seller's prefix.
        assertEquals(1, files.size());
        List<String> lines = Files.readAllLines(files.get(0));
        // The first line plus one data row: both January rows of the single bill-to are summed
        // into one line.
        assertEquals(2, lines.size());
        // Sums of the two January rows: opening 100 + 50 = 150, new order 20 + 10 = 30, billed 30
        // + 0 = 30, decommissioned 5 + 0 = 5, and closing (100 + 20 − 30 − 5) + (50 + 10) = 145.
        // The February 999 is absent, and EUR and FR match the currency and country codes stored
        // in setup.
        assertEquals("\"BT-" + seller + "\";\"150.0\";\"30.0\";\"30.0\";\"5.0\";\"145.0\";\"EUR\";\"FR\"", lines.get(1));
    }

    /** The seller with one billing account whose revenue is recognized in January and February 2034. */
    static void storeRevenue(String seller) {
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Seller s = new Seller();
            s.setCode(seller);
            em.persist(s);
            Customer customer = new Customer();
            customer.setCode("C-" + seller);
            customer.setSeller(s);
            em.persist(customer);
            Currency currency = new Currency();
            currency.setCurrencyCode("EUR");
            em.persist(currency);
            TradingCurrency tradingCurrency = new TradingCurrency();
            tradingCurrency.setCurrency(currency);
            em.persist(tradingCurrency);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA-" + seller);
            ca.setCustomer(customer);
            ca.setTradingCurrency(tradingCurrency);
            em.persist(ca);
            Country country = new Country();
            country.setCountryCode("FR");
            em.persist(country);
            TradingCountry tradingCountry = new TradingCountry();
            tradingCountry.setCountry(country);
            em.persist(tradingCountry);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-" + seller);
            ba.setCustomerAccount(ca);
            ba.setTradingCountry(tradingCountry);
            em.persist(ba);
            revenue(em, ba, "2034-01-10", 100.0, 20.0, 30.0, 5.0);
            revenue(em, ba, "2034-01-20", 50.0, 10.0, 0.0, 0.0);
            revenue(em, ba, "2034-02-10", 999.0, 0.0, 0.0, 0.0);
            return null;
        });
    }

    static JobExecutionResultImpl export(Path root, String seller, String lastTransactionDate) {
        // setProperty returns the previous value, or null when the property was unset, so that
        // value can be put back afterwards.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            return JobRunner.run("ExportRecognizeRevenueJob", Map.of("ExportRecognizeRevenueJob_seller", seller,
                "ExportRecognizeRevenueJob_lastTransactionDate", lastTransactionDate));
        } finally {
            // compute with a lambda that returns previousRoot restores the old value, and removes
            // the key when it was null, a case where setProperty would throw.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }
    }

    static List<Path> exported(Path root, String seller) throws Exception {
        // Files.walk is closed by try-with-resources; only files whose names start with the seller
        // followed by _Revenue_Recognizing_ are kept, at any depth under root.
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(f -> f.getFileName().toString().startsWith(seller + "_Revenue_Recognizing_")).collect(Collectors.toList());
        }
    }

    /**
     * Persists one revenue row whose bill-to is BT- plus the account code after its BA- prefix, so
     * BA-SEL-1 gives BT-SEL-1. The closing value is opening + new order − billed − decommissioned,
     * for example 100 + 20 − 30 − 5 = 85. The value passed between new order and decommissioned is
     * always 0.0.
     */
    private static void revenue(EntityManager em, BillingAccount ba, String period, double opening, double newOrder, double billed, double decommissioned) {
        RecognizeRevenue rr = new RecognizeRevenue(java.sql.Date.valueOf(period), "BT-" + ba.getCode().substring(3), opening, newOrder, 0.0, decommissioned, billed,
            opening + newOrder - billed - decommissioned, null);
        rr.setBillingAccount(ba);
        em.persist(rr);
    }
}

/*
 * Exercises the invoice export service through CDI, with providers.rootDir pointed at a fresh temp
 * folder and restored afterwards. The first test checks refusals of manual export by number. An
 * unknown number gives 404. An invoice missing from itf_oc_bo_factures gives 400 and no EDI
 * status. A private-category invoice gives 500 and status 2. A public invoice without a statement
 * gives 400 and no status. The second test builds two complete invoices, runs the selected-ready
 * export as a job, and checks two output files, two ENVOYE rows and status 1 on each invoice. The
 * static helpers persist entity graphs inside the caller's transaction.
 */
package leclerc.siplec.ccpro.beans.logilec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.CDI;

import leclerc.siplec.ccpro.utils.scripts.JobScript;
import leclerc.siplec.ccpro.utils.scripts.WSScript;

import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.article.AccountingArticle;
import org.cyberix.model.billing.BankCoordinates;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogilecServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void manualExportRefusesUnknownUnexportedPrivateAndStatementlessInvoices() throws Exception {
        String s = String.valueOf(System.nanoTime());
        Path root = Files.createTempDirectory("logilec");
        // setProperty returns the earlier value, which is null when the property was unset; the
        // finally block restores it.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            // FNBO is private and never registered as exported, FPRIV is private and registered,
            // and FPUB is public and registered.
            Long[] ids = Jpa.inNewTransaction(() -> new Long[] { invoice("FNBO-" + s, "Prive"), invoice("FPRIV-" + s, "Prive"), invoice("FPUB-" + s, "Public") });
            // Registers only FPRIV and FPUB with export_success set to 1; adding the two update
            // counts just gives the lambda a value to return.
            Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery(
                    "insert into itf_oc_bo_factures (numero_facture, facture_id, export_success) values (:n, :id, 1)")
                    .setParameter("n", "FPRIV-" + s).setParameter("id", ids[1]).executeUpdate()
                    + Jpa.entityManager().createNativeQuery(
                    "insert into itf_oc_bo_factures (numero_facture, facture_id, export_success) values (:n, :id, 1)")
                    .setParameter("n", "FPUB-" + s).setParameter("id", ids[2]).executeUpdate());
            LogilecService service = CDI.current().select(LogilecService.class).get();

            // No invoice carries this number, so the service answers 404.
            assertEquals(404, export(service, "NONE-" + s).getStatus());
            WSScript.WSContext.PortalResult notBo = export(service, "FNBO-" + s);
            assertEquals(400, notBo.getStatus());
            assertEquals("Facture FNBO-" + s + " non EXPORTE au BO", notBo.getFields().get("error"));
            // The refusal for an invoice not exported leaves cf_statut_edi unset.
            assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[0]).getCfValue("cf_statut_edi")));

            WSScript.WSContext.PortalResult priv = export(service, "FPRIV-" + s);
            // The fields map is printed as the failure message to show the service's error on a
            // mismatch.
            assertEquals(500, priv.getStatus(), priv.getFields().toString());
            assertTrue(((String) priv.getFields().get("error")).startsWith("FPRIV-" + s + " : catégorie non public"), priv.getFields().toString());
            // A category refusal does record an EDI status, 2, unlike the two 400 cases.
            assertEquals(2L, ((Number) Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[1]).getCfValue("cf_statut_edi"))).longValue());

            // a card invoice (no TRANSACTION line) needs its RCARTE statement: none in the folder, so nothing is exported
            WSScript.WSContext.PortalResult noReleve = export(service, "FPUB-" + s);
            assertEquals(400, noReleve.getStatus());
            assertEquals("élément manquant pour facture FPUB-" + s, noReleve.getFields().get("error"));
            // As with the unexported invoice, a missing statement writes no status.
            assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[2]).getCfValue("cf_statut_edi")));
        } finally {
            // Properties is a Hashtable, so compute returning null removes the key; this restores
            // an unset property, where setProperty with null would throw.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }
    }

    /** A bean-managed bean: each invoice is exported and marked in its own transaction, none around them. */
    @Test
    void exportSelectedReadyExportsAndMarksEachInvoice() throws Exception {
        String s = String.valueOf(System.nanoTime());
        Path root = Files.createTempDirectory("logilec");
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            // The ids come back comma-separated and are spliced straight into the in (...) clause
            // of the selection query.
            String ids = Jpa.inNewTransaction(() -> readyInvoices(s));
            // The job context, built over an empty map, collects the OK count and the report used
            // as the failure message.
            JobScript.JobContext job = new JobScript.JobContext(new HashMap<>());
            CDI.current().select(LogilecService.class).get().exportSelectedReady(job, "select id from billing_invoice where id in (" + ids + ")", false);

            assertEquals(2, job.getNbOK(), job.getReport());
            // Files are expected under DEMO/sonic/export/logilec/out below the temp root;
            // try-with-resources closes the directory stream.
            try (Stream<Path> out = Files.list(root.resolve("DEMO/sonic/export/logilec/out"))) {
                assertEquals(2, out.filter(f -> f.getFileName().toString().startsWith("LOG-" + s)).count());
            }
            // The pattern LOG-<s>% matches both invoice numbers, so exactly two ENVOYE rows must
            // exist.
            assertEquals(2L, ((Number) Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery(
                    "select count(*) from ct_export_logilec where num_facture like :n and statut_envoi_logilec = 'ENVOYE'")
                    .setParameter("n", "LOG-" + s + "%").getSingleResult())).longValue());
            // A successful export sets status 1, where a refused private invoice gets 2.
            for (String id : ids.split(",")) {
                assertEquals(1L, ((Number) Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, Long.valueOf(id)).getCfValue("cf_statut_edi"))).longValue());
            }
        } finally {
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }
    }

    /** Two invoices with all that their EDI file needs; returns their ids, comma-separated. */
    private static String readyInvoices(String s) {
        // The first provider by id receives the two GLN custom fields and the issuer's bank
        // coordinates with a BIC.
        Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
        provider.setCfValue("cf_prv_gln_siplec", "3012345678901");
        provider.setCfValue("cf_prv_gln_logilec", "3098765432109");
        provider.setBankCoordinates(bank("FR7630004000031234567890143"));
        provider.getBankCoordinates().setBic("BNPAFRPP");
        // A new currency and trading currency are created for the seller.
        Currency euro = new Currency();
        euro.setCurrencyCode("EUR");
        Jpa.entityManager().persist(euro);
        TradingCurrency tradingCurrency = new TradingCurrency();
        tradingCurrency.setCurrency(euro);
        Jpa.entityManager().persist(tradingCurrency);
        // The seller holds the address, VAT number, currency and cf_sel_desc1 used as the issuer
        // of the EDI file.
        Seller seller = new Seller();
        seller.setCode("SEL-" + s);
        seller.setAddress(address("1 RUE DU SIEGE", "94200", "IVRY"));
        seller.setVatNo("FR12345678901");
        seller.setTradingCurrency(tradingCurrency);
        seller.setCfValue("cf_sel_desc1", "SIPLEC");
        Jpa.entityManager().persist(seller);
        Name name = new Name();
        name.setLastName("TRANSPORTS DUPONT");
        // The customer links to the seller and carries a name, address, VAT number and
        // cf_cus_siret_chorus.
        Customer customer = new Customer();
        customer.setCode("CUS-" + s);
        customer.setName(name);
        customer.setAddress(address("3 AVENUE DES ROUTIERS", "69000", "LYON"));
        customer.setVatNo("FR98765432109");
        customer.setSeller(seller);
        customer.setCfValue("cf_cus_siret_chorus", "12345678900011");
        Jpa.entityManager().persist(customer);
        CustomerAccount ca = new CustomerAccount();
        ca.setCode("CA-" + s);
        ca.setCustomer(customer);
        Jpa.entityManager().persist(ca);
        // A preferred direct-debit method with its own IBAN is attached to the customer account.
        DDPaymentMethod mandate = new DDPaymentMethod();
        mandate.setPaymentType(PaymentMethodEnum.DIRECTDEBIT);
        mandate.setPreferred(true);
        mandate.setBankCoordinates(bank("FR7630006000011234567890189"));
        mandate.setCustomerAccount(ca);
        Jpa.entityManager().persist(mandate);
        BillingAccount ba = new BillingAccount();
        ba.setCode("BA-" + s);
        ba.setCustomerAccount(ca);
        Jpa.entityManager().persist(ba);
        InvoiceType type = new InvoiceType();
        type.setCode("COM");
        Jpa.entityManager().persist(type);
        // The article gives each invoice line its analytic codes and description.
        AccountingArticle article = new AccountingArticle();
        article.setCode("ART-" + s);
        article.setAnalyticCode1("3101");
        article.setAnalyticCode3("3101");
        article.setDescription("GAZOLE");
        Jpa.entityManager().persist(article);
        StringBuilder ids = new StringBuilder();
        // Two invoices share one billing account; each has amounts 90 + 18 = 108 and one line of
        // quantity 60 taxed at 20%, since 90 × 20% = 18.
        for (int i = 1; i <= 2; i++) {
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber("LOG-" + s + "-" + i);
            invoice.setBillingAccount(ba);
            invoice.setInvoiceType(type);
            invoice.setInvoiceDate(new Date());
            invoice.setStartDate(new Date());
            invoice.setEndDate(new Date());
            invoice.setDueDate(new Date());
            invoice.setAmountWithoutTax(new BigDecimal("90"));
            invoice.setAmountTax(new BigDecimal("18"));
            invoice.setAmountWithTax(new BigDecimal("108"));
            Jpa.entityManager().persist(invoice);
            InvoiceLine line = new InvoiceLine();
            line.setInvoice(invoice);
            line.setAccountingArticle(article);
            line.setQuantity(new BigDecimal("60"));
            line.setAmountWithoutTax(new BigDecimal("90"));
            line.setAmountTax(new BigDecimal("18"));
            line.setTaxRate(new BigDecimal("20"));
            Jpa.entityManager().persist(line);
            // A comma goes before every id except the first, giving "id1,id2".
            ids.append(i > 1 ? "," : "").append(invoice.getId());
        }
        return ids.toString();
    }

    private static Address address(String street, String zip, String city) {
        Address address = new Address();
        address.setAddress1(street);
        address.setZipCode(zip);
        address.setCity(city);
        return address;
    }

    private static BankCoordinates bank(String iban) {
        BankCoordinates bank = new BankCoordinates();
        bank.setIban(iban);
        return bank;
    }

    /**
     * Wraps one manual export: a context over an empty map, the service call, then the portal
     * result whose status and fields the tests read.
     */
    private static WSScript.WSContext.PortalResult export(LogilecService service, String invoiceNumber) {
        WSScript.WSContext context = new WSScript.WSContext(new HashMap<>());
        service.exportManuel(context, invoiceNumber);
        return context.getPortalResult();
    }

    /**
     * Builds the smallest chain from customer to customer account to billing account to invoice,
     * with the category in cf_cus_pub_prive and an invoice type of its own. The invoice has no
     * lines, dates or amounts, so it has no TRANSACTION line.
     */
    private static Long invoice(String number, String category) {
        Customer customer = new Customer();
        customer.setCode("CUS-" + number);
        customer.setCfValue("cf_cus_pub_prive", category);
        Jpa.entityManager().persist(customer);
        CustomerAccount ca = new CustomerAccount();
        ca.setCode("CA-" + number);
        ca.setCustomer(customer);
        Jpa.entityManager().persist(ca);
        BillingAccount ba = new BillingAccount();
        ba.setCode("BA-" + number);
        ba.setCustomerAccount(ca);
        Jpa.entityManager().persist(ba);
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber(number);
        invoice.setBillingAccount(ba);
        InvoiceType type = new InvoiceType();
        type.setCode("COM");
        Jpa.entityManager().persist(type);
        invoice.setInvoiceType(type);
        Jpa.entityManager().persist(invoice);
        return invoice.getId();
    }
}

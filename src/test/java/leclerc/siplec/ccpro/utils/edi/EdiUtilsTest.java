/*
 * Builds an invoice entirely in memory and runs EdiUtils.exportEdi on it. The invoice has a
 * seller, a customer with a preferred direct-debit mandate, three lines, and a provider with GLN
 * codes and bank details. exportEdi writes one segment per line into the builder and returns null
 * on success or an error text, as the unknown PRO type shows. The checks cover segment order,
 * grouping of lines by product, units and a few key values.
 */
package leclerc.siplec.ccpro.utils.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.junit.jupiter.api.Test;

class EdiUtilsTest {

    private static Address address(String street, String zip, String city) {
        Address address = new Address();
        address.setAddress1(street);
        address.setZipCode(zip);
        address.setCity(city);
        return address;
    }

    /**
     * The tax is the amount times the rate with the point moved two places left, so 90 at 20 gives
     * 18.00, 60 gives 12.00 and 5 gives 1.00.
     */
    private static InvoiceLine line(String ean, String analytic3, String label, String quantity, String amount, String taxRate) {
        AccountingArticle article = new AccountingArticle();
        article.setAnalyticCode1(ean);
        article.setAnalyticCode3(analytic3);
        article.setDescription(label);
        InvoiceLine line = new InvoiceLine();
        line.setAccountingArticle(article);
        line.setQuantity(new BigDecimal(quantity));
        line.setAmountWithoutTax(new BigDecimal(amount));
        line.setAmountTax(new BigDecimal(amount).multiply(new BigDecimal(taxRate)).movePointLeft(2));
        line.setTaxRate(new BigDecimal(taxRate));
        return line;
    }

    @Test
    void writesTheInvoiceAsEdiSegments() {
        Currency euro = new Currency();
        euro.setCurrencyCode("EUR");
        TradingCurrency tradingCurrency = new TradingCurrency();
        tradingCurrency.setCurrency(euro);
        Seller seller = new Seller();
        seller.setAddress(address("1 RUE DU SIEGE", "94200", "IVRY"));
        seller.setVatNo("FR12345678901");
        seller.setTradingCurrency(tradingCurrency);
        seller.setCfValue("cf_sel_desc1", "SIPLEC");
        Name name = new Name();
        name.setLastName("TRANSPORTS DUPONT");
        Customer customer = new Customer();
        customer.setCode("C0042");
        customer.setName(name);
        customer.setAddress(address("3 AVENUE DES ROUTIERS", "69000", "LYON"));
        customer.setVatNo("FR98765432109");
        customer.setSeller(seller);
        customer.setCfValue("cf_cus_siret_chorus", "12345678900011");
        BankCoordinates customerBank = new BankCoordinates();
        customerBank.setIban("FR76 3000 6000 0112 3456 7890 189");
        DDPaymentMethod mandate = new DDPaymentMethod();
        mandate.setPreferred(true);
        mandate.setBankCoordinates(customerBank);
        CustomerAccount customerAccount = new CustomerAccount();
        customerAccount.setCustomer(customer);
        customerAccount.setPaymentMethods(List.of(mandate));
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCustomerAccount(customerAccount);
        InvoiceType commercial = new InvoiceType();
        commercial.setCode("COM");
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber("F2024000123");
        invoice.setInvoiceType(commercial);
        invoice.setBillingAccount(billingAccount);
        invoice.setInvoiceDate(new Date());
        invoice.setStartDate(new Date());
        invoice.setEndDate(new Date());
        invoice.setDueDate(new Date());
        // The two GAZOLE lines share a product code and the third line is a card fee, so the
        // export should produce two article blocks, not three.
        invoice.setInvoiceLines(List.of(line("3101", "3101", "GAZOLE", "60", "90", "20"), line("3101", "3101", "GAZOLE", "40", "60", "20"),
                line("4701", "4701", "FRAIS CARTE", "1", "5", "20")));
        // The totals match the lines: 90 + 60 + 5 = 155 before tax, 18 + 12 + 1 = 31 tax, and 186
        // with tax.
        invoice.setAmountWithoutTax(new BigDecimal("155"));
        invoice.setAmountTax(new BigDecimal("31"));
        invoice.setAmountWithTax(new BigDecimal("186"));
        Provider provider = new Provider();
        provider.setCfValue("cf_prv_gln_siplec", "3012345678901");
        provider.setCfValue("cf_prv_gln_logilec", "3098765432109");
        BankCoordinates providerBank = new BankCoordinates();
        providerBank.setIban("FR7630004000031234567890143");
        providerBank.setBic("BNPAFRPP");
        provider.setBankCoordinates(providerBank);

        StringBuilder edi = new StringBuilder();
        // The last argument lists two attachment names separated by a semicolon, which the two PJ
        // segments at the end reflect.
        assertNull(EdiUtils.exportEdi(edi, invoice, provider, "F2024000123.pdf;releve.pdf"));

        // Each output line must hold at least two characters, its segment tag, or substring
        // throws.
        List<String> segments = Arrays.stream(edi.toString().split("\n")).map(l -> l.substring(0, 2)).collect(Collectors.toList());
        // After EF come five FT segments, then IV, BY, SE, RE and EP, one LA and PX pair per
        // product, PF, a single TV for the only tax rate used, and the two PJ.
        assertEquals(List.of("EF", "FT", "FT", "FT", "FT", "FT", "IV", "BY", "SE", "RE", "EP", "LA", "PX", "LA", "PX", "PF", "TV", "PJ", "PJ"),
                segments);
        String[] lines = edi.toString().split("\n");
        assertTrue(lines[0].contains("F2024000123") && lines[0].contains("380"), lines[0]);
        // The expected text puts an extra C before the customer code C0042.
        assertTrue(lines[5].contains("NUMERO DE CLIENT / CC0042"), lines[5]);
        // fuel lines grouped by product: 100 litres for 150.00, so 1.5000 a litre
        assertTrue(lines[11].contains("GAZOLE") && lines[11].contains("LTR"), lines[11]);
        assertTrue(lines[12].contains("1.5000"), lines[12]);
        assertTrue(lines[13].contains("FRAIS CARTE") && lines[13].contains("PCE"), lines[13]);
        // 30006 appears in no input except the customer's IBAN once its spaces are removed, so the
        // IV segment is expected to carry the mandate's bank data.
        assertTrue(lines[6].contains("30006"), lines[6]);

        // Only the type code changes, so the error message names the unknown code PRO; no
        // attachments are passed this time.
        commercial.setCode("PRO");
        assertEquals("code facture inconnu : PRO", EdiUtils.exportEdi(new StringBuilder(), invoice, provider, null));
    }
}

package leclerc.siplec.ccpro.beans.logilec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.enterprise.inject.spi.CDI;

import leclerc.siplec.ccpro.utils.scripts.WSScript;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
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
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            Long[] ids = Jpa.inNewTransaction(() -> new Long[] { invoice("FNBO-" + s, "Prive"), invoice("FPRIV-" + s, "Prive"), invoice("FPUB-" + s, "Public") });
            Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery(
                    "insert into itf_oc_bo_factures (numero_facture, facture_id, export_success) values (:n, :id, 1)")
                    .setParameter("n", "FPRIV-" + s).setParameter("id", ids[1]).executeUpdate()
                    + Jpa.entityManager().createNativeQuery(
                    "insert into itf_oc_bo_factures (numero_facture, facture_id, export_success) values (:n, :id, 1)")
                    .setParameter("n", "FPUB-" + s).setParameter("id", ids[2]).executeUpdate());
            LogilecService service = CDI.current().select(LogilecService.class).get();

            assertEquals(404, export(service, "NONE-" + s).getStatus());
            WSScript.WSContext.PortalResult notBo = export(service, "FNBO-" + s);
            assertEquals(400, notBo.getStatus());
            assertEquals("Facture FNBO-" + s + " non EXPORTE au BO", notBo.getFields().get("error"));
            assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[0]).getCfValue("cf_statut_edi")));

            WSScript.WSContext.PortalResult priv = export(service, "FPRIV-" + s);
            assertEquals(500, priv.getStatus(), priv.getFields().toString());
            assertTrue(((String) priv.getFields().get("error")).startsWith("FPRIV-" + s + " : catégorie non public"), priv.getFields().toString());
            assertEquals(2L, ((Number) Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[1]).getCfValue("cf_statut_edi"))).longValue());

            // a card invoice (no TRANSACTION line) needs its RCARTE statement: none in the folder, so nothing is exported
            WSScript.WSContext.PortalResult noReleve = export(service, "FPUB-" + s);
            assertEquals(400, noReleve.getStatus());
            assertEquals("élément manquant pour facture FPUB-" + s, noReleve.getFields().get("error"));
            assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, ids[2]).getCfValue("cf_statut_edi")));
        } finally {
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }
    }

    private static WSScript.WSContext.PortalResult export(LogilecService service, String invoiceNumber) {
        WSScript.WSContext context = new WSScript.WSContext(new HashMap<>());
        service.exportManuel(context, invoiceNumber);
        return context.getPortalResult();
    }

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

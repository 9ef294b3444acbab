/*
 * Starts a local e-invoice API server that accepts one client id and secret, writes its addresses
 * and the credentials into system properties, and runs CustomFilteringJob with
 * EinvoiceInvoiceJobScript on invoices picked by a native query. The first test checks that each
 * invoice gets an XML file under the provider's chroot dir, that there is one token request and
 * one invoice post per invoice, and that each invoice ends with an ENVOYE status and a
 * ct_einvoice_connect row. The second test blocks the XML folder with a plain file and checks that
 * nothing is posted and the invoice is not marked sent. Invoice numbers and job codes come from
 * System.nanoTime(), so runs do not select each other's rows.
 */
package com.obroto.mulesoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.EinvoiceApiServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs EinvoiceInvoiceJobScript (AbsractEinvoiceTemplateJobScript) in SFTP and API mode on the invoices a
 * CustomFilteringJob selects: its XML build script and MulesoftAPICallScript talk to the e-invoice API replacement on
 * localhost, which issues tokens and accepts invoices posted with one.
 */
class EinvoiceInvoiceJobScriptTest {

    /**
     * Server shared by the class. The second test swaps in its own and restores this one's
     * addresses in finally.
     */
    private static EinvoiceApiServer mulesoft;

    @BeforeAll
    static void boot() throws Exception {
        // A root that is already set is kept; otherwise a temporary directory is used.
        if (System.getProperty("providers.rootDir") == null) {
            System.setProperty("providers.rootDir", Files.createTempDirectory("einvoice").toString());
        }
        TestPlatform.boot();
        // Port 0 lets the server take a free port. The client id and secret given here match the
        // properties below, so token requests succeed.
        mulesoft = new EinvoiceApiServer(0).client("cyberix", "s3cret");
        System.setProperty("mulesoft.token.url", mulesoft.tokenUrl());
        System.setProperty("mulesoft.invoice.url", mulesoft.invoiceUrl());
        System.setProperty("mulesoft.client.id", "cyberix");
        System.setProperty("mulesoft.client.secret", "s3cret");
    }

    @AfterAll
    static void stop() {
        mulesoft.close();
    }

    @Test
    void writesAndPostsEachSelectedInvoiceThenRecordsItsSubmission() throws Exception {
        String number = "FAC" + System.nanoTime();
        Object[] ids = Jpa.inNewTransaction(() -> {
            // The first provider by id owns the chroot dir that the XML files are looked for in.
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1)
                .getSingleResult();
            Seller seller = new Seller();
            seller.setCode("SELLER_EINV");
            Jpa.entityManager().persist(seller);
            Long[] invoiceIds = new Long[2];
            for (int i = 0; i < 2; i++) {
                Invoice invoice = new Invoice();
                invoice.setInvoiceNumber(number + "_" + i);
                invoice.setSeller(seller);
                // The amounts 120 and 121 tell the two XML files apart.
                invoice.setAmountWithTax(new BigDecimal(120 + i));
                Jpa.entityManager().persist(invoice);
                invoiceIds[i] = invoice.getId();
            }
            // the job's script variables, a map field, as a user sets them on the job instance
            JobInstance jobInstance = new JobInstance();
            jobInstance.setCode(number);
            jobInstance.setJobTemplate("CustomFilteringJob");
            // With mode_envoi set to SFTP,API, both effects are checked below: the XML file on
            // disk and the post to the API. xmlBaseDirectory names the folder under the chroot
            // dir.
            jobInstance.setCfValue("CustomFilteringJob_variables", Map.of("mode_envoi", "SFTP,API", "xmlBaseDirectory", "einvoice-test"));
            Jpa.entityManager().persist(jobInstance);
            return new Object[] { invoiceIds, provider.getCode() };
        });
        Long[] invoiceIds = (Long[]) ids[0];

        // nbRuns 1 runs the job once. The native query selects this test's two invoices by their
        // number prefix, ordered by id.
        JobExecutionResultImpl result = JobRunner.run("CustomFilteringJob", Map.of("code", number, "nbRuns", "1", "CustomFilteringJob_script",
            EinvoiceInvoiceJobScript.class.getName(), "CustomFilteringJob_nativeQuery", "select id from billing_invoice where invoice_number like '" + number + "%' order by id"));

        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        // A single token request for both posts shows the token is reused within the run.
        assertEquals(List.of(EinvoiceApiServer.TOKEN_PATH, EinvoiceApiServer.INVOICE_PATH, EinvoiceApiServer.INVOICE_PATH),
            mulesoft.requests().stream().map(r -> r.path).collect(Collectors.toList()));
        // The XML path uses the current month and day, so the time is taken after the run.
        Date now = new Date();
        for (int i = 0; i < 2; i++) {
            Long invoiceId = invoiceIds[i];
            Invoice invoice = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, invoiceId));
            assertEquals("ENVOYE", invoice.getCfValue("cf_inv_einvoice_status"));
            Object[] connect = Jpa.inNewTransaction(() -> (Object[]) Jpa.entityManager()
                .createNativeQuery("select submission_id, sending_status, invoice_number from ct_einvoice_connect where billing_invoice_id = :id")
                .setParameter("id", invoiceId).getSingleResult());
            // The server records each accepted invoice under its submission id as seller code,
            // slash, invoice number, for example SELLER_EINV/ then the number with _1 for the
            // second invoice.
            assertEquals("SELLER_EINV/" + number + "_" + i, mulesoft.invoices().get(connect[0]));
            assertEquals("DEPOSEE", connect[1]);
            // The path is the provider's chroot dir, then xmlBaseDirectory, then a month folder,
            // then a file named by day and invoice number.
            Path xml = Paths.get(ParamBean.getInstance().getChrootDir((String) ids[1]), "einvoice-test", new SimpleDateFormat("yyyyMM").format(now),
                new SimpleDateFormat("yyyyMMdd").format(now) + "_" + number + "_" + i + ".xml");
            // Worked example: the second invoice, amount 121, must hold
            // <AmountWithTax>121.00</AmountWithTax>.
            assertTrue(Files.readString(xml).contains("<AmountWithTax>" + (120 + i) + ".00</AmountWithTax>"), xml.toString());
        }
    }

    @Test
    void leavesTheInvoiceUnsentWhenItsXmlFileCannotBeCreated() throws Exception {
        String number = "FAC" + System.nanoTime();
        Object[] ids = Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1)
                .getSingleResult();
            Seller seller = new Seller();
            seller.setCode("SELLER_" + number);
            Jpa.entityManager().persist(seller);
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber(number);
            invoice.setSeller(seller);
            invoice.setAmountWithTax(new BigDecimal(130));
            Jpa.entityManager().persist(invoice);
            JobInstance jobInstance = new JobInstance();
            jobInstance.setCode(number);
            jobInstance.setJobTemplate("CustomFilteringJob");
            // A base directory unique to this test keeps its blocking file out of the first test's
            // einvoice-test folder.
            jobInstance.setCfValue("CustomFilteringJob_variables", Map.of("mode_envoi", "SFTP,API", "xmlBaseDirectory", "einvoice-" + number));
            Jpa.entityManager().persist(jobInstance);
            return new Object[] { invoice.getId(), provider.getCode() };
        });
        // a plain file stands where the month folder of the XML files should be
        Path month = Paths.get(ParamBean.getInstance().getChrootDir((String) ids[1]), "einvoice-" + number, new SimpleDateFormat("yyyyMM").format(new Date()));
        // Only the parent is created. The month path itself becomes an empty file, so the script
        // cannot create its folder there.
        Files.createDirectories(month.getParent());
        Files.writeString(month, "");

        // its own e-invoice API, so the other test sees only its own calls
        try (EinvoiceApiServer api = new EinvoiceApiServer(0).client("cyberix", "s3cret")) {
            // The properties are repointed for this run only, and finally restores them even when
            // an assertion fails.
            System.setProperty("mulesoft.token.url", api.tokenUrl());
            System.setProperty("mulesoft.invoice.url", api.invoiceUrl());
            JobExecutionResultImpl result = JobRunner.run("CustomFilteringJob", Map.of("code", number, "nbRuns", "1", "CustomFilteringJob_script",
                EinvoiceInvoiceJobScript.class.getName(), "CustomFilteringJob_nativeQuery", "select id from billing_invoice where invoice_number = '" + number + "'"));

            // No item succeeds and no invoice post reaches the server, so a failed XML write stops
            // the send.
            assertEquals(0, result.getNbItemsCorrectlyProcessed(), result.getReport());
            assertEquals(0, api.requests().stream().filter(r -> r.path.equals(EinvoiceApiServer.INVOICE_PATH)).count());
        } finally {
            System.setProperty("mulesoft.token.url", mulesoft.tokenUrl());
            System.setProperty("mulesoft.invoice.url", mulesoft.invoiceUrl());
        }
        Long invoiceId = (Long) ids[0];
        Invoice invoice = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, invoiceId));
        // The status is read back in a new transaction to see what the job committed.
        assertNotEquals("ENVOYE", invoice.getCfValue("cf_inv_einvoice_status"));
    }
}

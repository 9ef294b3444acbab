/*
 * Seeds a seller with a contact address, a recipient list, the shared e-mail template and a period
 * export, then runs RevenueRecognitionSendingJob against a temporary data root. The tests then
 * read the shared EmailSender outbox, keeping only mail to this seller's recipient. The first test
 * checks the sender, the subject and that the attachments are exactly the exported files. The
 * second test runs the job twice under distinct job codes: first filtered to another seller, then
 * unfiltered. It expects this seller to receive exactly one mail in total. Each run points
 * providers.rootDir at the temporary root and restores it afterwards.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.inject.spi.CDI;
import javax.persistence.EntityManager;

import org.cyberix.model.admin.Seller;
import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.service.communication.impl.EmailSender;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs RevenueRecognitionSendingJob: the seller's export of the period, written by ExportRecognizeRevenueJob, is mailed to its recipients with the template's subject. */
class RevenueRecognitionSendingJobTest {

    /**
     * Boots the platform once for the class; every test relies on the job runner, JPA and CDI it
     * starts.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void mailsEachSellersExportOfThePeriod(@TempDir Path root) throws Exception {
        // The nanoTime suffix gives each run a seller code no earlier run used, so queries on a
        // shared database and the shared outbox filter only see this run's data.
        String seller = "SEL-" + System.nanoTime();
        // The export test's helper seeds the seller's revenue, and the query below then expects
        // exactly one Seller with this code; getSingleResult throws when there is none.
        ExportRecognizeRevenueJobTest.storeRevenue(seller);
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // The template code is shared by every run and both tests, so it is persisted only
            // when absent; an unconditional persist would add a duplicate on each run.
            if (em.createQuery("select count(t) from EmailTemplate t where t.code = 'ENG_REVENUE_RECOGNITION'", Long.class).getSingleResult() == 0) {
                EmailTemplate template = new EmailTemplate();
                template.setCode("ENG_REVENUE_RECOGNITION");
                template.setSubject("Revenue recognition report");
                template.setTextContent("Please find the report attached.");
                em.persist(template);
            }
            Seller s = em.createQuery("select s from Seller s where s.code = :code", Seller.class).setParameter("code", seller).getSingleResult();
            ContactInformation contact = new ContactInformation();
            // This contact address is what the test later expects as the mail's sender.
            contact.setEmail("finance@" + seller.toLowerCase() + ".test");
            s.setContactInformation(contact);
            // The recipient address set here is the one the outbox is filtered on after the run.
            s.setCfValue("CF_SELLER_REVENUE_RECOGNITION_RECIPIENT_EMAILS", new ArrayList<>(List.of("controller@" + seller.toLowerCase() + ".test")));
            return null;
        });
        // Writes the seller's export for 2034-01-15 under the temporary root, which the sending
        // job then picks up through providers.rootDir.
        ExportRecognizeRevenueJobTest.export(root, seller, "2034-01-15");

        JobExecutionResultImpl result;
        // setProperty returns the earlier value, or null when the property was unset.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            result = JobRunner.run("RevenueRecognitionSendingJob", Map.of("CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", "2034-01-15"));
        } finally {
            // compute removes the key when the function returns null, so an unset property becomes
            // unset again rather than holding the text "null".
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        // Passing the job report as the message shows the job's own error lines when the assertion
        // fails.
        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        // The outbox outlives a single test, so only mail addressed to this seller's recipient is
        // counted.
        List<EmailSender.SentEmail> mails = CDI.current().select(EmailSender.class).get().getOutbox().stream()
            .filter(m -> m.to.contains("controller@" + seller.toLowerCase() + ".test")).collect(Collectors.toList());
        assertEquals(1, mails.size());
        assertEquals("finance@" + seller.toLowerCase() + ".test", mails.get(0).from);
        assertEquals("Revenue recognition report", mails.get(0).subject);
        // Both sides become absolute files so that relative and absolute paths to the same export
        // compare equal; the order of exported() must match the attachment order.
        assertEquals(ExportRecognizeRevenueJobTest.exported(root, seller).stream().map(p -> p.toFile().getAbsoluteFile()).collect(Collectors.toList()),
            mails.get(0).attachments.stream().map(java.io.File::getAbsoluteFile).collect(Collectors.toList()));
    }

    @Test
    void aRunWithoutSellersMailsEverySellerAfterARunWithSellers(@TempDir Path root) throws Exception {
        String seller = "SEL-" + System.nanoTime();
        ExportRecognizeRevenueJobTest.storeRevenue(seller);
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            if (em.createQuery("select count(t) from EmailTemplate t where t.code = 'ENG_REVENUE_RECOGNITION'", Long.class).getSingleResult() == 0) {
                EmailTemplate template = new EmailTemplate();
                template.setCode("ENG_REVENUE_RECOGNITION");
                template.setSubject("Revenue recognition report");
                template.setTextContent("Please find the report attached.");
                em.persist(template);
            }
            Seller s = em.createQuery("select s from Seller s where s.code = :code", Seller.class).setParameter("code", seller).getSingleResult();
            ContactInformation contact = new ContactInformation();
            contact.setEmail("finance@" + seller.toLowerCase() + ".test");
            s.setContactInformation(contact);
            s.setCfValue("CF_SELLER_REVENUE_RECOGNITION_RECIPIENT_EMAILS", new ArrayList<>(List.of("controller@" + seller.toLowerCase() + ".test")));
            return null;
        });
        ExportRecognizeRevenueJobTest.export(root, seller, "2034-01-15");

        JobExecutionResultImpl result;
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            // The first run is limited to a seller code that matches nobody here, so it should
            // send nothing to this seller.
            JobRunner.run("RevenueRecognitionSendingJob", Map.of(JobRunner.KEY_CODE, "RRS-ONE-" + seller,
                "CF_JOB_REVENUE_RECOGNITION_SELLERS", "OTHER-" + seller, "CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", "2034-01-15"));
            // The second run has its own job code and no seller filter, so it covers every seller,
            // this one included.
            result = JobRunner.run("RevenueRecognitionSendingJob", Map.of(JobRunner.KEY_CODE, "RRS-ALL-" + seller,
                "CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", "2034-01-15"));
        } finally {
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        // Exactly one: the filtered run sent none and the unfiltered run sent one, so a count of
        // two would mean the first run ignored its filter.
        assertEquals(1, CDI.current().select(EmailSender.class).get().getOutbox().stream()
            .filter(m -> m.to.contains("controller@" + seller.toLowerCase() + ".test")).count());
    }
}

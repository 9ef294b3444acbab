package org.cyberix.admin.job.exportrecognizerevenue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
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

/** Runs RevenueRecognitionSendingJob: the seller's export of the period is mailed to its recipients with the template's subject. */
class RevenueRecognitionSendingJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void mailsEachSellersReportOfThePeriod(@TempDir Path root) throws Exception {
        String seller = "SEL-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            if (em.createQuery("select count(t) from EmailTemplate t where t.code = 'ENG_REVENUE_RECOGNITION'", Long.class).getSingleResult() == 0) {
                EmailTemplate template = new EmailTemplate();
                template.setCode("ENG_REVENUE_RECOGNITION");
                template.setSubject("Revenue recognition report");
                template.setTextContent("Please find the report attached.");
                em.persist(template);
            }
            Seller s = new Seller();
            s.setCode(seller);
            ContactInformation contact = new ContactInformation();
            contact.setEmail("finance@" + seller.toLowerCase() + ".test");
            s.setContactInformation(contact);
            s.setCfValue("CF_SELLER_REVENUE_RECOGNITION_RECIPIENT_EMAILS", new ArrayList<>(List.of("controller@" + seller.toLowerCase() + ".test")));
            em.persist(s);
            return null;
        });
        Path report = root.resolve("default/export_recognize_revenue/" + seller + "/" + seller + "_Revenue_Recognizing_"
            + org.cyberix.service.utils.DateUtils.getPeriodAsString(java.sql.Date.valueOf("2035-03-15")) + ".csv");
        Files.createDirectories(report.getParent());
        Files.writeString(report, "header\n");

        JobExecutionResultImpl result;
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            result = JobRunner.run("RevenueRecognitionSendingJob", Map.of("CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", "2035-03-15"));
        } finally {
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        List<EmailSender.SentEmail> mails = CDI.current().select(EmailSender.class).get().getOutbox().stream()
            .filter(m -> m.to.contains("controller@" + seller.toLowerCase() + ".test")).collect(Collectors.toList());
        assertEquals(1, mails.size());
        assertEquals("finance@" + seller.toLowerCase() + ".test", mails.get(0).from);
        assertEquals("Revenue recognition report", mails.get(0).subject);
        assertEquals(List.of(report.toFile().getAbsoluteFile()), mails.get(0).attachments.stream().map(java.io.File::getAbsoluteFile).collect(Collectors.toList()));
    }
}

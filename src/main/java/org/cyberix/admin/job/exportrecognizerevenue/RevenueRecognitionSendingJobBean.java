/*
 * Emails one revenue recognition report per seller, using report files found under an export
 * directory. execute first reads the date, the seller codes and the email template from the job
 * settings into instance fields. It then runs the iterator-based base flow: the init callback asks
 * the service for seller-to-filename pairs, and the per-item callback reloads each seller and
 * sends its report. The fields must be set before super.execute, because both callbacks read them.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.communication.impl.EmailTemplateService;
import org.cyberix.service.exportrecognizerevenue.RevenueRecognitionSendingService;

/**
 * Sends export revenue recognition report to each seller
 *
 */
@Stateless
public class RevenueRecognitionSendingJobBean extends IteratorBasedJobBean<Entry<Seller, String>> {

    private static final long serialVersionUID = -1117556720357725854L;
    /**
     * This path is appended to the chroot directory to form the folder that is searched for report
     * files.
     */
    private static final String REVENUE_RECOGNITION_REPORT_DIR = "/export_recognize_revenue";
    private static final String REVENUE_RECOGNITION_REPORT_FILE_EXT = ".csv";
    private static final String REVENUE_RECOGNITION_EMAIL_TEMPLATE = "ENG_REVENUE_RECOGNITION";

    /**
     * These three fields are filled in by execute and read later by the callbacks during the same
     * run.
     */
    private Date date;
    private EmailTemplate emailTemplate;
    private List<String> sellersCodes;

    @Inject
    private ParamBeanFactory paramBeanFactory;
    @Inject
    EmailTemplateService emailTemplateService;
    @Inject
    private RevenueRecognitionSendingService revenueRecognitionSendingService;
    @Inject
    private SellerService sellerService;

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // A missing value gives the current date. A value that is present but not a Date would
        // fail this cast.
        date = (Date) getParamOrCFValue(jobInstance, "CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", new Date());
        Object cfValue = getParamOrCFValue(jobInstance, "CF_JOB_REVENUE_RECOGNITION_SELLERS");
        // Only an ArrayList value is read as the seller list. Otherwise sellersCodes is left
        // null and passed as it is to the service.
        sellersCodes = null;
        if (cfValue instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            List<EntityReferenceWrapper> wrappers = (List<EntityReferenceWrapper>) cfValue;
            // Each wrapper is reduced to its code; for example, references to sellers S1 and S2
            // give the list ["S1", "S2"].
            sellersCodes = wrappers.stream().map(EntityReferenceWrapper::getCode).collect(Collectors.toList());
        }

        String emailTemplateCode = REVENUE_RECOGNITION_EMAIL_TEMPLATE;
        cfValue = getParamOrCFValue(jobInstance, "CF_JOB_REVENUE_RECOGNITION_EMAIL_TEMPLATE");
        if (cfValue instanceof EntityReferenceWrapper) {
            emailTemplateCode = ((EntityReferenceWrapper)cfValue).getCode();
        }

        // A missing template stops the job here, before any report file is looked up or sent.
        emailTemplate = emailTemplateService.findByCode(emailTemplateCode);
        if (emailTemplate == null) {
            throw new EntityDoesNotExistsException(EmailTemplate.class, emailTemplateCode);
        }

        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
                this::sendRevenueRecognitionReport, null,
                null, null);
    }

    private Optional<Iterator<Entry<Seller, String>>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // For a chroot directory of /data on a Unix host, the result is
        // /data/export_recognize_revenue/.
        String exportDir = paramBeanFactory.getChrootDir() +
                REVENUE_RECOGNITION_REPORT_DIR +
                File.separator;
        log.info("Export Directory : {}", exportDir);
        // The service receives the directory, the .csv extension, the seller codes (possibly null)
        // and the date, and returns one entry for each report, pairing a seller with its file
        // name.
        List<Entry<Seller, String>> list = revenueRecognitionSendingService.retrieveReportToSendPerSeller(
                exportDir,
                REVENUE_RECOGNITION_REPORT_FILE_EXT,
                sellersCodes,
                date);

        // The Optional is always present, even when the list is empty.
        return Optional.of(new SynchronizedIterator<>(list));
    }

    private void sendRevenueRecognitionReport(Entry<Seller, String> reportToSend,
            JobExecutionResultImpl jobExecutionResult) {
        Seller seller = reportToSend.getKey();
        // The seller is looked up again by code, and the entry's seller object is replaced by the
        // result before the email is sent.
        seller = sellerService.findByCode(seller.getCode());
        String reportFilename = reportToSend.getValue();

        // A missing file is recorded as a warning and any other failure as an error. Neither is
        // rethrown, so the remaining sellers are still processed.
        try {
            revenueRecognitionSendingService.sendReportByEmail(seller, reportFilename, emailTemplate);
        } catch (FileNotFoundException e) {
            jobExecutionResult.registerWarning(e.getMessage());
        } catch(Exception e) {
            jobExecutionResult.registerError(e.getMessage());
        }

    }

    /**
     * Answers true to the base-class hook that asks whether each item is processed in a new
     * transaction.
     */
    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }
}

/*
 * Produces one revenue-recognition CSV for a single seller and period. execute reads a date and a
 * seller code from job parameters or custom fields, using the codes that ExportRecognizeRevenueJob
 * declares. It resolves the seller, fetches that seller's RecognizeRevenue rows for the period,
 * and passes them to ExportRecognizeRevenueService.generateCsvFile. A run records at most one
 * counted item: a success when the file is generated, or an error when the seller code matches
 * nothing.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.exportrecognizerevenue.ExportRecognizeRevenueService;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;

@Stateless
public class ExportRecognizeRevenueJobBean extends BaseJobBean {
    /**
     * This java.util.logging logger is separate from the inherited log and is used only for the
     * empty-list warning.
     */
    private static final Logger logger = Logger.getLogger(ExportRecognizeRevenueJobBean.class.getName());

    private static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";
    private static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";

    @Inject
    private ExportRecognizeRevenueService exportRecognizeRevenueService;
    @Inject
    private RecognizeRevenueService recognizeRevenueService;
    @Inject
    private SellerService sellerService;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {

        log.info("Start ExportRecognizeRevenueJob");

        final Date lastTransactionDateFromCF = (Date) getParamOrCFValue(jobInstance, EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE);
        final String sellerCode = (String) getParamOrCFValue(jobInstance, EXPORT_RECOGNIZE_REVENUE_JOB_SELLER);
        log.info("Seller for export : {}", sellerCode);

        final Seller seller = sellerService.findByCode(sellerCode);

        if (null == seller) {
            // The error is counted before the throw, so the result already shows the failure when
            // BusinessException leaves execute.
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            throw new BusinessException("No seller found for seller code : " + sellerCode);
        }

        // With no configured date, the period is the current date and time at the moment of the
        // run.
        Date period = Objects.requireNonNullElseGet(lastTransactionDateFromCF, Date::new);
        log.info("Date for export : {}", period);

        List<RecognizeRevenue> recognizeRevenueList = recognizeRevenueService.initJobAndGetDataToProcess(period, seller.getId());

        // An empty list writes no file and changes no counters; only a warning is logged, and the
        // result is returned as it was.
        if (!recognizeRevenueList.isEmpty()) {
            exportRecognizeRevenueService.generateCsvFile(recognizeRevenueList, period, sellerCode);
            jobExecutionResult.addNbItemsCorrectlyProcessed(1L);
            jobExecutionResult.addReport("Revenue recognizing report correctly generated for seller " + sellerCode + " for period " + period);
        } else {
            logger.log(Level.WARNING, "The Recognize Revenue list is empty !");
        }

        return jobExecutionResult;
    }
}

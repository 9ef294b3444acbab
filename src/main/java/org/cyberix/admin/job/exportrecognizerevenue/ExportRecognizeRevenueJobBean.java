/*
 * Exports one seller's recognized revenue rows as a CSV file for a single date. execute reads the
 * date and seller code from job parameters or custom fields, resolves the seller, and falls back
 * to the current date when no date is set. It then queries the rows for that date and seller, and
 * writes the file only when rows come back. The outcome is recorded on the job result.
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
import org.cyberix.model.admin.Seller;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.exportrecognizerevenue.ExportRecognizeRevenueService;

@Stateless
public class ExportRecognizeRevenueJobBean extends BaseJobBean {

    private static final Logger logger = Logger.getLogger(ExportRecognizeRevenueJobBean.class.getName());

    @Inject
    private ExportRecognizeRevenueService exportRecognizeRevenueService;

    @Inject
    private SellerService sellerService;


    /**
     * NEVER means the container runs this without a transaction and rejects a call made from
     * inside an active one.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {

        log.info("Start ExportRecognizeRevenueJob");

        var lastTransactionDateFromCF = (Date) getParamOrCFValue(jobInstance,
                "ExportRecognizeRevenueJob_lastTransactionDate");
        String sellerCode = (String) getParamOrCFValue(jobInstance,
                "ExportRecognizeRevenueJob_seller");
        log.info("Seller for export : {}", sellerCode);

        Seller seller = sellerService.findByCode(sellerCode);
        // An unknown or unset seller code counts one error and then throws, so no query or file
        // follows.
        if (null == seller) {
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            throw new BusinessException("No seller found for seller code : " + sellerCode);
        }

        // An unset date custom field yields the current time, so the export then covers today.
        var period =
                Objects.requireNonNullElseGet(lastTransactionDateFromCF, Date::new);

        log.info("Date for export : {}", period);

        List<Object[]> recognizeRevenueExportList = exportRecognizeRevenueService.selectRecognizeRevenueExportList(period, seller.getId());

        // A null or empty list only logs a warning: no file is written and no success or error is
        // counted.
        if(recognizeRevenueExportList != null && !recognizeRevenueExportList.isEmpty()){

            exportRecognizeRevenueService.generateCsvFile(recognizeRevenueExportList, period, sellerCode);

            // Counts one item for each generated file, however many rows the list holds.
            jobExecutionResult.addNbItemsCorrectlyProcessed(1);
            jobExecutionResult.addReport("Revenue recognizing report generated for seller " + sellerCode + " and period " + period);

        } else{
            logger.log(Level.WARNING, "The Recognize Revenue list is empty for seller " + sellerCode + " and period " + period + "!");
        }

    }
}

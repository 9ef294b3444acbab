/*
 * Imports one rejected SEPA direct-debit file per call, in its own transaction, with archive and
 * reject folders supplied by the caller. The file is renamed with a processing suffix naming the
 * cluster node, then parsed for the credit or debit category set on the job instance. The counts
 * and a framed report are added to the job result. Files without OK items whose request file was
 * not rejected, unparsable files, and failures go to the reject folder. The others have their
 * rejects applied through DDRequestLOTService and are archived. Every move goes through
 * moveToDirSafely, and a file that could not be moved stays at its processing name and is logged.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.beanutils.BeanUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.CustomDDRejectFileInfos;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.payments.impl.CustomSepaRejectedTransactionsService;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestLOTService;
import org.cyberix.service.payments.impl.SepaBusinessException;
import org.slf4j.Logger;

/**
 * Job execution implementation to handle the import of sepa rejected files
 *
 */

@Stateless
public class CustomSepaRejectedTransactionsJobBeanV3 extends BaseJobBean {

    private static final String PARAM_CREDIT_OR_DEBIT = "RejectSepaJob_creditOrDebit";
    // Extension du fichier lors du traitement
    private static final String PROCESSING_SUFFIX = ".processing_";

    private static final String STRING_SEPARATOR = " : ";

    private static final String FAILED_ = " failed : ";
    private static final String DONE_ = " done";
    private static final String PROCESSING_ = "Processing ";

    private static final String REPORT_FILE_SEPARATOR = "----------------------------------------------";

    @Inject
    private Logger log;

    @Inject
    private DDRequestLOTService ddRequestLotService;
    @EJB
    private CustomSepaRejectedTransactionsService customSepaRejectedTransactionsService;

    /**
     * REQUIRES_NEW suspends any caller transaction and runs each file in its own transaction, so a
     * rollback for one file leaves the caller's work and other files untouched.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance, File file, DDRequestBuilderInterface ddRequestBuilderInterface, String inputDir,
                        String archiveDir, String rejectDir) throws BusinessException {

        CustomDDRejectFileInfos customDdRejectFileInfos = new CustomDDRejectFileInfos();
        File currentFile = null;
        String fileName = file.getName();

        try {
            currentFile = FileUtils.addExtension(file, (PROCESSING_SUFFIX + EjbUtils.getCurrentClusterNode()));

            // The setting is upper-cased before the enum lookup, so "credit" gives CREDIT; an
            // unknown value throws and the file is moved to the reject folder through the catch
            // below.
            OperationCategoryEnum operationCategory = OperationCategoryEnum.valueOf(((String) jobInstance.getCfValue(PARAM_CREDIT_OR_DEBIT)).toUpperCase());
            DDRejectFileInfos ddRejectFileInfos = null;
            try {
                ddRejectFileInfos = customSepaRejectedTransactionsService.processRejectedFile(operationCategory, ddRequestBuilderInterface, currentFile);
            } catch (SepaBusinessException sbe) {
                // The exception still carries the parsed info, so the counts and routing below
                // apply even when parsing reports a business error.
                ddRejectFileInfos = sbe.getCustomDDRejectFileInfos();
            } catch (Exception e) {
                throw new BusinessException(e.getLocalizedMessage(), e);
            }    

            if(ddRejectFileInfos != null) {
                // Commons BeanUtils copies the same-named properties from the parsed info into the
                // custom info, whose toString feeds the report.
                BeanUtils.copyProperties(customDdRejectFileInfos, ddRejectFileInfos);
                if(customDdRejectFileInfos != null) {
                    // The report frames the info between two dashed lines, as "Fichier : a.xml", a
                    // separator, the info text and another separator, each on its own line.
                    String report = String.format("Fichier : %s%n%s%n%s%n%s", fileName,REPORT_FILE_SEPARATOR,  customDdRejectFileInfos.toString(), REPORT_FILE_SEPARATOR);
                    result.addReport(report);
                    result.addNbItemsCorrectlyProcessed(customDdRejectFileInfos.getNbItemsOk());
                    result.addNbItemsProcessedWithError(customDdRejectFileInfos.getNbItemsKo());
                    result.addNbItemsProcessedWithWarning(customDdRejectFileInfos.getNbItemsWarn());

                    // With 0 OK items the file is rejected, unless the request file itself was
                    // rejected. In that case, as with any OK item, the rejects are applied and the
                    // file is archived.
                    if ((customDdRejectFileInfos.getNbItemsOk() <= 0) && !customDdRejectFileInfos.isTheDDRequestFileWasRejected()) {
                        moveToDirSafely(currentFile, rejectDir, fileName);
                    }else {
                        ddRequestLotService.processRejectFile(customDdRejectFileInfos, result);
                        moveToDirSafely(currentFile, archiveDir, fileName);
                        // The done line is reported only if the processing file is gone, that is,
                        // only if the move to the archive folder succeeded.
                        if (!currentFile.exists()) {
                            result.addReport(PROCESSING_ + fileName + DONE_);
                        }
                    }           
                }
            } else {
                // When parsing yields no info at all, the file is sent to the reject folder
                // without touching the job counts.
                moveToDirSafely(currentFile, rejectDir, fileName);
            }                  

        } catch (Exception e) {

            result.registerError(fileName +   STRING_SEPARATOR + e.getMessage());
            log.error(PROCESSING_ + file.getName() + FAILED_ + e.getLocalizedMessage(), e);
            // currentFile may still be null if the rename failed; moveToDirSafely then does
            // nothing.
            moveToDirSafely(currentFile, rejectDir, fileName);

            // The finally block still runs after this return, so a failed move here is logged as
            // well.
            return;
        } finally {
            // The processing file is still present only when a move did not happen or failed. It
            // is then kept in place and logged.
            if (currentFile != null && currentFile.exists()) {
                log.error("File {} could not be moved and is kept as {}", fileName, currentFile.getName());
            }
        }

    }

    private void moveToDirSafely(File file, String targetDir, String fileName) {
        // Skips a null file, or one no longer at the processing path because it was already moved.
        if (file == null || !file.exists()) return;
        
        try {
            // The file gets back its original name in the target folder, and a file of that name
            // already there is overwritten.
            Files.move(file.toPath(), Paths.get(targetDir, fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // An IOException is logged and not rethrown, so the caller carries on and the file
            // stays at its processing path.
            log.error("Failed to move file {} to {}", fileName, targetDir, e);
        }
    }

}

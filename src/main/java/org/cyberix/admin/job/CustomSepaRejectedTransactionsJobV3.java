/*
 * Scans a configured input directory for SEPA reject files and hands each matching file, one at a
 * time, to CustomSepaRejectedTransactionsJobBeanV3, together with a DD request builder instance
 * resolved from the job's entity parameter. execute resolves every parameter first. It then
 * creates any missing reject and archive subdirectories under the input directory, counts the
 * matching files, and walks the directory only when that count is above zero. The count and the
 * walk share isMatchingFile, so both apply the same prefix, extension and regular-file test.
 * getCustomFields declares the five custom fields offered on the job instance.
 */
package org.cyberix.admin.job;

import com.networknt.schema.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.service.job.Job;
import org.cyberix.service.payments.impl.DDRequestBuilderFactory;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestBuilderService;

@Stateless
public class CustomSepaRejectedTransactionsJobV3 extends Job {
    private static final String ARCHIVE_DIR = "archive";
    private static final String REJECT_DIR = "reject";
    /**
     * Each parameter code is also used as the custom field code and map key in getCustomFields, so
     * renaming one here renames the configured field too.
     */
    private static final String PARAM_DD_REQUEST_BUILDER = "RejectSepaJob_ddRequestBuilder";
    private static final String PARAM_FILE_PREFIX = "RejectSepaJob_fileNamePrefix";
    private static final String PARAM_FILE_EXTENSION = "RejectSepaJob_fileNameExtension";
    private static final String PARAM_INPUT_DIR = "RejectSepaJob_inputDir"; 

    @Inject
    private ParamBeanFactory paramBeanFactory;
    
    @Inject
    private CustomSepaRejectedTransactionsJobBeanV3 customSepaRejectedTransactionsJobBeanV3;
    
    @Inject
    private DDRequestBuilderService ddRequestBuilderService;
    
    @Inject
    private DDRequestBuilderFactory ddRequestBuilderFactory;

    /**
     * TransactionAttributeType.NEVER makes the container refuse to run this method inside a
     * caller's transaction, so the directory scan holds no transaction open while files are
     * processed.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // Any failure here, including a bad builder parameter or a null input directory, is
        // logged and rethrown as a BusinessException.
        try {
            // Parameters are resolved before any directory is touched, so a missing or unknown
            // builder aborts the run without creating directories.
            DDRequestBuilderInterface ddRequestBuilderInterface = resolveDDRequestBuilder(jobInstance);
            String prefix = getStringParam(jobInstance, PARAM_FILE_PREFIX);
            String extension = getStringParam(jobInstance, PARAM_FILE_EXTENSION);
            String inputDir = resolveInputDir(jobInstance);
            // Example: with a chroot of /data and an input dir of /sepa/in on a system using / as
            // separator, files are read from /data/sepa/in and the subdirectories are
            // /data/sepa/in/reject and /data/sepa/in/archive.
            String rejectDir = inputDir + File.separator + REJECT_DIR;
            String archiveDir = inputDir + File.separator + ARCHIVE_DIR;
            ensureDirectoriesExist(inputDir, rejectDir, archiveDir);
            // The count is taken in its own listing pass, only to fill nbItemsToProcess and to
            // stop early on an empty directory; processAllFiles lists the directory again.
            long nbFiles = countMatchingFiles(inputDir, prefix, extension);
            if (nbFiles == 0) {
                result.setReport("No files found in input directory : " + inputDir);
                return;
            }
            result.setNbItemsToProcess((int) nbFiles);
            processAllFiles(jobInstance, result, ddRequestBuilderInterface, inputDir, archiveDir, rejectDir, prefix, extension);

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
    }
    /**
     * Files are processed sequentially in directory-stream order, which Files.newDirectoryStream
     * leaves unspecified, so no file order can be relied on.
     */
    private void processAllFiles(JobInstance jobInstance, JobExecutionResultImpl result, DDRequestBuilderInterface ddRequestBuilderInterface,
            String inputDir, String archiveDir, String rejectDir, String prefix,
            String extension) throws IOException, InterruptedException {
        Path dir = Paths.get(inputDir);
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, p -> isMatchingFile(p, prefix, extension))) {
            for (Path path : stream) {
                // Checked before each file: once the job is no longer marked as running on this
                // node, the loop returns without error and leaves the remaining files in the input
                // directory.
                if (!jobExecutionService.isJobRunningOnThis(jobInstance.getId())) {
                    return;
                }
                processSingleFile(path, jobInstance, result, ddRequestBuilderInterface, inputDir, archiveDir, rejectDir);
            }
        }
    }

    /**
     * Any exception from the per-file bean is caught and logged, so one failing file does not stop
     * the others; nothing is recorded in result here.
     */
    private void processSingleFile(Path path, JobInstance jobInstance, JobExecutionResultImpl result, DDRequestBuilderInterface ddRequestBuilderInterface,
            String inputDir, String archiveDir, String rejectDir) {
        File file = path.toFile();
        try {
            customSepaRejectedTransactionsJobBeanV3.execute(result, jobInstance, file, ddRequestBuilderInterface, inputDir, archiveDir, rejectDir);
        } catch (Exception e) {
            log.error("Error processing file {} details : {}", file.getName(), e.getLocalizedMessage(), e);        }
    }

    /**
     * Example: prefix REJ and extension .xml accept REJ_0001.xml, but not rej_0001.xml (the test
     * is case-sensitive) or a directory named REJ.xml. A null prefix or extension makes startsWith
     * or endsWith throw NullPointerException, which execute rethrows as a BusinessException.
     */
    private boolean isMatchingFile(Path path, String prefix, String extension) {
         String fileName = path.getFileName().toString();
         return Files.isRegularFile(path)
            && fileName.startsWith(prefix)
            && fileName.endsWith(extension);
    }
   
    private long countMatchingFiles(String inputDir, String prefix, String extension) throws IOException {
        try (Stream<Path> stream = Files.list(Paths.get(inputDir))){        
        	return stream.filter(p -> isMatchingFile(p, prefix, extension)).count();
        }   
    }

    /**
     * Turns the entity reference parameter into a builder instance in checked steps: the wrapper
     * must be present, its code must be non-blank, and a DDRequestBuilder with that code must
     * exist. Each failure throws a BusinessException naming the problem, and a factory failure is
     * wrapped with its cause kept.
     */
    private DDRequestBuilderInterface resolveDDRequestBuilder(JobInstance jobInstance) {
        // The cast expects the ENTITY custom field declared in getCustomFields; a value of any
        // other type throws ClassCastException.
        EntityReferenceWrapper wrapper = (EntityReferenceWrapper) getParamOrCFValue(jobInstance, PARAM_DD_REQUEST_BUILDER);

        if (wrapper == null) {
            throw new BusinessException("Param " + PARAM_DD_REQUEST_BUILDER + " cannot be empty.");
        }

        String code = wrapper.getCode();
        if (StringUtils.isBlank(code)) {
            throw new BusinessException("DDRequestBuilder wrapper code cannot be empty.");
        }

        DDRequestBuilder builder = ddRequestBuilderService.findByCode(code);
        if (builder == null) {
            throw new BusinessException("No DDRequestBuilder with code " + code + " found");
        }

        try {
            return ddRequestBuilderFactory.getInstance(builder);
        } catch (Exception e) {
            throw new BusinessException("Error getting DDRequestBuilder instance", e);
        }
    }

    private String getStringParam(JobInstance jobInstance, String key) {
        return (String) getParamOrCFValue(jobInstance, key);
    }

    /**
     * Prefixes the configured path with the chroot directory. The regex \\.. removes each dot
     * together with the character after it, so /in/../x becomes /in//x before it is appended.
     */
    private String resolveInputDir(JobInstance jobInstance) {
        String inputDir = getStringParam(jobInstance, PARAM_INPUT_DIR);
        return paramBeanFactory.getChrootDir() + inputDir.replaceAll("\\..", "");
    }

    private void ensureDirectoriesExist(String... dirs) {
        for (String path : dirs) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }
    
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.PAYMENT;
    }

    /**
     * All five fields are required and placed at positions 0 to 4 on the Configuration tab. The
     * three string fields get a max value of 256.
     */
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();

        CustomFieldTemplate inputDirectoryCF = new CustomFieldTemplate();
        inputDirectoryCF.setCode(PARAM_INPUT_DIR);
        inputDirectoryCF.setAppliesTo("JobInstance_CustomSepaRejectedTransactionsJobV3");
        inputDirectoryCF.setActive(true);
        inputDirectoryCF.setDescription(resourceMessages.getString("flatFile.inputDir"));
        inputDirectoryCF.setFieldType(CustomFieldTypeEnum.STRING);
        inputDirectoryCF.setDefaultValue(null);
        inputDirectoryCF.setValueRequired(true);
        inputDirectoryCF.setMaxValue(256L);
        inputDirectoryCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put(PARAM_INPUT_DIR, inputDirectoryCF);

        CustomFieldTemplate fileNamePrefixCF = new CustomFieldTemplate();
        fileNamePrefixCF.setCode(PARAM_FILE_PREFIX);
        fileNamePrefixCF.setAppliesTo("JobInstance_CustomSepaRejectedTransactionsJobV3");
        fileNamePrefixCF.setActive(true);
        fileNamePrefixCF.setDescription(resourceMessages.getString("flatFile.fileNamePrefix"));
        fileNamePrefixCF.setFieldType(CustomFieldTypeEnum.STRING);
        fileNamePrefixCF.setDefaultValue(null);
        fileNamePrefixCF.setValueRequired(true);
        fileNamePrefixCF.setMaxValue(256L);
        fileNamePrefixCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put(PARAM_FILE_PREFIX, fileNamePrefixCF);

        CustomFieldTemplate fileNameExtensionCF = new CustomFieldTemplate();
        fileNameExtensionCF.setCode(PARAM_FILE_EXTENSION);
        fileNameExtensionCF.setAppliesTo("JobInstance_CustomSepaRejectedTransactionsJobV3");
        fileNameExtensionCF.setActive(true);
        fileNameExtensionCF.setDescription(resourceMessages.getString("flatFile.fileNameExtension"));
        fileNameExtensionCF.setFieldType(CustomFieldTypeEnum.STRING);
        fileNameExtensionCF.setDefaultValue(null);
        fileNameExtensionCF.setValueRequired(true);
        fileNameExtensionCF.setMaxValue(256L);
        fileNameExtensionCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put(PARAM_FILE_EXTENSION, fileNameExtensionCF);

        CustomFieldTemplate payentGatewayCF = new CustomFieldTemplate();
        payentGatewayCF.setCode(PARAM_DD_REQUEST_BUILDER);
        payentGatewayCF.setAppliesTo("JobInstance_CustomSepaRejectedTransactionsJobV3");
        payentGatewayCF.setActive(true);
        payentGatewayCF.setDescription("DDRequest builder");
        payentGatewayCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        payentGatewayCF.setEntityClazz(DDRequestBuilder.class.getName());
        payentGatewayCF.setValueRequired(true);
        payentGatewayCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put(PARAM_DD_REQUEST_BUILDER, payentGatewayCF);

        // Keys are the stored list values and map values are the shown labels: Credit shows as
        // Payment and Debit as Refund, and Credit is the default.
        Map<String, String> lisValuesCreditDebit = new HashMap<>();
        lisValuesCreditDebit.put("Credit", "Payment");
        lisValuesCreditDebit.put("Debit", "Refund");
        
        CustomFieldTemplate creditOrDebitCF = new CustomFieldTemplate();
        creditOrDebitCF.setCode("RejectSepaJob_creditOrDebit");
        creditOrDebitCF.setAppliesTo("JobInstance_CustomSepaRejectedTransactionsJobV3");
        creditOrDebitCF.setActive(true);
        creditOrDebitCF.setDefaultValue("Credit");
        creditOrDebitCF.setDescription(resourceMessages.getString("jobExecution.paymentOrRefund"));
        creditOrDebitCF.setFieldType(CustomFieldTypeEnum.LIST);
        creditOrDebitCF.setValueRequired(true);
        creditOrDebitCF.setListValues(lisValuesCreditDebit);
        creditOrDebitCF.setGuiPosition("tab:Configuration:0;field:4"); 
        result.put("RejectSepaJob_creditOrDebit", creditOrDebitCF);
        return result;
    }
}

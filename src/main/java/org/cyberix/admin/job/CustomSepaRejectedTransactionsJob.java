/*
 * Imports SEPA reject files: execute resolves the DDRequestBuilder named by the job's entity field
 * into a DDRequestBuilderInterface, lists the regular files of the configured input directory
 * under the chroot whose names start with the prefix and end with the extension, and hands each
 * file to CustomSepaRejectedTransactionsJobBean with that builder and directory. It stops between
 * files when isJobRunningOnThis reports false. getCustomFields declares the five settings shown on
 * the job screen, under the PAYMENT category.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

/**
 * Job that imports the SEPA reject files found under the chroot input directory, one by one, through
 * CustomSepaRejectedTransactionsJobBean (which files them into the output, reject and archive folders).
 */
@Stateless
public class CustomSepaRejectedTransactionsJob extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_CustomSepaRejectedTransactionsJob";
    private static final String PARAM_DD_REQUEST_BUILDER = "RejectSepaJob_ddRequestBuilder";
    private static final String PARAM_FILE_PREFIX = "RejectSepaJob_fileNamePrefix";
    private static final String PARAM_FILE_EXTENSION = "RejectSepaJob_fileNameExtension";
    private static final String PARAM_INPUT_DIR = "RejectSepaJob_inputDir";

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    private CustomSepaRejectedTransactionsJobBean customSepaRejectedTransactionsJobBean;

    @Inject
    private DDRequestBuilderService ddRequestBuilderService;

    @Inject
    private DDRequestBuilderFactory ddRequestBuilderFactory;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // The builder field is required; a missing value fails the whole run with a
        // BusinessException before any file is read, as does a code with no matching
        // DDRequestBuilder.
        EntityReferenceWrapper wrapper = (EntityReferenceWrapper) getParamOrCFValue(jobInstance, PARAM_DD_REQUEST_BUILDER);
        if (wrapper == null) {
            throw new BusinessException("Param " + PARAM_DD_REQUEST_BUILDER + " cannot be empty.");
        }
        DDRequestBuilder builder = ddRequestBuilderService.findByCode(wrapper.getCode());
        if (builder == null) {
            throw new BusinessException("No DDRequestBuilder with code " + wrapper.getCode() + " found");
        }
        DDRequestBuilderInterface ddRequestBuilderInterface = ddRequestBuilderFactory.getInstance(builder);
        // Prefix and extension default to empty strings, which every name starts and ends with, so
        // leaving them unset matches every regular file.
        String prefix = (String) getParamOrCFValue(jobInstance, PARAM_FILE_PREFIX, "");
        String extension = (String) getParamOrCFValue(jobInstance, PARAM_FILE_EXTENSION, "");
        // The input directory text is appended to the chroot path with no separator added, after
        // removing every dot together with the character after it: with chroot /data, the value
        // ../in becomes /in and the path /data/in.
        String inputDir = paramBeanFactory.getChrootDir() + ((String) getParamOrCFValue(jobInstance, PARAM_INPUT_DIR)).replaceAll("\\..", "");

        // listFiles returns null when the path is not a readable directory, and lists in no
        // guaranteed order, so files are not handled in name order.
        File[] files = new File(inputDir).listFiles(f -> f.isFile() && f.getName().startsWith(prefix) && f.getName().endsWith(extension));
        // Both a missing directory and an empty match end the run here with only a report line,
        // leaving the item count unset.
        if (files == null || files.length == 0) {
            result.setReport("No files found in input directory : " + inputDir);
            return;
        }
        result.setNbItemsToProcess(files.length);
        for (File file : files) {
            // Checked before each file, so a stopped job leaves the remaining files where they
            // are, unprocessed.
            if (!jobExecutionService.isJobRunningOnThis(jobInstance.getId())) {
                return;
            }
            try {
                customSepaRejectedTransactionsJobBean.execute(result, jobInstance, file, ddRequestBuilderInterface, inputDir);
            } catch (Exception e) {
                log.error("Error processing file {} details : {}", file.getName(), e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.PAYMENT;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate inputDirectoryCF = new CustomFieldTemplate();
        inputDirectoryCF.setCode(PARAM_INPUT_DIR);
        inputDirectoryCF.setAppliesTo(APPLIES_TO_NAME);
        inputDirectoryCF.setActive(true);
        inputDirectoryCF.setDescription(resourceMessages.getString("flatFile.inputDir"));
        inputDirectoryCF.setFieldType(CustomFieldTypeEnum.STRING);
        // Only the input directory, the builder and the credit-or-debit list are required; prefix
        // and extension are optional, which matches their empty defaults in execute.
        inputDirectoryCF.setValueRequired(true);
        inputDirectoryCF.setMaxValue(256L);
        inputDirectoryCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put(PARAM_INPUT_DIR, inputDirectoryCF);

        CustomFieldTemplate fileNamePrefixCF = new CustomFieldTemplate();
        fileNamePrefixCF.setCode(PARAM_FILE_PREFIX);
        fileNamePrefixCF.setAppliesTo(APPLIES_TO_NAME);
        fileNamePrefixCF.setActive(true);
        fileNamePrefixCF.setDescription(resourceMessages.getString("flatFile.fileNamePrefix"));
        fileNamePrefixCF.setFieldType(CustomFieldTypeEnum.STRING);
        fileNamePrefixCF.setValueRequired(false);
        fileNamePrefixCF.setMaxValue(256L);
        fileNamePrefixCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put(PARAM_FILE_PREFIX, fileNamePrefixCF);

        CustomFieldTemplate fileNameExtensionCF = new CustomFieldTemplate();
        fileNameExtensionCF.setCode(PARAM_FILE_EXTENSION);
        fileNameExtensionCF.setAppliesTo(APPLIES_TO_NAME);
        fileNameExtensionCF.setActive(true);
        fileNameExtensionCF.setDescription(resourceMessages.getString("flatFile.fileNameExtension"));
        fileNameExtensionCF.setFieldType(CustomFieldTypeEnum.STRING);
        fileNameExtensionCF.setValueRequired(false);
        fileNameExtensionCF.setMaxValue(256L);
        fileNameExtensionCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put(PARAM_FILE_EXTENSION, fileNameExtensionCF);

        CustomFieldTemplate ddRequestBuilderCF = new CustomFieldTemplate();
        ddRequestBuilderCF.setCode(PARAM_DD_REQUEST_BUILDER);
        ddRequestBuilderCF.setAppliesTo(APPLIES_TO_NAME);
        ddRequestBuilderCF.setActive(true);
        ddRequestBuilderCF.setDescription("DDRequest builder");
        ddRequestBuilderCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        // The entity class comes from DDRequestBuilder.class, and execute looks the chosen
        // reference up by its code.
        ddRequestBuilderCF.setEntityClazz(DDRequestBuilder.class.getName());
        ddRequestBuilderCF.setValueRequired(true);
        ddRequestBuilderCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put(PARAM_DD_REQUEST_BUILDER, ddRequestBuilderCF);

        // A LIST field with two choices, Credit and Debit, mapped to Payment and Refund; its
        // default Credit is one of the map's keys.
        Map<String, String> lisValuesCreditDebit = new HashMap<>();
        lisValuesCreditDebit.put("Credit", "Payment");
        lisValuesCreditDebit.put("Debit", "Refund");

        CustomFieldTemplate creditOrDebitCF = new CustomFieldTemplate();
        creditOrDebitCF.setCode("RejectSepaJob_creditOrDebit");
        creditOrDebitCF.setAppliesTo(APPLIES_TO_NAME);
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

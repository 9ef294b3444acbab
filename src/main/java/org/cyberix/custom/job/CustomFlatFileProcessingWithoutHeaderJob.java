/*
 * Runs a mediation job that feeds flat files from a directory under the chroot through a script
 * flow, handing each file to an injected bean. execute first reads its settings from job
 * parameters or custom fields. It may look up a FileFormat by code to supply fallback directories.
 * It then resolves or creates the input, output and reject directories in that order, because
 * output and reject default to siblings of the input directory. It lists files matching the single
 * configured extension and passes them one by one to the bean until the running check fails or, in
 * one-file mode, after the first. getCustomFields declares the settings that execute reads.
 */
package org.cyberix.custom.job;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.admin.FileFormat;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.admin.impl.FileFormatService;
import org.cyberix.service.job.Job;

@Stateless
public class CustomFlatFileProcessingWithoutHeaderJob extends Job {

    /**
     * Custom field codes read by execute and declared in getCustomFields; a setting only reaches
     * execute when both use the same code.
     */
    private static final String FLAT_FILE_PROCESSING_JOB_FILE_NAME_EXTENSION = "CustomFlatFileProcessingWithoutHeaderJob_fileNameExtension";
    private static final String FLAT_FILE_PROCESSING_JOB_FORMAT_TRANSFO = "CustomFlatFileProcessingWithoutHeaderJob_formatTransfo";
    private static final String FLAT_FILE_PROCESSING_JOB_FILE_FORMAT = "CustomFlatFileProcessingWithoutHeaderJob_fileFormat";
    private static final String FLAT_FILE_PROCESSING_JOB_INPUT_DIR = "CustomFlatFileProcessingWithoutHeaderJob_inputDir";
    private static final String FLAT_FILE_PROCESSING_JOB_OUTPUT_DIR = "CustomFlatFileProcessingWithoutHeaderJob_outputDir";
    private static final String FLAT_FILE_PROCESSING_JOB_REJECT_DIR = "CustomFlatFileProcessingWithoutHeaderJob_rejectDir";
    private static final String FLAT_FILE_PROCESSING_JOB_SCRIPTS_FLOW = "CustomFlatFileProcessingWithoutHeaderJob_scriptsFlow";
    private static final String FLAT_FILE_PROCESSING_JOB_VARIABLES = "CustomFlatFileProcessingWithoutHeaderJob_variables";
    /**
     * Entity type that each declared custom field template applies to.
     */
    private static final String JOB_FLAT_FILE_PROCESSING_JOB = "JobInstance_CustomFlatFileProcessingWithoutHeaderJob";
    private static final String EMPTY_STRING = "";
    /**
     * Regex matching the literal two-character sequence "..". Every match is removed from
     * configured directory paths before they are appended to the chroot directory.
     */
    private static final String TWO_POINTS_PARENT_DIR ="\\.\\.";

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    private FileFormatService fileFormatService;

    @Inject
    private CustomFlatFileProcessingJobWithoutHeaderBean customFlatFileProcessingJobWithoutHeaderBean;

    /**
     * Runs outside any container transaction. Any exception is logged and recorded as an error on
     * the result instead of propagating, so a failure stops the remaining files without failing
     * the caller.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        try {
            // Not among the constants: the literal "oneFilePerJob" matches the boolean template
            // declared last in getCustomFields, and it defaults to false when absent.
            Boolean oneFilePerJob = (Boolean) getParamOrCFValue(jobInstance, "oneFilePerJob", Boolean.FALSE);
            String scriptInstanceFlowCode = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_SCRIPTS_FLOW);
            Map<String, Object> initContext = new HashMap<>();
            // Without a configured variables map, the script context starts as an empty HashMap.
            // Otherwise the map returned for the variables setting is used as the initial context.
            if (getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_VARIABLES) != null) {
                initContext = (Map<String, Object>) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_VARIABLES);
            }

            String fileNameExtension = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_FILE_NAME_EXTENSION);
            // FileUtils.listFilesByNameFilter takes a list, so the single extension is wrapped;
            // with the declared default the list is ["csv"].
            ArrayList<String> fileExtensions = new ArrayList<>();
            fileExtensions.add(fileNameExtension);

            String formatTransfo = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_FORMAT_TRANSFO);

            EntityReferenceWrapper fileFormatWrapper = (EntityReferenceWrapper) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_FILE_FORMAT);

            // Stays null when no file format is referenced, in which case the directory lookups
            // get a null fallback.
            FileFormat fileFormat = null;
            if(fileFormatWrapper != null && fileFormatWrapper.getCode() != null){
                fileFormat = fileFormatService.findByCode(fileFormatWrapper.getCode());
            }

            // Input must be resolved first because its parent is the base for the default output
            // and reject directories. Example: chroot /data and input "imports/in" give
            // /data/imports/in, so unset output and reject become /data/imports/output and
            // /data/imports/reject.
            String inputDir = getOrCreateInputDir(jobInstance, fileFormat);
            String inputDirParent = (new File(inputDir)).getParent();
            String outputDir = getOrCreateOutputDir(jobInstance, fileFormat, inputDirParent);
            String rejectDir = getOrCreateRejectedDir(jobInstance, fileFormat, inputDirParent);

            File[] files = FileUtils.listFilesByNameFilter(inputDir, fileExtensions, null);
            // An empty or null listing ends the run with only a debug log, adding no report line
            // and no error.
            if (files == null || files.length == 0) {
                log.debug("There is no file in {} with extension {} to by processed by FlatFileProcessing {} job", inputDir, fileExtensions,
                        jobExecutionResult.getJobInstance().getCode());
                return;
            }
            for (File file : files) {
                // Checked before every file; once it returns false the loop stops and no further
                // files are handed to the bean.
                if (this.jobExecutionService.isJobRunningOnThis(jobExecutionResult.getJobInstance().getId())) {
                    // Every file gets the same initContext instance, script flow code, format
                    // transformation and directories.
                    this.customFlatFileProcessingJobWithoutHeaderBean.execute(jobExecutionResult, inputDir, outputDir, rejectDir, file, scriptInstanceFlowCode, initContext,
                            formatTransfo);
                    jobExecutionResult.addReport("Processed file: " + file.getName());
                    if (oneFilePerJob) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // In one-file mode with more than one matching file, the result is marked not done
            // because files remain. With exactly one file it is left as is.
            if (oneFilePerJob && files.length > 1) {
                jobExecutionResult.setDone(false);
            }
        } catch (Exception e) {
            log.error("Failed to run flat file processing job", e);
            jobExecutionResult.registerError(e.getMessage());
        }
    }

    /**
     * A reject directory from the job or the file format is stripped of ".." and placed under the
     * chroot. With no value it falls back to a "reject" folder beside the input directory. A
     * missing directory is created before the path is returned.
     */
    private String getOrCreateRejectedDir(JobInstance jobInstance, FileFormat fileFormat, String inputDirParent) {
        String rejectDir = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_REJECT_DIR, fileFormat != null ? fileFormat.getRejectDirectory() : null);
        if (rejectDir != null) {
            rejectDir = rejectDir.replaceAll(TWO_POINTS_PARENT_DIR, "");
            rejectDir = this.paramBeanFactory.getChrootDir() + File.separator + rejectDir;
        } else {
            rejectDir = inputDirParent + File.separator + "reject";
        }
        File rejectDirFile = new File(rejectDir);
        if (!rejectDirFile.exists()) {
            log.debug("rejectDir {} not exist", rejectDir);
            rejectDirFile.mkdirs();
            log.debug("rejectDir {} creation ok", rejectDir);
        }
        return rejectDir;
    }

    /**
     * Resolved the same way as the reject directory, with "output" as the fallback folder name.
     * Example: configured "../out" becomes "/out", giving /data//out under chroot /data.
     */
    private String getOrCreateOutputDir(JobInstance jobInstance, FileFormat fileFormat, String inputDirParent) {
        String outputDir = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_OUTPUT_DIR, fileFormat != null ? fileFormat.getOutputDirectory() : null);
        if (outputDir != null) {
            outputDir = outputDir.replaceAll(TWO_POINTS_PARENT_DIR, "");
            outputDir = this.paramBeanFactory.getChrootDir() + File.separator + outputDir;
        } else {
            outputDir = inputDirParent + File.separator + "output";
        }
        File outputDirFile = new File(outputDir);
        if (!outputDirFile.exists()) {
            log.debug("outputDir {} not exist", outputDir);
            outputDirFile.mkdirs();
            log.debug("outputDir {} creation ok", outputDir);
        }
        return outputDir;
    }

    /**
     * Unlike output and reject, there is no fallback beside another directory. The result is
     * always the chroot joined with the configured path after ".." removal. Expects an input path
     * from the job or its file format, and a failed directory creation aborts execute through an
     * IllegalStateException.
     */
    private String getOrCreateInputDir(JobInstance jobInstance, FileFormat fileFormat) {
        String inputDir;
        inputDir = this.paramBeanFactory.getChrootDir();
        String inputPropertyDir = (String) getParamOrCFValue(jobInstance, FLAT_FILE_PROCESSING_JOB_INPUT_DIR, fileFormat != null ? fileFormat.getInputDirectory() : null);
        String filePath = inputPropertyDir.replaceAll(TWO_POINTS_PARENT_DIR, "");
        inputDir += File.separator + filePath;
        File inputDirFile = new File(inputDir);
        if (!inputDirFile.exists()) {
            if (!inputDirFile.mkdirs()) {
                throw new IllegalStateException("Failed to create directory: " + inputDir);
            }
        }
        return inputDir;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Lists the job under the mediation category.
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Declares the settings that execute reads, keyed by code. Each template applies to this job's
     * instances, and its gui position string places it on the Configuration tab by field group and
     * slot.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();

        // Entity reference to a FileFormat. execute uses only its code, to look up fallback input,
        // output and reject directories.
        CustomFieldTemplate fileFormat = new CustomFieldTemplate();
        fileFormat.setCode(FLAT_FILE_PROCESSING_JOB_FILE_FORMAT);
        fileFormat.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        fileFormat.setActive(true);
        fileFormat.setDescription(resourceMessages.getString("flatFile.fileFormat"));
        fileFormat.setFieldType(CustomFieldTypeEnum.ENTITY);
        fileFormat.setEntityClazz(FileFormat.class.getName());
        fileFormat.setValueRequired(false);
        fileFormat.setDefaultValue(null);
        fileFormat.setMaxValue(256L);
        fileFormat.setGuiPosition("tab:Configuration:0;fieldGroup:File configuration:1;field:0");
        result.put(fileFormat.getCode(), fileFormat);

        CustomFieldTemplate inputDirectory = new CustomFieldTemplate();
        inputDirectory.setCode(FLAT_FILE_PROCESSING_JOB_INPUT_DIR);
        inputDirectory.setActive(true);
        inputDirectory.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        inputDirectory.setDescription(resourceMessages.getString("flatFile.inputDir"));
        inputDirectory.setFieldType(CustomFieldTypeEnum.STRING);
        inputDirectory.setDefaultValue(null);
        inputDirectory.setMaxValue(256L);
        inputDirectory.setValueRequired(false);
        inputDirectory.setGuiPosition("tab:Configuration:0;fieldGroup:File configuration:1;field:1");
        result.put(inputDirectory.getCode(), inputDirectory);

        CustomFieldTemplate rejectDirectory = new CustomFieldTemplate();
        rejectDirectory.setCode(FLAT_FILE_PROCESSING_JOB_REJECT_DIR);
        rejectDirectory.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        rejectDirectory.setActive(true);
        rejectDirectory.setDescription(resourceMessages.getString("flatFile.rejectDir"));
        rejectDirectory.setFieldType(CustomFieldTypeEnum.STRING);
        rejectDirectory.setValueRequired(false);
        rejectDirectory.setDefaultValue(null);
        rejectDirectory.setMaxValue(256L);
        rejectDirectory.setGuiPosition("tab:Configuration:0;fieldGroup:File configuration:1;field:2");
        result.put(rejectDirectory.getCode(), rejectDirectory);

        CustomFieldTemplate outputDirectory = new CustomFieldTemplate();
        outputDirectory.setCode(FLAT_FILE_PROCESSING_JOB_OUTPUT_DIR);
        outputDirectory.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        outputDirectory.setDescription(resourceMessages.getString("flatFile.outputDir"));
        outputDirectory.setActive(true);
        outputDirectory.setFieldType(CustomFieldTypeEnum.STRING);
        outputDirectory.setDefaultValue(null);
        outputDirectory.setValueRequired(false);
        outputDirectory.setMaxValue(256L);
        outputDirectory.setGuiPosition("tab:Configuration:0;fieldGroup:File configuration:1;field:3");
        result.put(outputDirectory.getCode(), outputDirectory);

        // Required and defaulting to csv; execute wraps this one value into the extension list
        // used to select files.
        CustomFieldTemplate fileNameExtension = new CustomFieldTemplate();
        fileNameExtension.setCode(FLAT_FILE_PROCESSING_JOB_FILE_NAME_EXTENSION);
        fileNameExtension.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        fileNameExtension.setActive(true);
        fileNameExtension.setDescription(resourceMessages.getString("flatFile.fileNameExtension"));
        fileNameExtension.setFieldType(CustomFieldTypeEnum.STRING);
        fileNameExtension.setDefaultValue("csv");
        fileNameExtension.setValueRequired(true);
        fileNameExtension.setMaxValue(256L);
        fileNameExtension.setGuiPosition("tab:Configuration:0;fieldGroup:File configuration:1;field:4");
        result.put(fileNameExtension.getCode(), fileNameExtension);

        // Required code of the script flow passed to the bean for every file.
        CustomFieldTemplate scriptFlow = new CustomFieldTemplate();
        scriptFlow.setCode(FLAT_FILE_PROCESSING_JOB_SCRIPTS_FLOW);
        scriptFlow.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        scriptFlow.setActive(true);
        scriptFlow.setDescription(resourceMessages.getString("flatFile.scriptsFlow"));
        scriptFlow.setFieldType(CustomFieldTypeEnum.STRING);
        scriptFlow.setMaxValue(256L);
        scriptFlow.setDefaultValue(null);
        scriptFlow.setValueRequired(true);
        scriptFlow.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:0");
        result.put(scriptFlow.getCode(), scriptFlow);

        // Map storage with string keys, so execute receives a Map that seeds the initial script
        // context.
        CustomFieldTemplate variables = new CustomFieldTemplate();
        variables.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        variables.setDescription("Init and finalize variables");
        variables.setCode(FLAT_FILE_PROCESSING_JOB_VARIABLES);
        variables.setActive(true);
        variables.setFieldType(CustomFieldTypeEnum.STRING);
        variables.setMaxValue(256L);
        variables.setStorageType(CustomFieldStorageTypeEnum.MAP);
        variables.setValueRequired(false);
        variables.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        variables.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:1");
        result.put(variables.getCode(), variables);



        // Dropdown whose selected key, None or Xlsx_to_Csv, is passed to the bean as
        // formatTransfo; the map values are the labels shown.
        CustomFieldTemplate formatTransfo = new CustomFieldTemplate();
        formatTransfo.setCode(FLAT_FILE_PROCESSING_JOB_FORMAT_TRANSFO);
        formatTransfo.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        formatTransfo.setDescription("Format transformation");
        formatTransfo.setActive(true);
        formatTransfo.setDefaultValue("None");
        formatTransfo.setFieldType(CustomFieldTypeEnum.LIST);
        formatTransfo.setValueRequired(false);
        Map<String, String> listValues = new HashMap<>();
                listValues.put("None","Aucune");
                listValues.put("Xlsx_to_Csv","Excel cvs");
        formatTransfo.setListValues(listValues);
        formatTransfo.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:2");
        result.put(formatTransfo.getCode(), formatTransfo);


        // Placed in the Execution configuration group; its code is the literal read at the start
        // of execute.
        CustomFieldTemplate oneFilePerJob = new CustomFieldTemplate();
        oneFilePerJob.setCode("oneFilePerJob");
        oneFilePerJob.setAppliesTo(JOB_FLAT_FILE_PROCESSING_JOB);
        oneFilePerJob.setDescription(resourceMessages.getString("jobExecution.oneFilePerJob"));
        oneFilePerJob.setActive(true);
        oneFilePerJob.setFieldType(CustomFieldTypeEnum.BOOLEAN);
        oneFilePerJob.setDefaultValue("false");
        oneFilePerJob.setValueRequired(false);
        oneFilePerJob.setGuiPosition("tab:Configuration:0;fieldGroup:Execution configuration:0;field:0");
        result.put(oneFilePerJob.getCode(), oneFilePerJob);

        return result;
    }

}

/*
 * Runs a file-processing job whose settings come from job parameters or custom field values.
 * execute reads those settings and resolves the input, output, archive, reject and retry
 * directories under the chroot directory. It then lists the matching files in the input directory
 * and passes each one, with the script flow codes, variables and error action, to the injected
 * bean. getCustomFields declares the fields that execute reads back by the same codes, so a code
 * changed in one place must be changed in the other. Any exception is logged and registered on the
 * result rather than thrown to the caller.
 */
package org.cyberix.custom.flatfilejob;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class CustomFlatFileDynamicColumnOrderProcessingJobV3 extends Job {

    private static final String EMPTY_STRING = "";
    /**
     * Regex for two literal dots. buildPath removes every occurrence from a configured path, so
     * "imports/../in" becomes "imports//in" before the chroot prefix is added.
     */
    private static final String TWO_POINTS_PARENT_DIR = "\\.\\.";
    /**
     * Shared appliesTo value for every custom field template built in getCustomFields and
     * addDirectoryCustomField.
     */
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB = "JobInstance_CustomFlatFileDynamicColumnOrderProcessingJobV3";
    /**
     * Unlike the other keys, this code has no class-name prefix. It is both the lookup key in
     * execute and the template code in getCustomFields.
     */
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ONE_FILE_PER_JOB = "oneFilePerJob";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_INPUT_DIR = "CustomFlatFileDynamicColumnOrderProcessingJobV3_inputDir";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_REJECT_DIR = "CustomFlatFileDynamicColumnOrderProcessingJobV3_rejectDir";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_OUTPUT_DIR = "CustomFlatFileDynamicColumnOrderProcessingJobV3_outputDir";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ARCHIVE_DIR = "CustomFlatFileDynamicColumnOrderProcessingJobV3_archiveDir";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_DIR = "CustomFlatFileDynamicColumnOrderProcessingJobV3_retryDir";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_FILENAME =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_retryfilename";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_FILTER =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_fileNameFilter";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_EXTENSION =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_fileNameExtension";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_SCRIPTS_FLOW =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_scriptsFlow";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_HISTORY_SCRIPTS_FLOW =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_historyScriptsFlow";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_VARIABLES =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_variables";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RECORD_VARIABLE_NAME =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_recordVariableName";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ORIGIN_FILENAME =
            "CustomFlatFileDynamicColumnOrderProcessingJobV3_originFilename";
    private static final String JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ERROR_ACTION = "CustomFlatFileDynamicColumnOrderProcessingJobV3_errorAction";

    /**
     * Does the actual per-file work. execute only selects the files and forwards the resolved
     * configuration to it.
     */
    @Inject
    private CustomFlatFileDynamicColumnOrderProcessingJobBeanV3 customFlatFileDynamicColumnOrderProcessingJobBeanV3;

    // errorAction
    public static final String CONTINUE = "CONTINUE";
    /**
     * These codes are the keys of the error action list field. The selected value reaches the bean
     * unchanged as a plain string.
     */
    public static final String STOP = "STOP";
    public static final String ROLLBACK = "ROLLBACK";

    /**
     * Supplies the chroot directory that buildPath puts in front of every configured directory.
     */
    @Inject
    private ParamBeanFactory paramBeanFactory;


    @Override
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        try {

            // Defaults to 1 when unset. The value -1 is replaced by the JVM's processor count, so
            // on 8 processors nbRuns becomes 8. Both nbRuns and waitingMillis are only forwarded
            // to the bean.
            Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", Long.valueOf(1));
            if (nbRuns == -1) {
                nbRuns = (long) Runtime.getRuntime().availableProcessors();
            }
            Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", Long.valueOf(0));

            // The default Boolean.FALSE keeps the later unboxing in the loop and after it from
            // meeting a null.
            Boolean oneFilePerJob = (Boolean) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ONE_FILE_PER_JOB, Boolean.FALSE);
            String scriptInstanceFlowCode = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_SCRIPTS_FLOW);
            String scriptInstanceHistoryFlowCode = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_HISTORY_SCRIPTS_FLOW);
            String recordVariableName = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RECORD_VARIABLE_NAME);
            String filenameVariableName = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ORIGIN_FILENAME);
            String errorAction = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ERROR_ACTION);
            // When the variables field is unset, an empty HashMap is used, so the bean always
            // receives a non-null map. The cast is unchecked and relies on the field's MAP storage
            // type.
            Map<String, Object> initContext = Optional
                    .ofNullable(this.getParamOrCFValue(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_VARIABLES))
                    .map(context -> (Map<String, Object>) context).orElse(new HashMap<>());

            // Each directory is null when its parameter is unset. The reject, output and archive
            // directories get defaults below; the retry directory does not.
            String inputDir =
                    buildPath(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_INPUT_DIR);
            String outputDir =
                    buildPath(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_OUTPUT_DIR);
            String archiveDir =
                    buildPath(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ARCHIVE_DIR);
            String rejectDir =
                    buildPath(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_REJECT_DIR);
            String retryDir =
                    buildPath(jobInstance, JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_DIR);

            // Every asterisk is stripped from the filter, so "INV_*" becomes "INV_". The filter
            // stays null when the field is unset, and the stripped string goes to
            // FileUtils.listFilesByNameFilter.
            String fileNameFilter = null;
            if (this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_FILTER) != null) {
                fileNameFilter = (String) this.getParamOrCFValue(jobInstance,
                        JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_FILTER);
                fileNameFilter = fileNameFilter.replaceAll(Pattern.quote("*"), EMPTY_STRING);
            }
            String fileNameExtension = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_EXTENSION);
            String retryFilename = (String) this.getParamOrCFValue(jobInstance,
                    JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_FILENAME);
            // The list always holds the configured extension, followed by xlsx and xls unless they
            // are already present. "csv" yields [csv, xlsx, xls], while "xlsx" yields [xlsx, xls].
            // An unset extension leaves null as the first element.
            ArrayList<String> fileExtensions = new ArrayList();
            fileExtensions.add(fileNameExtension);
            if (!fileExtensions.contains("xlsx")) {
                fileExtensions.add("xlsx");
            }
            if (!fileExtensions.contains("xls")) {
                fileExtensions.add("xls");
            }

            // The assert only runs when assertions are enabled. Otherwise a null inputDir reaches
            // new File(null), and the resulting NullPointerException is caught and registered by
            // the catch block below.
            assert inputDir != null;
            File inputDirectory = createDirectory(inputDir);
            // Unset reject, output and archive directories default to siblings of the input
            // directory. For example, <chroot>/imports/in gives <chroot>/imports/reject,
            // <chroot>/imports/output and <chroot>/imports/archive.
            String inputDirParent = inputDirectory.getParent();
            rejectDir = rejectDir != null ? rejectDir : inputDirParent + File.separator + "reject";
            outputDir = outputDir != null ? outputDir : inputDirParent + File.separator + "output";
            archiveDir = archiveDir != null ? archiveDir : inputDirParent + File.separator + "archive";

            // Only these three directories and the input directory are created here. retryDir is
            // passed to the bean as resolved, possibly null.
            createDirectory(outputDir);
            createDirectory(rejectDir);
            createDirectory(archiveDir);

            // A null or empty result logs at debug level and returns without adding any report or
            // error to the result.
            File[] files = FileUtils.listFilesByNameFilter(inputDir, fileExtensions, fileNameFilter);
            if (files == null || files.length == 0) {
                log.debug("There is no file in {} with extension {} to by processed by FlatFileProcessing {} job", inputDir, fileExtensions, result.getJobInstance().getCode());
                return;
            }

            // Before each file, jobExecutionService is asked whether this job instance is still
            // running here. When it is not, the remaining files are skipped.
            for (File file : files) {
                if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
                    break;
                }
                String fileName = file.getName();
                // The bean receives the same configuration for every file. The report line is
                // added only after execute returns, so a file whose processing throws gets no
                // "Processed file" entry.
                customFlatFileDynamicColumnOrderProcessingJobBeanV3.execute(result, outputDir, archiveDir, rejectDir, retryDir,
                        retryFilename, file, scriptInstanceFlowCode,
                        scriptInstanceHistoryFlowCode, recordVariableName, initContext, filenameVariableName, errorAction, nbRuns, waitingMillis);
                result.addReport("Processed file: " + fileName);

                // With oneFilePerJob set, only the first listed file is processed in this run.
                if (oneFilePerJob) {
                    break;
                }
            }
            // When several files were listed but only one was processed, the result is marked not
            // done. For example, 3 listed files gives 1 processed and done set to false.
            if (oneFilePerJob && files.length > 1) {
                result.setDone(false);
            }
        } catch (Exception e) {
            log.error("Failed to run custom flat file dynamic column order processing job V3", e);
            result.registerError(e.getMessage());
        }
    }

    /**
     * Returns null for an unset key so that execute can apply its defaults. Otherwise the result
     * is chroot + separator + the value with ".." removed. With chroot "/data/p" and value
     * "../in", the result is "/data/p" + separator + "/in".
     */
    private String buildPath(JobInstance jobInstance, String key) {
        String value = (String) this.getParamOrCFValue(jobInstance, key);
        if (value == null) {
            return null;
        }
        return this.paramBeanFactory.getChrootDir() + File.separator + value.replaceAll(TWO_POINTS_PARENT_DIR, EMPTY_STRING);
    }

    /**
     * Creates the directory and any missing parents. A failed mkdirs is only logged, and the File
     * is returned either way, so callers carry on with a directory that may not exist.
     */
    private File createDirectory(String inputDir) {
        File f = new File(inputDir);
        if (!f.exists() && !f.mkdirs()) {
            log.error("Impossible de créer le répertoire : {}", inputDir);
        }
        return f;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Files the job under the MEDIATION category.
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Builds the template map keyed by field code. The defaults 1, 0 and false match the fallback
     * values execute passes to getParamOrCFValue. Each guiPosition string places a field in a tab,
     * field group and field index.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> customFields = new HashMap<>();

        CustomFieldTemplate nbRuns = new CustomFieldTemplate();
        nbRuns.setCode("nbRuns");
        nbRuns.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        nbRuns.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRuns.setFieldType(CustomFieldTypeEnum.LONG);
        nbRuns.setDefaultValue("1");
        nbRuns.setGuiPosition("tab:Configuration:0;fieldGroup:Execution configuration:0;field:0");
        nbRuns.setValueRequired(false);
        nbRuns.setActive(true);
        customFields.put("nbRuns", nbRuns);

        CustomFieldTemplate waitingMillis = new CustomFieldTemplate();
        waitingMillis.setCode("waitingMillis");
        waitingMillis.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        waitingMillis.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        waitingMillis.setFieldType(CustomFieldTypeEnum.LONG);
        waitingMillis.setDefaultValue("0");
        waitingMillis.setGuiPosition("tab:Configuration:0;fieldGroup:Execution configuration:0;field:1");
        waitingMillis.setValueRequired(false);
        waitingMillis.setActive(true);
        customFields.put("waitingMillis", waitingMillis);

        CustomFieldTemplate oneFilePerJob = new CustomFieldTemplate();
        oneFilePerJob.setCode(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ONE_FILE_PER_JOB);
        oneFilePerJob.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        oneFilePerJob.setDescription(resourceMessages.getString("jobExecution.oneFilePerJob"));
        oneFilePerJob.setFieldType(CustomFieldTypeEnum.BOOLEAN);
        oneFilePerJob.setDefaultValue("false");
        oneFilePerJob.setGuiPosition("tab:Configuration:0;fieldGroup:Execution configuration:0;field:2");
        oneFilePerJob.setValueRequired(false);
        oneFilePerJob.setActive(true);
        customFields.put(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ONE_FILE_PER_JOB, oneFilePerJob);

        // addDirectoryCustomField is used for every plain string setting, not only directories:
        // the retry file name, filter, extension and script flow codes as well. Only the input
        // directory and the scripts flow are marked required.
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_INPUT_DIR,
                resourceMessages.getString("flatFile.inputDir"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:0", true, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_REJECT_DIR,
                resourceMessages.getString("flatFile.rejectDir"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:1", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_OUTPUT_DIR,
                resourceMessages.getString("flatFile.outputDir"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:2", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ARCHIVE_DIR,
                resourceMessages.getString("flatFile.archiveDir"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:3", false, customFields);
        // The retry directory and retry file name use literal descriptions rather than
        // resourceMessages keys.
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_DIR,
                "retry directory",
                "tab:Configuration:0;fieldGroup:File configuration:1;field:4", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RETRY_FILENAME,
                "retry file name",
                "tab:Configuration:0;fieldGroup:File configuration:1;field:5", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_FILTER,
                resourceMessages.getString("flatFile.fileNameFilter"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:6", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_FILE_NAME_EXTENSION,
                resourceMessages.getString("flatFile.fileNameExtension"),
                "tab:Configuration:0;fieldGroup:File configuration:1;field:7", false, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_SCRIPTS_FLOW,
                resourceMessages.getString("flatFile.scriptsFlow"),
                "tab:Configuration:0;fieldGroup:Data processing configuration:3;field:0", true, customFields);
        addDirectoryCustomField(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_HISTORY_SCRIPTS_FLOW,
                "Script history",
                "tab:Configuration:0;fieldGroup:Data processing configuration:3;field:1", false, customFields);

        // Declared as a string-keyed MAP of string values, which execute casts to Map<String,
        // Object> as the initial variables.
        CustomFieldTemplate variablesCF = new CustomFieldTemplate();
        variablesCF.setCode(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_VARIABLES);
        variablesCF.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        variablesCF.setDescription("Init and finalize variables");
        variablesCF.setFieldType(CustomFieldTypeEnum.STRING);
        variablesCF.setStorageType(CustomFieldStorageTypeEnum.MAP);
        variablesCF.setMaxValue(256L);
        variablesCF.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        variablesCF.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:2");
        variablesCF.setValueRequired(false);
        variablesCF.setActive(true);
        customFields.put(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_VARIABLES, variablesCF);

        // Marked required with the default "record". Its value is passed to the bean as the record
        // variable name.
        CustomFieldTemplate recordVariableName = new CustomFieldTemplate();
        recordVariableName.setCode(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RECORD_VARIABLE_NAME);
        recordVariableName.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        recordVariableName.setDefaultValue("record");
        recordVariableName.setDescription("Record variable name");
        recordVariableName.setFieldType(CustomFieldTypeEnum.STRING);
        recordVariableName.setMaxValue(50L);
        recordVariableName.setValueRequired(true);
        recordVariableName.setActive(true);
        recordVariableName.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:3");
        customFields.put(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_RECORD_VARIABLE_NAME, recordVariableName);

        CustomFieldTemplate originFilename = new CustomFieldTemplate();
        originFilename.setCode(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ORIGIN_FILENAME);
        originFilename.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        originFilename.setDefaultValue("origin_filename");
        originFilename.setDescription("Filename variable name");
        originFilename.setFieldType(CustomFieldTypeEnum.STRING);
        originFilename.setMaxValue(256L);
        originFilename.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:4");
        originFilename.setValueRequired(false);
        originFilename.setActive(true);
        customFields.put(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ORIGIN_FILENAME, originFilename);

        // A LIST field whose keys are the three error action codes, mapped to display labels, with
        // CONTINUE as the default.
        CustomFieldTemplate errorAction = new CustomFieldTemplate();
        errorAction.setCode(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ERROR_ACTION);
        errorAction.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        errorAction.setDefaultValue(CONTINUE);
        errorAction.setDescription("Error action");
        errorAction.setFieldType(CustomFieldTypeEnum.LIST);
        Map<String, String> listValuesErrorAction = new HashMap();
        listValuesErrorAction.put(CONTINUE, "Continue");
        listValuesErrorAction.put(STOP, "Stop");
        listValuesErrorAction.put(ROLLBACK, "Rollback");
        errorAction.setListValues(listValuesErrorAction);
        errorAction.setGuiPosition("tab:Configuration:0;fieldGroup:Data processing configuration:3;field:5");
        errorAction.setValueRequired(false);
        errorAction.setActive(true);
        customFields.put(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB_ERROR_ACTION, errorAction);

        return customFields;
    }

    /**
     * Builds an active STRING field with a 256 maximum and no default. It is stored under its
     * code, so a repeated code replaces the earlier template in the map.
     */
    private void addDirectoryCustomField(String code, String description, String guiPosition, boolean valueRequired, Map<String, CustomFieldTemplate> customFields) {
        CustomFieldTemplate directoryCF = new CustomFieldTemplate();
        directoryCF.setCode(code);
        directoryCF.setAppliesTo(JOB_FLAT_FILE_DYNAMIC_COLUMN_ORDER_PROCESSING_JOB);
        directoryCF.setDescription(description);
        directoryCF.setFieldType(CustomFieldTypeEnum.STRING);
        directoryCF.setDefaultValue(null);
        directoryCF.setMaxValue(256L);
        directoryCF.setGuiPosition(guiPosition);
        directoryCF.setValueRequired(valueRequired);
        directoryCF.setActive(true);
        customFields.put(code, directoryCF);
    }

}

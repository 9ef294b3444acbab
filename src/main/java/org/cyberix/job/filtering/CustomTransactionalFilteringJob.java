/*
 * Declares a job that runs a script and then an optional second script over the entities chosen by
 * a filter or native query, with the configuration fields an instance of this job carries. execute
 * runs without a transaction and only hands the result and job instance to
 * CustomTransactionalFilteringJobBean. getCustomFields lists the ten fields on the Configuration
 * tab, each tied to this job through a shared appliesTo value.
 */
package org.cyberix.job.filtering;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs CustomTransactionalFilteringJobBean: runs a script, then a second one, on every entity of a filter or native query.
 */
@Stateless
public class CustomTransactionalFilteringJob extends Job {

    /**
     * Shared appliesTo value for all templates below; it differs from the rollback job's value, so
     * identical codes such as waitingMillis do not collide between the two jobs.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_CustomTransactionalFilteringJob";

    /**
     * Bean that performs the selection and script runs; this job class has no logic of its own.
     */
    @Inject
    private CustomTransactionalFilteringJobBean customTransactionalFilteringJobBean;

    /**
     * NEVER keeps this call outside any transaction, leaving the per-element work free to start
     * its own; the container refuses the call if the caller already has a transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        customTransactionalFilteringJobBean.execute(result, jobInstance);
    }

    /**
     * Places the job in the UTILS category.
     */
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    /**
     * Creates a new HashMap on each call, keyed by template code. Display order depends only on
     * the guiPosition indexes 0 to 9, not on insertion order. A duplicated code would overwrite
     * the first template. No field is required.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        // nbRuns and waitingMillis use job-independent codes and resource-message descriptions;
        // nbRuns defaults to "-1".
        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        nbRunsCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRunsCF);

        // waitingMillis is a LONG whose default is "0".
        CustomFieldTemplate waitingMillisCF = new CustomFieldTemplate();
        waitingMillisCF.setCode("waitingMillis");
        waitingMillisCF.setAppliesTo(APPLIES_TO_NAME);
        waitingMillisCF.setActive(true);
        waitingMillisCF.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        waitingMillisCF.setFieldType(CustomFieldTypeEnum.LONG);
        waitingMillisCF.setDefaultValue("0");
        waitingMillisCF.setValueRequired(false);
        waitingMillisCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put("waitingMillis", waitingMillisCF);

        // Class name of the entities to select, typed as free text and not validated here.
        CustomFieldTemplate targetEntityClassCF = new CustomFieldTemplate();
        targetEntityClassCF.setCode("CustomTransactionalFilteringJob_targetEntityClass");
        targetEntityClassCF.setAppliesTo(APPLIES_TO_NAME);
        targetEntityClassCF.setActive(true);
        targetEntityClassCF.setDescription("Target entity class");
        targetEntityClassCF.setFieldType(CustomFieldTypeEnum.STRING);
        targetEntityClassCF.setValueRequired(false);
        targetEntityClassCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CustomTransactionalFilteringJob_targetEntityClass", targetEntityClassCF);

        // Must reference a Filter entity; this is one of the two selection sources named in the
        // class comment.
        CustomFieldTemplate filterCF = new CustomFieldTemplate();
        filterCF.setCode("CustomTransactionalFilteringJob_filter");
        filterCF.setAppliesTo(APPLIES_TO_NAME);
        filterCF.setActive(true);
        filterCF.setDescription("Filter");
        filterCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        filterCF.setEntityClazz("org.cyberix.model.filter.Filter");
        filterCF.setValueRequired(false);
        filterCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put("CustomTransactionalFilteringJob_filter", filterCF);

        // A TEXT_AREA, so the native query can span several lines.
        CustomFieldTemplate nativeQueryCF = new CustomFieldTemplate();
        nativeQueryCF.setCode("CustomTransactionalFilteringJob_nativeQuery");
        nativeQueryCF.setAppliesTo(APPLIES_TO_NAME);
        nativeQueryCF.setActive(true);
        nativeQueryCF.setDescription("Native query");
        nativeQueryCF.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
        nativeQueryCF.setValueRequired(false);
        nativeQueryCF.setGuiPosition("tab:Configuration:0;field:4");
        result.put("CustomTransactionalFilteringJob_nativeQuery", nativeQueryCF);

        // First script, restricted to ScriptInstance entities.
        CustomFieldTemplate scriptCF = new CustomFieldTemplate();
        scriptCF.setCode("CustomTransactionalFilteringJob_script");
        scriptCF.setAppliesTo(APPLIES_TO_NAME);
        scriptCF.setActive(true);
        scriptCF.setDescription("Script");
        scriptCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        scriptCF.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        scriptCF.setValueRequired(false);
        scriptCF.setGuiPosition("tab:Configuration:0;field:5");
        result.put("CustomTransactionalFilteringJob_script", scriptCF);

        // Second script, also a ScriptInstance. The unit bean runs it after the first, on the same
        // context and in the same transaction, and skips it when it is null.
        CustomFieldTemplate secondScriptCF = new CustomFieldTemplate();
        secondScriptCF.setCode("CustomTransactionalFilteringJob_second_script");
        secondScriptCF.setAppliesTo(APPLIES_TO_NAME);
        secondScriptCF.setActive(true);
        secondScriptCF.setDescription("Second script");
        secondScriptCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        secondScriptCF.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        secondScriptCF.setValueRequired(false);
        secondScriptCF.setGuiPosition("tab:Configuration:0;field:6");
        result.put("CustomTransactionalFilteringJob_second_script", secondScriptCF);

        // Text of the message used when the selection is empty; unlike the rollback job, there is
        // no selection-count message field.
        CustomFieldTemplate emptyMessageCF = new CustomFieldTemplate();
        emptyMessageCF.setCode("CustomTransactionalFilteringJob_empty_message");
        emptyMessageCF.setAppliesTo(APPLIES_TO_NAME);
        emptyMessageCF.setActive(true);
        emptyMessageCF.setDescription("Message when nothing is selected");
        emptyMessageCF.setFieldType(CustomFieldTypeEnum.STRING);
        emptyMessageCF.setValueRequired(false);
        emptyMessageCF.setGuiPosition("tab:Configuration:0;field:7");
        result.put("CustomTransactionalFilteringJob_empty_message", emptyMessageCF);

        // Defaults to "record", the context key under which the unit bean exposes each element to
        // both scripts.
        CustomFieldTemplate recordVariableNameCF = new CustomFieldTemplate();
        recordVariableNameCF.setCode("CustomTransactionalFilteringJob_recordVariableName");
        recordVariableNameCF.setAppliesTo(APPLIES_TO_NAME);
        recordVariableNameCF.setActive(true);
        recordVariableNameCF.setDescription("Record variable name");
        recordVariableNameCF.setFieldType(CustomFieldTypeEnum.STRING);
        recordVariableNameCF.setDefaultValue("record");
        recordVariableNameCF.setValueRequired(false);
        recordVariableNameCF.setGuiPosition("tab:Configuration:0;field:8");
        result.put("CustomTransactionalFilteringJob_recordVariableName", recordVariableNameCF);

        // Script variables stored as a MAP of STRING values with STRING keys.
        CustomFieldTemplate variablesCF = new CustomFieldTemplate();
        variablesCF.setCode("CustomTransactionalFilteringJob_variables");
        variablesCF.setAppliesTo(APPLIES_TO_NAME);
        variablesCF.setActive(true);
        variablesCF.setDescription("Script variables");
        variablesCF.setFieldType(CustomFieldTypeEnum.STRING);
        variablesCF.setStorageType(CustomFieldStorageTypeEnum.MAP);
        variablesCF.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        variablesCF.setValueRequired(false);
        variablesCF.setGuiPosition("tab:Configuration:0;field:9");
        result.put("CustomTransactionalFilteringJob_variables", variablesCF);

        return result;
    }
}

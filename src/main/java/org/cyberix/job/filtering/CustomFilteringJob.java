/*
 * Defines a job that hands each run to CustomFilteringJobBean and declares the configuration
 * fields that its job instances show. getCustomFields builds eight custom field templates, each
 * bound to APPLIES_TO_NAME and placed in order on the Configuration tab.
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
 * Job that runs CustomFilteringJobBean: runs a script on every entity of a filter or native query.
 */
@Stateless
public class CustomFilteringJob extends Job {

    /**
     * Every template below shares this appliesTo value.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_CustomFilteringJob";

    @Inject
    private CustomFilteringJobBean customFilteringJobBean;

    /**
     * TransactionAttributeType.NEVER makes the container run this method without a transaction and
     * reject a call made inside one; the job result and instance are passed straight to the bean.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        customFilteringJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Keys are the field codes. A HashMap keeps no order, so display order comes only from
        // each template's guiPosition.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        // The description comes from the resource bundle, unlike the later fields, whose
        // descriptions are fixed English text.
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // The default is given as a string even though the field type is LONG.
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        // guiPosition gives the tab name and index, then the field index; the indexes 0 to 7
        // across the templates set their order on the Configuration tab.
        nbRunsCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRunsCF);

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

        CustomFieldTemplate targetEntityClassCF = new CustomFieldTemplate();
        // Unlike nbRuns and waitingMillis, this code and the ones after it carry the
        // CustomFilteringJob_ prefix, and each map key repeats its code exactly.
        targetEntityClassCF.setCode("CustomFilteringJob_targetEntityClass");
        targetEntityClassCF.setAppliesTo(APPLIES_TO_NAME);
        targetEntityClassCF.setActive(true);
        targetEntityClassCF.setDescription("Target entity class");
        targetEntityClassCF.setFieldType(CustomFieldTypeEnum.STRING);
        targetEntityClassCF.setValueRequired(false);
        targetEntityClassCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CustomFilteringJob_targetEntityClass", targetEntityClassCF);

        CustomFieldTemplate filterCF = new CustomFieldTemplate();
        filterCF.setCode("CustomFilteringJob_filter");
        filterCF.setAppliesTo(APPLIES_TO_NAME);
        filterCF.setActive(true);
        filterCF.setDescription("Filter");
        filterCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        // ENTITY fields name their entity class by its fully qualified name as a string, so
        // renaming that class is not caught at compile time.
        filterCF.setEntityClazz("org.cyberix.model.filter.Filter");
        filterCF.setValueRequired(false);
        filterCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put("CustomFilteringJob_filter", filterCF);

        CustomFieldTemplate nativeQueryCF = new CustomFieldTemplate();
        nativeQueryCF.setCode("CustomFilteringJob_nativeQuery");
        nativeQueryCF.setAppliesTo(APPLIES_TO_NAME);
        nativeQueryCF.setActive(true);
        nativeQueryCF.setDescription("Native query");
        nativeQueryCF.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
        nativeQueryCF.setValueRequired(false);
        nativeQueryCF.setGuiPosition("tab:Configuration:0;field:4");
        result.put("CustomFilteringJob_nativeQuery", nativeQueryCF);

        CustomFieldTemplate scriptCF = new CustomFieldTemplate();
        scriptCF.setCode("CustomFilteringJob_script");
        scriptCF.setAppliesTo(APPLIES_TO_NAME);
        scriptCF.setActive(true);
        scriptCF.setDescription("Script");
        scriptCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        scriptCF.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        scriptCF.setValueRequired(false);
        scriptCF.setGuiPosition("tab:Configuration:0;field:5");
        result.put("CustomFilteringJob_script", scriptCF);

        CustomFieldTemplate recordVariableNameCF = new CustomFieldTemplate();
        recordVariableNameCF.setCode("CustomFilteringJob_recordVariableName");
        recordVariableNameCF.setAppliesTo(APPLIES_TO_NAME);
        recordVariableNameCF.setActive(true);
        recordVariableNameCF.setDescription("Record variable name");
        recordVariableNameCF.setFieldType(CustomFieldTypeEnum.STRING);
        recordVariableNameCF.setDefaultValue("record");
        recordVariableNameCF.setValueRequired(false);
        recordVariableNameCF.setGuiPosition("tab:Configuration:0;field:6");
        result.put("CustomFilteringJob_recordVariableName", recordVariableNameCF);

        CustomFieldTemplate variablesCF = new CustomFieldTemplate();
        variablesCF.setCode("CustomFilteringJob_variables");
        variablesCF.setAppliesTo(APPLIES_TO_NAME);
        variablesCF.setActive(true);
        variablesCF.setDescription("Script variables");
        variablesCF.setFieldType(CustomFieldTypeEnum.STRING);
        // MAP storage with STRING keys and STRING values makes this a name-to-value map rather
        // than a single string.
        variablesCF.setStorageType(CustomFieldStorageTypeEnum.MAP);
        variablesCF.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        variablesCF.setValueRequired(false);
        variablesCF.setGuiPosition("tab:Configuration:0;field:7");
        result.put("CustomFilteringJob_variables", variablesCF);

        // A new map is built on each call, so a caller may change it without affecting later
        // calls.
        return result;
    }
}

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

    private static final String APPLIES_TO_NAME = "JobInstance_CustomFilteringJob";

    @Inject
    private CustomFilteringJobBean customFilteringJobBean;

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
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate cf0 = new CustomFieldTemplate();
        cf0.setCode("nbRuns");
        cf0.setAppliesTo(APPLIES_TO_NAME);
        cf0.setActive(true);
        cf0.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        cf0.setFieldType(CustomFieldTypeEnum.LONG);
        cf0.setDefaultValue("-1");
        cf0.setValueRequired(false);
        cf0.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", cf0);

        CustomFieldTemplate cf1 = new CustomFieldTemplate();
        cf1.setCode("waitingMillis");
        cf1.setAppliesTo(APPLIES_TO_NAME);
        cf1.setActive(true);
        cf1.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        cf1.setFieldType(CustomFieldTypeEnum.LONG);
        cf1.setDefaultValue("0");
        cf1.setValueRequired(false);
        cf1.setGuiPosition("tab:Configuration:0;field:1");
        result.put("waitingMillis", cf1);

        CustomFieldTemplate cf2 = new CustomFieldTemplate();
        cf2.setCode("CustomFilteringJob_targetEntityClass");
        cf2.setAppliesTo(APPLIES_TO_NAME);
        cf2.setActive(true);
        cf2.setDescription("Target entity class");
        cf2.setFieldType(CustomFieldTypeEnum.STRING);
        cf2.setValueRequired(false);
        cf2.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CustomFilteringJob_targetEntityClass", cf2);

        CustomFieldTemplate cf3 = new CustomFieldTemplate();
        cf3.setCode("CustomFilteringJob_filter");
        cf3.setAppliesTo(APPLIES_TO_NAME);
        cf3.setActive(true);
        cf3.setDescription("Filter");
        cf3.setFieldType(CustomFieldTypeEnum.ENTITY);
        cf3.setEntityClazz("org.cyberix.model.filter.Filter");
        cf3.setValueRequired(false);
        cf3.setGuiPosition("tab:Configuration:0;field:3");
        result.put("CustomFilteringJob_filter", cf3);

        CustomFieldTemplate cf4 = new CustomFieldTemplate();
        cf4.setCode("CustomFilteringJob_nativeQuery");
        cf4.setAppliesTo(APPLIES_TO_NAME);
        cf4.setActive(true);
        cf4.setDescription("Native query");
        cf4.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
        cf4.setValueRequired(false);
        cf4.setGuiPosition("tab:Configuration:0;field:4");
        result.put("CustomFilteringJob_nativeQuery", cf4);

        CustomFieldTemplate cf5 = new CustomFieldTemplate();
        cf5.setCode("CustomFilteringJob_script");
        cf5.setAppliesTo(APPLIES_TO_NAME);
        cf5.setActive(true);
        cf5.setDescription("Script");
        cf5.setFieldType(CustomFieldTypeEnum.ENTITY);
        cf5.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        cf5.setValueRequired(false);
        cf5.setGuiPosition("tab:Configuration:0;field:5");
        result.put("CustomFilteringJob_script", cf5);

        CustomFieldTemplate cf6 = new CustomFieldTemplate();
        cf6.setCode("CustomFilteringJob_recordVariableName");
        cf6.setAppliesTo(APPLIES_TO_NAME);
        cf6.setActive(true);
        cf6.setDescription("Record variable name");
        cf6.setFieldType(CustomFieldTypeEnum.STRING);
        cf6.setDefaultValue("record");
        cf6.setValueRequired(false);
        cf6.setGuiPosition("tab:Configuration:0;field:6");
        result.put("CustomFilteringJob_recordVariableName", cf6);

        CustomFieldTemplate cf7 = new CustomFieldTemplate();
        cf7.setCode("CustomFilteringJob_variables");
        cf7.setAppliesTo(APPLIES_TO_NAME);
        cf7.setActive(true);
        cf7.setDescription("Script variables");
        cf7.setFieldType(CustomFieldTypeEnum.STRING);
        cf7.setStorageType(CustomFieldStorageTypeEnum.MAP);
        cf7.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        cf7.setValueRequired(false);
        cf7.setGuiPosition("tab:Configuration:0;field:7");
        result.put("CustomFilteringJob_variables", cf7);

        return result;
    }
}

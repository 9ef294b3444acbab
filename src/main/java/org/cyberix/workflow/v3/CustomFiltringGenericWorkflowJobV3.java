/*
 * Declares a job that hands each run to CustomFiltringGenericWorkflowJobBeanV3 and describes six
 * configuration custom fields for its instances: a run count, a wait in milliseconds, a
 * GenericWorkflow entity, a Filter entity, a native query and a string map of workflow variables.
 * Every template is stamped with APPLIES_TO_NAME and takes the next field slot on the
 * Configuration tab, so the form shows them in the order they are built here.
 */
package org.cyberix.workflow.v3;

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
 * Job that runs CustomFiltringGenericWorkflowJobBeanV3: runs a generic workflow over the instances chosen by the job filter or native query.
 */
@Stateless
public class CustomFiltringGenericWorkflowJobV3 extends Job {

    /**
     * Set as appliesTo on all six templates below, which ties them to instances of this job; it
     * must stay equal across them.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_CustomFiltringGenericWorkflowJobV3";

    @Inject
    private CustomFiltringGenericWorkflowJobBeanV3 customFiltringGenericWorkflowJobBeanV3;

    /**
     * TransactionAttribute NEVER makes the container reject a call made inside an active
     * transaction, so the bean is entered with none open and handles its own transactions.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        customFiltringGenericWorkflowJobBeanV3.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Lists the job under the UTILS category.
        return CyberixJobCategoryEnum.UTILS;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // A new map and new templates are built on every call, each keyed by the same code it is
        // given, so the key and the setCode value must be changed together.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        // Only the first two descriptions come from the resource bundle; the other four are fixed
        // English text.
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // Defaults are strings even for LONG fields: this one is "-1", waitingMillis is "0", and
        // the other four fields have none.
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        // The trailing field index runs from 0 to 5 in build order; a new field would take the
        // next free index to keep the form order.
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

        // These codes use the gfwfJob_ prefix, unlike the gwfJob_ prefix of
        // CustomGenericWorkflowJobV3.
        CustomFieldTemplate genericWfCF = new CustomFieldTemplate();
        genericWfCF.setCode("gfwfJob_generic_wf");
        genericWfCF.setAppliesTo(APPLIES_TO_NAME);
        genericWfCF.setActive(true);
        genericWfCF.setDescription("Generic workflow");
        genericWfCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        // The entity class is named by a plain string, so renaming or moving that class is not
        // caught at compile time.
        genericWfCF.setEntityClazz("org.cyberix.model.generic.wf.GenericWorkflow");
        genericWfCF.setValueRequired(false);
        genericWfCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("gfwfJob_generic_wf", genericWfCF);

        // The filter and the native query are both optional here, so this form lets either, both
        // or neither be set.
        CustomFieldTemplate filterCF = new CustomFieldTemplate();
        filterCF.setCode("gfwfJob_filter");
        filterCF.setAppliesTo(APPLIES_TO_NAME);
        filterCF.setActive(true);
        filterCF.setDescription("Filter");
        filterCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        filterCF.setEntityClazz("org.cyberix.model.filter.Filter");
        filterCF.setValueRequired(false);
        filterCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put("gfwfJob_filter", filterCF);

        CustomFieldTemplate nativeQueryCF = new CustomFieldTemplate();
        nativeQueryCF.setCode("gfwfJob_nativeQuery");
        nativeQueryCF.setAppliesTo(APPLIES_TO_NAME);
        nativeQueryCF.setActive(true);
        nativeQueryCF.setDescription("Native query");
        // TEXT_AREA gives a multi-line text box for the query, with no default.
        nativeQueryCF.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
        nativeQueryCF.setValueRequired(false);
        nativeQueryCF.setGuiPosition("tab:Configuration:0;field:4");
        result.put("gfwfJob_nativeQuery", nativeQueryCF);

        CustomFieldTemplate variablesCF = new CustomFieldTemplate();
        variablesCF.setCode("gfwfJob_variables");
        variablesCF.setAppliesTo(APPLIES_TO_NAME);
        variablesCF.setActive(true);
        variablesCF.setDescription("Workflow variables");
        variablesCF.setFieldType(CustomFieldTypeEnum.STRING);
        // MAP storage with STRING keys and STRING values lets each entry carry one named workflow
        // variable.
        variablesCF.setStorageType(CustomFieldStorageTypeEnum.MAP);
        variablesCF.setMapKeyType(CustomFieldMapKeyEnum.STRING);
        variablesCF.setValueRequired(false);
        variablesCF.setGuiPosition("tab:Configuration:0;field:5");
        result.put("gfwfJob_variables", variablesCF);

        return result;
    }
}

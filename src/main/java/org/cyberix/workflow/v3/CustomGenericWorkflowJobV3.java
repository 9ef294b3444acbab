/*
 * Declares a job that hands each run to CustomGenericWorkflowJobBeanV3 and describes three
 * configuration custom fields for its instances: a run count, a wait in milliseconds and the
 * GenericWorkflow entity to run. All three templates carry APPLIES_TO_NAME and take consecutive
 * field slots on the Configuration tab.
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
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs CustomGenericWorkflowJobBeanV3: runs an active generic workflow over the workflow instances of its filter.
 */
@Stateless
public class CustomGenericWorkflowJobV3 extends Job {

    /**
     * Set as appliesTo on the three templates, tying them to instances of this job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_CustomGenericWorkflowJobV3";

    @Inject
    private CustomGenericWorkflowJobBeanV3 customGenericWorkflowJobBeanV3;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        customGenericWorkflowJobBeanV3.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Lists the job under the UTILS category.
        return CyberixJobCategoryEnum.UTILS;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Rebuilt on each call; each map key repeats its template's code, so both must change
        // together.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // The default is the string "-1" although the field type is LONG; waitingMillis likewise
        // defaults to "0".
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        // Field indexes 0, 1 and 2 fix the form order; a new field would take index 3.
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

        CustomFieldTemplate genericWfCF = new CustomFieldTemplate();
        // The code here is gwfJob_generic_wf, while CustomFiltringGenericWorkflowJobV3 uses
        // gfwfJob_generic_wf for its own field.
        genericWfCF.setCode("gwfJob_generic_wf");
        genericWfCF.setAppliesTo(APPLIES_TO_NAME);
        genericWfCF.setActive(true);
        genericWfCF.setDescription("Generic workflow");
        genericWfCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        // The entity class is named by a string, so a rename of that class is not caught at
        // compile time.
        genericWfCF.setEntityClazz("org.cyberix.model.generic.wf.GenericWorkflow");
        genericWfCF.setValueRequired(false);
        genericWfCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("gwfJob_generic_wf", genericWfCF);

        return result;
    }
}

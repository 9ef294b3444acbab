/*
 * Registers the subscription report job, delegates each run to SubscriptionReportJobBean, and
 * declares the custom fields a job instance can set. The bean reads these fields back to filter
 * the report files it selects. Those fields are creation date, self-declaration flag and file
 * status. The run's result object is passed in but is not handed on to the bean.
 */
package org.cyberix.admin.job.subscriptionreport;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class SubscriptionReportJob extends Job {

    /**
     * Every template below uses this value, so the fields appear only on instances of this job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_SubscriptionReportJob";

    @Inject
    private SubscriptionReportJobBean subscriptionReportJobBean;

    @Override
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // The bean runs in its own transaction and rethrows a failure, which counts as an error of
        // the run.
        subscriptionReportJobBean.execute(jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {

        // Each map key repeats the template's own code, which is also the name the bean reads
        // through getParamOrCFValue.
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();

        // Optional date; when it is left empty, the bean adds no creation-date filter.
        CustomFieldTemplate activityReportDate = new CustomFieldTemplate();
        activityReportDate.setCode("subscriptionReportCreatedDate");
        activityReportDate.setAppliesTo(APPLIES_TO_NAME);
        activityReportDate.setActive(true);
        activityReportDate.setDescription("Created date");
        activityReportDate.setFieldType(CustomFieldTypeEnum.DATE);
        activityReportDate.setValueRequired(false);
        // The GUI positions put all three fields on the Configuration tab, in order 1, 2, 3.
        activityReportDate.setGuiPosition("tab:Configuration:0;field:1");
        result.put("subscriptionReportCreatedDate", activityReportDate);


        // The bean always adds this flag to its filter, unlike the other two fields.
        CustomFieldTemplate isSelfDeclaration = new CustomFieldTemplate();
        isSelfDeclaration.setCode("subscriptionReportSelfDeclaration");
        isSelfDeclaration.setAppliesTo(APPLIES_TO_NAME);
        isSelfDeclaration.setActive(true);
        isSelfDeclaration.setDescription("Self declaration");
        isSelfDeclaration.setFieldType(CustomFieldTypeEnum.BOOLEAN);
        isSelfDeclaration.setValueRequired(false);
        isSelfDeclaration.setGuiPosition("tab:Configuration:0;field:2");
        result.put("subscriptionReportSelfDeclaration", isSelfDeclaration);


        CustomFieldTemplate status = new CustomFieldTemplate();
        status.setCode("subscriptionReportStatus");
        status.setAppliesTo(APPLIES_TO_NAME);
        status.setActive(true);
        status.setDescription("Status");
        status.setFieldType(CustomFieldTypeEnum.LIST);
        // The default must be one of the list codes below; it is RECEIVED, so a new instance
        // filters on received files.
        status.setDefaultValue("RECEIVED");

        // Each entry maps an uppercase status code to a lowercase label. The selected value is
        // sent unchanged as the STATUS filter.
        Map<String, String> listValues = new HashMap<>();
        listValues.put("DISCARDED", "discarded");
        listValues.put("DONE", "done");
        listValues.put("PARTIAL", "partial");
        listValues.put("RECEIVED", "received");
        listValues.put("REJECTED", "rejected");
        status.setListValues(listValues);
        status.setValueRequired(false);
        status.setGuiPosition("tab:Configuration:0;field:3");
        result.put("subscriptionReportStatus", status);

        return result;
    }


}

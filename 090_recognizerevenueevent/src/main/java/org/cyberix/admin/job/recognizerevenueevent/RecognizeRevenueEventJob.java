package org.cyberix.admin.job.recognizerevenueevent;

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
 * Job that runs RecognizeRevenueEventJobBean: creates or updates the revenue recognition records from the events of a period.
 */
@Stateless
public class RecognizeRevenueEventJob extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_RecognizeRevenueEventJob";

    @Inject
    private RecognizeRevenueEventJobBean recognizeRevenueEventJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        recognizeRevenueEventJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.ACCOUNTING;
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
        cf0.setDefaultValue("1");
        cf0.setValueRequired(false);
        cf0.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", cf0);

        CustomFieldTemplate cf1 = new CustomFieldTemplate();
        cf1.setCode("CF_EVENT");
        cf1.setAppliesTo(APPLIES_TO_NAME);
        cf1.setActive(true);
        cf1.setDescription("Event");
        cf1.setFieldType(CustomFieldTypeEnum.STRING);
        cf1.setDefaultValue("newOrder");
        cf1.setValueRequired(false);
        cf1.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CF_EVENT", cf1);

        CustomFieldTemplate cf2 = new CustomFieldTemplate();
        cf2.setCode("CF_PERIOD");
        cf2.setAppliesTo(APPLIES_TO_NAME);
        cf2.setActive(true);
        cf2.setDescription("Period");
        cf2.setFieldType(CustomFieldTypeEnum.DATE);
        cf2.setValueRequired(false);
        cf2.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CF_PERIOD", cf2);

        return result;
    }
}

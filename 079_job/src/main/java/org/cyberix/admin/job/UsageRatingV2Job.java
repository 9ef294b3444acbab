package org.cyberix.admin.job;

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
 * Job that runs UsageRatingV2JobBean: rates the open EDRs; the job parameter holds the EDR types to rate, comma separated.
 */
@Stateless
public class UsageRatingV2Job extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_UsageRatingV2Job";

    @Inject
    private UsageRatingV2JobBean usageRatingV2JobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        usageRatingV2JobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.RATING;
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
        cf2.setCode("rateUntilDate");
        cf2.setAppliesTo(APPLIES_TO_NAME);
        cf2.setActive(true);
        cf2.setDescription("Rate until date");
        cf2.setFieldType(CustomFieldTypeEnum.DATE);
        cf2.setValueRequired(false);
        cf2.setGuiPosition("tab:Configuration:0;field:2");
        result.put("rateUntilDate", cf2);

        CustomFieldTemplate cf3 = new CustomFieldTemplate();
        cf3.setCode("ratingGroup");
        cf3.setAppliesTo(APPLIES_TO_NAME);
        cf3.setActive(true);
        cf3.setDescription("Rating group");
        cf3.setFieldType(CustomFieldTypeEnum.STRING);
        cf3.setValueRequired(false);
        cf3.setGuiPosition("tab:Configuration:0;field:3");
        result.put("ratingGroup", cf3);

        CustomFieldTemplate cf4 = new CustomFieldTemplate();
        cf4.setCode("codeOffre");
        cf4.setAppliesTo(APPLIES_TO_NAME);
        cf4.setActive(true);
        cf4.setDescription("Offer code");
        cf4.setFieldType(CustomFieldTypeEnum.STRING);
        cf4.setValueRequired(false);
        cf4.setGuiPosition("tab:Configuration:0;field:4");
        result.put("codeOffre", cf4);

        return result;
    }
}

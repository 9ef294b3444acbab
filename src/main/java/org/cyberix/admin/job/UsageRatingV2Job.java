/*
 * Registers the open-EDR rating job with the job framework. execute passes the framework's result
 * holder and job instance unchanged to the injected UsageRatingV2JobBean. getJobCategory reports
 * RATING. getCustomFields returns five optional templates for this job's instances: nbRuns,
 * waitingMillis, rateUntilDate, ratingGroup and codeOffre. They carry the same codes, types,
 * defaults and positions as in UsageRatingSimV2Job and differ only in the applies-to key.
 */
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

    /**
     * Every template below is attached to this literal. It is what separates these settings from
     * the identical codes defined for UsageRatingSimV2Job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_UsageRatingV2Job";

    /**
     * The injected bean receives every execute call. This class adds no logic around it.
     */
    @Inject
    private UsageRatingV2JobBean usageRatingV2JobBean;

    /**
     * With NEVER, the container raises an error if a caller already holds a transaction and
     * otherwise runs without one. Wrapping this call in a transaction would therefore make the job
     * fail rather than join that transaction.
     */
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
        // A fresh map is built on each call, keyed by the same string passed to setCode. A lookup
        // by code therefore finds the matching template.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        // The label is resolved through the inherited resourceMessages by key rather than written
        // as a literal. The same applies to waitingMillis.
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // The default "-1" is a string that the LONG field type turns into a number. The field is
        // not required, so an instance may override the default or keep it.
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        // The field index in each GUI position rises from 0 to 4 across the five templates. A new
        // field should take the next free index, or it will collide with an existing one on the
        // Configuration tab.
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

        CustomFieldTemplate rateUntilDateCF = new CustomFieldTemplate();
        rateUntilDateCF.setCode("rateUntilDate");
        rateUntilDateCF.setAppliesTo(APPLIES_TO_NAME);
        rateUntilDateCF.setActive(true);
        // Plain English text, unlike the looked-up labels above. rateUntilDate is a DATE field
        // with no default value.
        rateUntilDateCF.setDescription("Rate until date");
        rateUntilDateCF.setFieldType(CustomFieldTypeEnum.DATE);
        rateUntilDateCF.setValueRequired(false);
        rateUntilDateCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("rateUntilDate", rateUntilDateCF);

        CustomFieldTemplate ratingGroupCF = new CustomFieldTemplate();
        ratingGroupCF.setCode("ratingGroup");
        ratingGroupCF.setAppliesTo(APPLIES_TO_NAME);
        ratingGroupCF.setActive(true);
        ratingGroupCF.setDescription("Rating group");
        ratingGroupCF.setFieldType(CustomFieldTypeEnum.STRING);
        ratingGroupCF.setValueRequired(false);
        ratingGroupCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put("ratingGroup", ratingGroupCF);

        // codeOffre is an optional STRING with no default, placed last at field index 4.
        CustomFieldTemplate codeOffreCF = new CustomFieldTemplate();
        codeOffreCF.setCode("codeOffre");
        codeOffreCF.setAppliesTo(APPLIES_TO_NAME);
        codeOffreCF.setActive(true);
        codeOffreCF.setDescription("Offer code");
        codeOffreCF.setFieldType(CustomFieldTypeEnum.STRING);
        codeOffreCF.setValueRequired(false);
        codeOffreCF.setGuiPosition("tab:Configuration:0;field:4");
        result.put("codeOffre", codeOffreCF);

        return result;
    }
}

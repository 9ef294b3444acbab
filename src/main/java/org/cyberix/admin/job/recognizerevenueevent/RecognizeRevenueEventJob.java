/*
 * Registers the event-driven revenue recognition job with the job framework. execute forwards the
 * result holder and job instance to the injected RecognizeRevenueEventJobBean. getJobCategory
 * places the job under ACCOUNTING, the same category as RecognizeRevenueJob. getCustomFields
 * describes three optional settings for instances of this job: nbRuns, CF_EVENT and CF_PERIOD.
 */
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

    /**
     * Applies-to key shared by the three templates, so all three settings attach to this job's
     * instances.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_RecognizeRevenueEventJob";

    @Inject
    private RecognizeRevenueEventJobBean recognizeRevenueEventJobBean;

    /**
     * NEVER keeps this method outside any transaction, and the container throws if a caller
     * already has one open.
     */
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
        // A new map is built on each call, keyed by the template codes. The two CF_ keys differ in
        // style from nbRuns, so lookups must use them exactly as written.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // The default "1" is stored as a string and parsed as a LONG.
        nbRunsCF.setDefaultValue("1");
        nbRunsCF.setValueRequired(false);
        nbRunsCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRunsCF);

        CustomFieldTemplate eventCF = new CustomFieldTemplate();
        eventCF.setCode("CF_EVENT");
        eventCF.setAppliesTo(APPLIES_TO_NAME);
        eventCF.setActive(true);
        eventCF.setDescription("Event");
        eventCF.setFieldType(CustomFieldTypeEnum.STRING);
        // CF_EVENT defaults to the string "newOrder". An instance that does not set the field gets
        // this value.
        eventCF.setDefaultValue("newOrder");
        eventCF.setValueRequired(false);
        eventCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CF_EVENT", eventCF);

        // CF_PERIOD is an optional DATE with no default, shown as the third field (index 2) on the
        // Configuration tab.
        CustomFieldTemplate periodCF = new CustomFieldTemplate();
        periodCF.setCode("CF_PERIOD");
        periodCF.setAppliesTo(APPLIES_TO_NAME);
        periodCF.setActive(true);
        periodCF.setDescription("Period");
        periodCF.setFieldType(CustomFieldTypeEnum.DATE);
        periodCF.setValueRequired(false);
        periodCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CF_PERIOD", periodCF);

        return result;
    }
}

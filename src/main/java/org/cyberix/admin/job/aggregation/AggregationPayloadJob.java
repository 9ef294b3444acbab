/*
 * Declares a stateless mediation job that hands its whole run to AggregationPayloadJobBean and
 * publishes the two custom fields that the bean reads back. The job keeps no state of its own. The
 * NEVER transaction setting on execute keeps the run outside any container transaction.
 */
package org.cyberix.admin.job.aggregation;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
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
public class AggregationPayloadJob extends Job {

    /**
     * Tags both custom field templates so they apply to instances of this job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_AggregationPayloadJob";

    @Inject
    private AggregationPayloadJobBean aggregationPayloadJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        aggregationPayloadJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Each key equals its template's code, which is the name the bean passes to
        // getParamOrCFValue.
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();

        CustomFieldTemplate nbRuns = new CustomFieldTemplate();
        nbRuns.setCode("nbRuns");
        nbRuns.setAppliesTo(APPLIES_TO_NAME);
        nbRuns.setActive(true);
        nbRuns.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRuns.setFieldType(CustomFieldTypeEnum.LONG);
        nbRuns.setValueRequired(false);
        // When no value is set the bean falls back to 1, and it treats -1 as one run per available
        // processor.
        nbRuns.setDefaultValue("1");
        nbRuns.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRuns);

        CustomFieldTemplate sellers = new CustomFieldTemplate();
        // Seller codes are separated by semicolons, for example S1;S2.
        sellers.setCode("CF_SELLER_LIST");
        sellers.setAppliesTo(APPLIES_TO_NAME);
        sellers.setActive(true);
        sellers.setDescription("Sellers to aggregate");
        sellers.setFieldType(CustomFieldTypeEnum.STRING);
        sellers.setValueRequired(false);
        sellers.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CF_SELLER_LIST", sellers);

        return result;
    }
}

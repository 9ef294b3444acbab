/*
 * Registers the financial report job. It runs under the accounting category and hands execution to
 * FinancialReportJobBean. It also declares the three custom fields the bean reads as parameters:
 * nbRuns, CF_PERIOD and CF_OFFERS.
 */
package org.cyberix.admin.job.financialReport;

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
public class FinancialReportJob extends Job {

    /**
     * Every template below applies to job instances of this type through this name.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_FinancialReportJob";

    @Inject
    private FinancialReportJobBean financialReportJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // All the work happens in the bean; this class only supplies the category and the
        // configuration fields.
        financialReportJobBean.execute(result,jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.ACCOUNTING;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Each key matches its template's code, which is the name the bean passes to
        // getParamOrCFValue.
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();

        // Custom Parameters of a job
        CustomFieldTemplate nbRuns = new CustomFieldTemplate();
        nbRuns.setCode("nbRuns");
        nbRuns.setAppliesTo(APPLIES_TO_NAME);
        nbRuns.setActive(true);
        nbRuns.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRuns.setFieldType(CustomFieldTypeEnum.LONG);
        nbRuns.setValueRequired(false);
        // The default of 1 matches the bean's own fallback; the bean turns -1 into the processor
        // count.
        nbRuns.setDefaultValue("1");
        // Positions 0 to 2 place the three fields in order on the Configuration tab.
        nbRuns.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRuns);

        CustomFieldTemplate period = new CustomFieldTemplate();
        period.setCode("CF_PERIOD");
        period.setAppliesTo(APPLIES_TO_NAME);
        period.setActive(true);
        period.setDescription("Period (YYY-MM-DD)");
        period.setFieldType(CustomFieldTypeEnum.DATE);
        // Left optional because the bean falls back to the current date when no period is set.
        period.setValueRequired(false);
        period.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CF_PERIOD", period);

        CustomFieldTemplate offers = new CustomFieldTemplate();
        offers.setCode("CF_OFFERS");
        offers.setAppliesTo(APPLIES_TO_NAME);
        offers.setActive(true);
        offers.setDescription("offers to process");
        offers.setFieldType(CustomFieldTypeEnum.STRING);
        // Required here, although the bean itself falls back to "002" when no value reaches it.
        offers.setValueRequired(true);
        offers.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CF_OFFERS", offers);

        return result;
    }

}

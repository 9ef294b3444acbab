/*
 * Registers the job that resets service quantities to zero. Execution is delegated to
 * ResetServiceQuantityJobBean, the job is filed under the invoicing category, and it declares one
 * optional date custom field, CF_date, which the bean reads to choose the subscriptions.
 */
package org.cyberix.admin.job.resetservicequantityjob;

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
public class ResetServiceQuantityJob extends Job {

	@Inject
	private ResetServiceQuantityJobBean resetServiceQuantityJobBean;

	private static final String APPLIES_TO_NAME = "JobInstance_ResetServiceQuantityJob";
	
	private static final String CF_DATE = "CF_date";

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
		// Runs with no transaction of its own; the bean's per-item processing handles persistence.
		resetServiceQuantityJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.INVOICING;
    }

	@Override
    public Map<String, CustomFieldTemplate> getCustomFields() {

        Map<String, CustomFieldTemplate> result = new HashMap<>();

        // CF_date
        CustomFieldTemplate CF_date = new CustomFieldTemplate();
        CF_date.setCode(CF_DATE);
        CF_date.setAppliesTo(APPLIES_TO_NAME);
        CF_date.setActive(true);
        CF_date.setDescription(resourceMessages.getString("jobExecution.CF_date"));
        CF_date.setFieldType(CustomFieldTypeEnum.DATE);
        // Optional, because the bean falls back to the current date when no value is set.
        CF_date.setValueRequired(false);
        // Places the field first on the Configuration tab of the job instance form.
        CF_date.setGuiPosition("tab:Configuration:0;field:0");
        result.put(CF_DATE, CF_date);

        return result;
    }

}

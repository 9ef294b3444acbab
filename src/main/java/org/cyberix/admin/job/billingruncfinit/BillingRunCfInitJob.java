/*
 * Registers the billing-run custom field initialisation as a job in the INVOICING category.
 * execute forwards directly to BillingRunCfInitJobBean, and the job declares no configurable
 * custom fields.
 */
package org.cyberix.admin.job.billingruncfinit;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class BillingRunCfInitJob extends Job {

    @Inject
    private BillingRunCfInitJobBean billingRunCfInitJobBean;

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {

        // This method runs outside any transaction; the bean's REQUIRES_NEW attribute opens the
        // transaction that covers the updates.
        billingRunCfInitJobBean.execute(jobExecutionResult, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.INVOICING;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Returns a new empty map on each call, because this job has nothing to configure.
        return new HashMap<>();
    }
}

/*
 * Declares an invoicing-category job with no custom fields, whose run is passed straight to
 * BillingRunCfUpdateJobBean.
 */
package org.cyberix.admin.job.updatecfbillingrunjob;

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
public class BillingRunCfUpdateJob  extends Job {

    @Inject
    private BillingRunCfUpdateJobBean billingRunCfUpdateJobBean;

    /**
     * NEVER keeps this method outside any transaction, so the bean's REQUIRES_NEW execute does the
     * work in a transaction of its own.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        billingRunCfUpdateJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory(){
        return CyberixJobCategoryEnum.INVOICING;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Returns a new empty map on each call, so the job offers no configurable fields.
        return new HashMap<>();
    }
}

/*
 * Registers the reset-service-quantity batch job in the invoicing category, declaring no custom
 * fields, and hands each run to ResetServiceQuantityJobBean.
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
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class ResetServiceQuantityJob extends Job {

	@Inject
	private ResetServiceQuantityJobBean resetServiceQuantityJobBean;

	/**
	 * Runs outside any transaction; the bean fills the given result, which is then returned
	 * unchanged.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance)
			throws BusinessException {
		resetServiceQuantityJobBean.execute(result, jobInstance);
		return result;
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.INVOICING;
	}

	@Override
	public Map<String, CustomFieldTemplate> getCustomFields() {
		// A new empty map on each call, so the job declares no configurable parameters.
		return new HashMap<String, CustomFieldTemplate>();
	}

}

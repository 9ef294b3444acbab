/*
 * Gives every billing run returned by findByCfValuesEmpty a SEND_STATUS custom field set to
 * TO_SEND, saves it, and counts one success per run.
 */
package org.cyberix.admin.job.billingruncfinit;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.billing.impl.BillingRunService;

@Stateless
public class BillingRunCfInitJobBean extends BaseJobBean{


	@Inject
	private BillingRunServiceIngenico billingRunServiceIngenico;
	@Inject
	private BillingRunService billingRunService;
	
	/**
	 * All billing runs are updated inside one new transaction, so a runtime exception from any
	 * update makes the container roll back the whole batch.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		List<BillingRun> billingRuns = billingRunServiceIngenico.findByCfValuesEmpty();

		// An empty list updates nothing and leaves the success counter unchanged.
		billingRuns.forEach(br -> {
			customFieldInstanceService.setCFValue(br, "SEND_STATUS", "TO_SEND");
			billingRunService.update(br);
			jobExecutionResult.addNbItemsCorrectlyProcessed(1L);
		});
	}
}

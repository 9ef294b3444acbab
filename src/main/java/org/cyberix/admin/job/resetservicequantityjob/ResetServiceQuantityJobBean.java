/*
 * Sets the quantity of the PR_SLM_SERVER service instance to zero on each subscription that
 * findSLMSubscription returns for a date. The init step reads CF_date, defaulting to the current
 * date, and wraps the matching subscription ids in a SynchronizedIterator. The base class then
 * calls updateServiceQuantity once per id.
 */
package org.cyberix.admin.job.resetservicequantityjob;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

@Stateless
public class ResetServiceQuantityJobBean extends IteratorBasedJobBean<Long> {

	@Inject
	private SubscriptionServiceIngenico subscriptionServiceIngenico;

	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private ServiceInstanceService serviceInstanceService;

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::updateServiceQuantity, null, null);
	}

	private void updateServiceQuantity(Long subscriptionId, JobExecutionResultImpl jobExecutionResult) {
		// The id comes from the init step's iterator, so the subscription is expected to exist.
		Subscription subscription = this.subscriptionService.findById(subscriptionId);
		
		// Only the first service instance with this code is reset; any other instance sharing the
		// code keeps its quantity.
		Optional<ServiceInstance> opt = subscription.getServiceInstances().stream()
			.filter(si -> "PR_SLM_SERVER".equals(si.getCode()))
			.findFirst();
		if (opt.isPresent()) {
			ServiceInstance serviceInstance = opt.get();
			// Zero is written as a BigDecimal with scale 0, and update persists the change.
			serviceInstance.setQuantity(BigDecimal.valueOf(0));
			this.serviceInstanceService.update(serviceInstance);
		} else {
			// A subscription without the SLM service makes this item fail with the subscription's
			// code in the message; the rest of the items are still processed separately.
			throw new BusinessApiException("no SLM service instance for subscription : " + subscription.getCode());
		}
	}

	private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		// Reads the job parameter or custom field "CF_date" and falls back to the moment the job
		// is initialised.
		Date date = (Date) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_date", new Date());

		return Optional.of(new SynchronizedIterator<>(this.subscriptionServiceIngenico.findSLMSubscription(date)));
	}
	
}

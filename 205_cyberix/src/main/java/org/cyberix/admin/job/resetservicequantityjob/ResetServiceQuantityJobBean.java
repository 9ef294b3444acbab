/*
 * Zeroes the quantity of the PR_SLM_SERVER service instance on each subscription returned by
 * findSLMSubscription. The id list is wrapped in a SynchronizedIterator and handed to the parent
 * iterator-based job, which calls updateServiceQuantity once per subscription id.
 */
package org.cyberix.admin.job.resetservicequantityjob;

import java.math.BigDecimal;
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

	/**
	 * Runs outside any transaction and passes the id source and the per-id update to the parent
	 * job.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	 public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
    	super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::updateServiceQuantity, null, null);
    }

    /**
     * Only the first service instance coded PR_SLM_SERVER is reset; a subscription without one
     * raises a BusinessApiException instead of being skipped.
     */
    private void updateServiceQuantity(Long subscriptionId, JobExecutionResultImpl jobExecutionResult) {
    	Subscription subscription = subscriptionService.findById(subscriptionId);
    	Optional<ServiceInstance> opt = subscription.getServiceInstances().stream().filter(si -> "PR_SLM_SERVER".equals(si.getCode())).findFirst();
    	if(opt.isPresent()) {
    		ServiceInstance serviceInstance = opt.get();
    		serviceInstance.setQuantity(BigDecimal.valueOf(0L));
    		// Persists the change through the service instance service; the subscription itself is
    		// not updated here.
    		serviceInstanceService.update(serviceInstance);
    	} else {
    		throw new BusinessApiException("no SLM service instance for subscription : " + subscription.getCode());
    	}
    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        return Optional.of(new SynchronizedIterator<Long>(subscriptionServiceIngenico.findSLMSubscription()));
    }
}

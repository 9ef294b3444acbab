/*
 * Sets the quantity of selected service instances back to zero. The job reads a CF_date value and
 * asks SubscriptionServiceIngenico.findSLMService for service instance ids matching that date. It
 * then hands those ids, together with updateServiceQuantity as the per-id callback, to the
 * inherited iterator-based execute.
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
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

@Stateless
public class ResetServiceQuantityJobBean extends IteratorBasedJobBean<Long> {

    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;
    @Inject
    private ServiceInstanceService serviceInstanceService;

    /**
     * NEVER means the container rejects a call made inside an existing transaction. The work for
     * each id is left to the callbacks passed on below.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess,
                this::updateServiceQuantity, null, null, null);
    }

    /**
     * Resets the quantity of the given service instance to zero.
     * @param serviceId to update
     * @param jobExecutionResult  jobExecutionResult
     */
    private void updateServiceQuantity(Long serviceId, JobExecutionResultImpl jobExecutionResult) {
        // Each call loads, zeroes and saves a single id taken from the iterator built in
        // initJobAndGetDataToProcess. The job result argument is not used here.
        ServiceInstance serviceInstance = serviceInstanceService.findById(serviceId);
        serviceInstance.setQuantity(BigDecimal.ZERO);
        serviceInstanceService.update(serviceInstance);
    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // The current date is the default handed to getParamOrCFValue. Whatever comes back is cast
        // to Date, so it must be one. The id list is wrapped in a SynchronizedIterator before the
        // base job reads from it.
        Date date = (Date) getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_date", new Date());
        return Optional.of(new SynchronizedIterator<>(subscriptionServiceIngenico.findSLMService(date)));
    }
}

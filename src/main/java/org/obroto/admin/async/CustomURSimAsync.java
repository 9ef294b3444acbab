package org.obroto.admin.async;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;

/**
 * Rates the simulated EDRs of the subscriptions given to one worker, subscription after
 * subscription, so no two workers ever rate EDRs of the same subscription.
 */
@Stateless
public class CustomURSimAsync {

	@Inject
	private CustomUsageRatingSimAsync customUsageRatingSimAsync;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Map.Entry<Long, List<Long>>> subscriptionGroups, JobExecutionResultImpl result, CyberixUser lastCurrentUser, CustomURSimCounters counters) {
		// Runs on a container thread that lacks the caller's identity, so restore it before any
		// service call.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		for (Map.Entry<Long, List<Long>> subscriptionGroup : subscriptionGroups) {
			// Checked between subscriptions, so a subscription is never left half rated by a stop.
			if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			// EDRs of one subscription are rated in event order, as the job fetched them.
			for (Long simulatedEdrId : subscriptionGroup.getValue()) {
				// Called through the injected bean, so the NOT_SUPPORTED attribute applies. A
				// failing EDR is caught inside and does not stop the group.
				customUsageRatingSimAsync.rateSimulatedEdr(simulatedEdrId, result, counters);
			}
		}
		return new AsyncResult<>("OK");
	}

}

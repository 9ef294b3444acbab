package org.obroto.admin.async;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;

/**
 * Rates simulated EDRs for the billing simulation, one at a time (UnitUsageRatingSimJobBean): a
 * failing EDR is rejected and counted as an error, the others are still rated.
 */
@Stateless
public class CustomUsageRatingSimAsync {

	@Inject
	private UnitUsageRatingSimJobBean unitUsageRatingSimJobBean;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Long> simulatedEdrIds, JobExecutionResultImpl result, CyberixUser lastCurrentUser) {
		// Runs on a container thread that lacks the caller's identity, so restore it before any
		// service call.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		// These counters belong to this call only. CustomURSimAsync passes its own shared counters
		// to rateSimulatedEdr instead.
		CustomURSimCounters counters = new CustomURSimCounters();
		int i = 0;
		for (Long simulatedEdrId : simulatedEdrIds) {
			i++;
			if (i % JobExecutionService.CHECK_IS_JOB_RUNNING_EVERY_NR_FAST == 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			// A call on this, not through the container, so the NOT_SUPPORTED attribute is not
			// applied. This method already runs without a transaction.
			rateSimulatedEdr(simulatedEdrId, result, counters);
		}
		return new AsyncResult<>("OK");
	}

	/**
	 * Rates one simulated EDR and records the outcome on the job result and the counters. A failure
	 * rejects that EDR only. It opens no transaction itself: the rating and the rejection each run in
	 * their own.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void rateSimulatedEdr(Long simulatedEdrId, JobExecutionResultImpl result, CustomURSimCounters counters) {
		try {
			int nbWalletOperations = unitUsageRatingSimJobBean.rate(simulatedEdrId);
			// Counted only after rate has returned and its REQUIRES_NEW transaction has ended.
			counters.ratedEdrCount.incrementAndGet();
			counters.walletOperationCount.addAndGet(nbWalletOperations);
			result.registerSucces();
		} catch (Exception e) {
			// The same truncated reason goes to the job result and onto the EDR.
			String rejectReason = StringUtils.truncate(e.getMessage(), 255, true);
			// Counted as rejected even when storing the rejection below fails.
			counters.rejectedEdrCount.incrementAndGet();
			result.registerError("Simulated EDR : " + simulatedEdrId + " RejectReason : " + rejectReason);
			try {
				// Runs in its own transaction, apart from the failed rating.
				unitUsageRatingSimJobBean.reject(simulatedEdrId, rejectReason);
			} catch (Exception rejectFailure) {
				// The EDR stays OPEN and is picked up again by the next run.
			}
		}
	}

}

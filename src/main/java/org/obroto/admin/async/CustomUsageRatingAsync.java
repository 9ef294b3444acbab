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
import org.cyberix.service.billing.impl.UsageRatingService;
import org.cyberix.service.job.JobExecutionService;

/**
 * Rates one work set of open EDRs, one EDR at a time: a failing EDR is counted as an error and the
 * others are still rated.
 */
@Stateless
public class CustomUsageRatingAsync {

	@Inject
	private UsageRatingService usageRatingService;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Long> edrIds, JobExecutionResultImpl result, CyberixUser lastCurrentUser) {
		// Runs on a container thread that lacks the caller's identity, so restore it before any
		// service call.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		// i starts at 1, so the first check comes before EDR number
		// CHECK_IS_JOB_RUNNING_EVERY_NR_FAST, not before the first one.
		int i = 0;
		for (Long edrId : edrIds) {
			i++;
			// Once the job stops on this node the remaining EDRs stay OPEN for the next run.
			if (i % JobExecutionService.CHECK_IS_JOB_RUNNING_EVERY_NR_FAST == 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			try {
				usageRatingService.ratePostpaidUsage(edrId);
				result.registerSucces();
			} catch (Exception e) {
				// Records the error with the EDR id, and the loop moves on to the next EDR.
				result.registerError("EDR : " + edrId + " RejectReason : " + StringUtils.truncate(e.getMessage(), 255, true));
			}
		}
		// Always "OK"; successes and errors are counted only on result.
		return new AsyncResult<>("OK");
	}

}

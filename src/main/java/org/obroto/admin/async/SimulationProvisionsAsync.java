package org.obroto.admin.async;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.billing.impl.SimulatedProvisionCreationService;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;

/**
 * Turns one work set of simulated wallet operations into simulated provisions, by lots of 100: each
 * lot is created and its source operations deleted in its own transaction.
 */
@Stateless
public class SimulationProvisionsAsync {

	/** Number of operations handed to one call of the creation service. */
	private static final int LOT_SIZE = 100;

	@Inject
	private SimulatedProvisionCreationService simulatedProvisionCreationService;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Long> operationIds, JobExecutionResultImpl result, CyberixUser lastCurrentUser, SimulationProvisionsCounters counters, Set<Long> failedOperationIds)
			throws BusinessException {
		// Runs on a container thread that lacks the caller's identity, so restore it before any
		// service call.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		// 250 ids give the lots 0..99, 100..199 and 200..249.
		for (int from = 0; from < operationIds.size(); from += LOT_SIZE) {
			// Stops between lots once the job is no longer running on this node; the remaining ids
			// are left for the next run.
			if (from > 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			// A view over operationIds, not a copy, so operationIds must not change size while
			// lots run.
			List<Long> lot = operationIds.subList(from, Math.min(from + LOT_SIZE, operationIds.size()));
			// A failing lot is rolled back as a whole: its ids are recorded so the job does not fetch
			// them again in this run, and the next lot carries on.
			try {
				simulatedProvisionCreationService.createProvisionAndDeleteSource(lot, counters);
				// Counts the whole lot as processed, not the number of provisions created.
				result.addNbItemsCorrectlyProcessed(lot.size());
			} catch (Exception e) {
				String rejectReason = StringUtils.truncate(e.getMessage(), 255, true);
				// A lot is never empty, since from < size. The message shows its first and last
				// id, e.g. "Simulated WO 101..200".
				result.registerError("Simulated WO " + lot.get(0) + ".." + lot.get(lot.size() - 1) + " RejectReason : " + rejectReason);
				failedOperationIds.addAll(lot);
			}
		}
		return new AsyncResult<>("OK");
	}

}

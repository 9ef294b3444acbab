/*
 * Runs simulated front creation over a list of operation ids on a container-managed asynchronous
 * call outside any transaction. It records each success or error in the shared job result and adds
 * failed ids to the caller's set, while counters go through to processOt. The job is checked for
 * cancellation only once every CHECK_IS_JOB_RUNNING_EVERY_NR_FAST items.
 */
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
import org.cyberix.billing.impl.SimulatedFrontCreationService;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;

@Stateless
public class SimulationFrontAsync {
	
	@Inject
	private SimulatedFrontCreationService simulatedFrontCreationService;
	
	@Inject
	private JobExecutionService jobExecutionService;
	
	@Inject
	private CurrentUserProvider currentUserProvider;
	
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Long> processingOperationIds, JobExecutionResultImpl result, CyberixUser lastCurrentUser, SimulationFrontCounters counters, Set<Long> failedOtIds)
			throws BusinessException {
		// Restores the caller's captured user on this asynchronous call before any operation is
		// processed.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		int i = 0;
		 for (Long processingOperationId : processingOperationIds) {
			 i++;
			 // Because i starts at 1, the check runs at items N, 2N and so on. When the job is no
			 // longer running here, the item at that position and all later ones are skipped.
			 if(i % (JobExecutionService.CHECK_IS_JOB_RUNNING_EVERY_NR_FAST) == 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				 break;
			 }
            try {
            	simulatedFrontCreationService.processOt(processingOperationId, lastCurrentUser, counters);
            	result.registerSucces();
            } catch (Exception e) {
            	String rejectReason = StringUtils.truncate(e.getMessage(), 255, true);
                result.registerError("OT : " + processingOperationId + " RejectReason : " + rejectReason);
                failedOtIds.add(processingOperationId);
            }
		}      
        // The returned value is a fixed marker; the outcomes are read from result, counters and
        // failedOtIds.
        return new AsyncResult<>("OK");
    }

}

/*
 * Processes one work set of entities on a container-managed thread and returns a Future.
 * GenericFileExportJobBean launches one such call per batch and then waits on all of them.
 */
package org.cyberix.custom.job;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.IEntity;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

@Stateless
public class GenericFileExportJobAsync {

	@Inject
	private Logger log;
	
	@Inject
	private JobExecutionService jobExecutionService;
	
	@Inject
	private CurrentUserProvider currentUserProvider;
	
	@Inject
	private UnitGenericFileExportJobBean unitGenericFileExportJobBean; 
	
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<? extends IEntity> filteredEntities, JobExecutionResultImpl result,
			ScriptInterface scriptInterface, String recordVariableName, CyberixUser lastCurrentUser,
			Map<String, Object> context) {
		
		// An asynchronous call does not inherit the caller's security identity, so the user
		// captured before launch is restored first.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		for (Object filteredEntity : filteredEntities) {
			// Checked before each entity, so stopping the job ends the batch early, keeping the
			// entities already done.
			if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {
				break;
			}
			try {
				unitGenericFileExportJobBean.execute(result, filteredEntity, scriptInterface, recordVariableName, context);
			} catch (Exception e) {
				log.info(e.getMessage(), e);
			}
		}
		
		return new AsyncResult<String>("OK");
	}

}

/*
 * Runs executeWorkflow for each entity and workflow instance pair on an asynchronous container
 * thread, with no transaction of its own, after restoring the caller's user. Every
 * CHECK_IS_JOB_RUNNING_EVERY_NR entries it checks that the job still runs on this node and stops
 * if not. A failure on one entry is logged and the loop moves on to the next.
 */
package org.cyberix.workflow;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

@Stateless
public class CustomGenericWorkflowAsync {

	@Inject
	private Logger log;

	@Inject
	CustomGenericWorkflowService	customGenericWorkflowService;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
    private CurrentUserProvider currentUserProvider;


	/**
	 * Executes the generic workflow asynchronously for each workflow instance, stopping when the job is no longer running.
	 * 
	 * @param wfInstances
	 * @param genericWorkflow
	 * @param result
	 * @param lastCurrentUser
	 * @return "OK" once all instances are processed
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(Map<Long, List<Object>> wfInstances, GenericWorkflow genericWorkflow, JobExecutionResultImpl result, CyberixUser lastCurrentUser) {

	    // Restores the given user on this asynchronous thread before any workflow work.
	    currentUserProvider.reestablishAuthentication(lastCurrentUser);

		int i = 0;
		for (List<Object> value : wfInstances.values()) {
			try {

				i++;
				// The counter is incremented first, so the first check happens after the Nth
				// entry, not the first.
				if (i % JobExecutionService.CHECK_IS_JOB_RUNNING_EVERY_NR == 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
					break;
				}
				
				// Each map value must hold the entity at index 0 and the instance at index 1. Any
				// other shape throws and is logged.
				BusinessEntity be = (BusinessEntity) value.get(0);
				WorkflowInstance workflowInstance = (WorkflowInstance) value.get(1);
				
				customGenericWorkflowService.executeWorkflow(be, workflowInstance, genericWorkflow, result);

			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		// "OK" is returned even when the loop stopped early or entries failed.
		return new AsyncResult<String>("OK");
	}
}

/*
 * Runs one lot of workflow instances through CustomUnitGenericWorkflowJobBeanV3 on a container
 * thread, under the user the caller passes in.
 */
package org.cyberix.workflow.v3;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

/**
 * Runs the generic workflow on one lot of workflow instances on its own thread, each instance in
 * its own transaction.
 */
@Stateless
public class CustomGenericWorkflowAsyncV3 {

    @Inject
    private Logger log;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    private CurrentUserProvider currentUserProvider;

    @Inject
    private CustomUnitGenericWorkflowJobBeanV3 customUnitGenericWorkflowJobBeanV3;

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public Future<String> launchAndForget(List<WorkflowInstance> wfInstances, GenericWorkflow genericWorkflow, JobExecutionResultImpl result,
            CyberixUser lastCurrentUser) {

        // The caller's user is restored on this thread before any instance is handled, as the
        // units run here and not on the caller's thread.
        currentUserProvider.reestablishAuthentication(lastCurrentUser);
        for (WorkflowInstance workflowInstance : wfInstances) {
            // Checked before every instance; once the job stops running on this node the loop ends
            // and the rest of the lot is left untouched.
            if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {
                break;
            }
            try {
                customUnitGenericWorkflowJobBeanV3.execute(result, workflowInstance, genericWorkflow);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        // The future always holds "OK", whether the loop finished, stopped early or hit errors.
        return new AsyncResult<String>("OK");
    }
}

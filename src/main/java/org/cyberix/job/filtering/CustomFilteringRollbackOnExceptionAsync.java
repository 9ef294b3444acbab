/*
 * Processes one sublist of filtered elements on a container thread, with no transaction of its
 * own. Each element goes to CustomUnitTransactionalFilteringJobBean, which opens a new transaction
 * per element, so a script failure rolls back only that element. The caller passes the user
 * captured on its own thread, which is restored first. It also passes the shared result, which
 * every unit call updates with errors, warnings and successes.
 */
package org.cyberix.job.filtering;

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
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Traite une sous-liste des éléments filtrés dans son propre thread ; un élément dont le script
 * lève une exception est annulé seul.
 */
@Stateless
public class CustomFilteringRollbackOnExceptionAsync {

	@Inject
	private Logger log;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Inject
	private CustomUnitTransactionalFilteringJobBean customUnitTransactionalFilteringJobBean;

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<?> filtredEntities, JobExecutionResultImpl result,
			ScriptInterface scriptInterface, String recordVariableName, CyberixUser lastCurrentUser,
			Map<String, Object> context) {

		// Restores the launching user on this thread before any script runs, so scripts see the
		// same current user as the job that split the list.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		for (Object filtredEntity : filtredEntities) {
			// Checked before each element, so a stop takes effect between elements: the element in
			// progress finishes and the rest of the sublist is skipped.
			if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {
				break;
			}
			try {
				customUnitTransactionalFilteringJobBean.execute(result, filtredEntity, scriptInterface, recordVariableName, context);
			} catch (Exception e) {
				// The unit bean has already registered the error and its transaction is rolled
				// back; logging and continuing lets the remaining elements run.
				log.info(e.getMessage(), e);
			}
		}

		// Always "OK", whatever the errors; the future only tells the caller that this sublist is
		// finished.
		return new AsyncResult<String>("OK");
	}

}

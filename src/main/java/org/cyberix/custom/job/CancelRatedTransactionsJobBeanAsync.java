/*
 * Runs the script for a single ot value on its own thread and in a new transaction, after
 * restoring the caller's authentication. Errors are caught, logged and counted on the shared job
 * result, so the returned Future always holds OK and never carries a failure.
 */
package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.script.ScriptInstanceService;
import org.slf4j.Logger;

@Stateless
public class CancelRatedTransactionsJobBeanAsync {

	private static final String OK = "OK";

	@Inject
	private Logger log;

	@Inject
	private CurrentUserProvider currentUserProvider;

	@Inject
	private ScriptInstanceService scriptInstanceService;

	@JpaAmpNewTx
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Future<String> launchAndForget(String ot, JobExecutionResultImpl result, CyberixUser lastCurrentUser) {

		// Reestablish authentication after async call
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		try {
			Map<String, Object> context = new HashMap<>();
			// The script receives the value under the key "ot" in its context map.
			context.put("ot", ot);
			scriptInstanceService.execute("com.obroto.factu.script.CancelRatedTransactionsV2Script", context);
			// Success is counted once per value, on a result object that every concurrent call
			// updates.
			result.registerSucces();
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			result.registerError("OT : " + ot + " KO, Cause : " + e.getLocalizedMessage());
		}
		return new AsyncResult<String>(OK);

	}
}

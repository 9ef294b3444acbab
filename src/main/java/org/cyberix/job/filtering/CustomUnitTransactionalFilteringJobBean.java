package org.cyberix.job.filtering;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInterface;
import org.cyberix.util.ApplicationProvider;

/**
 * Exécute le ou les scripts sur un élément dans sa propre transaction. Si un script lève une
 * exception, l'erreur est comptée et la transaction de cet élément est annulée, sans défaire les
 * autres éléments.
 */
@Stateless
public class CustomUnitTransactionalFilteringJobBean {
	/**
	 * The current user and appProvider are put into every script context under the Script
	 * constants.
	 */
	@Inject
	@CurrentUser
	protected CyberixUser currentUser;

	@Inject
	@ApplicationProvider
	protected Provider appProvider;

	/**
	 * Exécute le script sur l'objet ; une exception annule la transaction de cet objet.
	 */
	@JpaAmpNewTx
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(JobExecutionResultImpl result, Object obj, ScriptInterface scriptInterface, String recordVariableName, Map<String, Object> initialContext) {
		// This is a plain Java call, so only this method's REQUIRES_NEW transaction applies; the
		// second method's annotations are not applied again.
		execute(result, obj, scriptInterface, null, recordVariableName, initialContext);
	}

	/**
	 * Exécute le script puis le second script sur l'objet, dans la même transaction ; une exception
	 * de l'un ou l'autre annule la transaction de cet objet.
	 */
	@JpaAmpNewTx
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(JobExecutionResultImpl result, Object obj, ScriptInterface scriptInterface, ScriptInterface secondScriptInterface,
			String recordVariableName, Map<String, Object> initialContext) {
		// The copy keeps per-entity keys out of the shared map used by other threads. The entity
		// replaces any variable that has the same name.
		Map<String, Object> context = new HashMap<String, Object>(initialContext);
		context.put(recordVariableName, obj);
		context.put(Script.CONTEXT_CURRENT_USER, currentUser);
		context.put(Script.CONTEXT_APP_PROVIDER, appProvider);
		try {
			scriptInterface.execute(context);
			if (secondScriptInterface != null) {
				secondScriptInterface.execute(context);
			}
		} catch (Exception ex) {
			// The error is counted here because a throw skips registerSucces below.
			result.registerError(ex.getMessage());
			throw new BusinessException(ex.getMessage(), ex);
		}
		// Text that a script leaves under JOB_RESULT_REPORT becomes a warning, and the entity
		// still counts as a success.
		String unitReport = (String) context.getOrDefault(Script.JOB_RESULT_REPORT, "");
		if (StringUtils.isNotBlank(unitReport)) {
			result.registerWarning(unitReport);
		}
		result.registerSucces();
	}
}

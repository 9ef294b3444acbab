package org.cyberix.job.filtering;

import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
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
 * Bloc métier personnalisable pour traiter les éléments d'une source avec un algorithme développé par un script.
 */
@Stateless
public class CustomUnitFilteringJobBean {
	@Inject
	@CurrentUser
	protected CyberixUser currentUser;

	@Inject
	@ApplicationProvider
	protected Provider appProvider;

	/**
	 * Exécute le script sur l'objet et reporte son résultat dans le résultat du job.
	 *
	 * @param result             résultat du job
	 * @param obj                L'objet à vérifier
	 * @param scriptInterface    algorithme développé par script
	 * @param recordVariableName Nom qui sera lié à l'objet dans le contexte de l'algorithme
	 * @param context            Contexte
	 */
	@JpaAmpNewTx
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(JobExecutionResultImpl result, Object obj, ScriptInterface scriptInterface, String recordVariableName, Map<String, Object> context) {
		// put current object to filter in context
		context.put(recordVariableName, obj);
		// The current user and provider are put in again for every call, so a value the script
		// changed or removed never reaches the next object.
		context.put(Script.CONTEXT_CURRENT_USER, currentUser);
		context.put(Script.CONTEXT_APP_PROVIDER, appProvider);
		// Result keys left by the previous object are removed first, so an old count or message is
		// never reported twice.
		context.remove(Script.JOB_RESULT_REPORT);
		context.remove(Script.JOB_RESULT_NB_OK);
		context.remove(Script.JOB_RESULT_NB_KO);
		context.remove(Script.JOB_RESULT_NB_WARN);
		context.remove("ONLY_WARNING");
		context.remove("ONLY_COMMENT_OK");
		context.remove("REGISTER_KO_AND_MSG");
		try {
			// If the script throws, nothing from the context is reported and only one error is
			// counted for this object.
			scriptInterface.execute(context);
			report(result, context);
		} catch (Exception ex) {
			result.registerError(ex.getMessage());
		}
	}

	private void report(JobExecutionResultImpl result, Map<String, Object> context) {
		// With MEY_CONF set, the script reports counts; each count above zero adds only one
		// success, error or warning, whatever its size.
		Boolean meyConf = (Boolean)context.getOrDefault("MEY_CONF", Boolean.FALSE);
		if(meyConf != null && Boolean.TRUE.compareTo(meyConf) == 0) {
			result.addReport((String)context.getOrDefault(Script.JOB_RESULT_REPORT, ""));
			Long nbOK = (Long)context.getOrDefault(Script.JOB_RESULT_NB_OK, 0L);
			if(Long.valueOf(0L).compareTo(nbOK) < 0) {
				result.registerSucces();
			}
			Long nbKO = (Long)context.getOrDefault(Script.JOB_RESULT_NB_KO, 0L);
			if(Long.valueOf(0L).compareTo(nbKO) < 0) {
				result.registerError();
			}
			Long nbWarnings = (Long)context.getOrDefault(Script.JOB_RESULT_NB_WARN, 0L);
			if(Long.valueOf(0L).compareTo(nbWarnings) < 0) {
				result.registerWarning("");
			}
		} else {
			String unitReport = (String)context.getOrDefault(Script.JOB_RESULT_REPORT, "");
			boolean onlyWarning = (Boolean)context.getOrDefault("ONLY_WARNING", false);
			boolean onlyCommentOk = (Boolean)context.getOrDefault("ONLY_COMMENT_OK", false);
			// A non-blank message registers an error and skips every success and warning for this
			// object.
			String msg = (String)context.getOrDefault("REGISTER_KO_AND_MSG", null);
			if(StringUtils.isNotBlank(msg)) {	
				result.registerError(msg);
			} else {
				if (StringUtils.isNotBlank(unitReport) && !onlyCommentOk) {
					result.registerWarning(unitReport);
				}
				if (!onlyWarning) {
					// With ONLY_COMMENT_OK the report goes straight into the warning list while
					// still counting a success, not a warning.
					if(onlyCommentOk) {
						result.getWarnings().add(unitReport);
					}

					result.registerSucces();
				}
			}
		}
	}
}

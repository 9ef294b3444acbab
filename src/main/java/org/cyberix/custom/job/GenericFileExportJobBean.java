/*
 * Runs a configured export. It reads the job instance's settings, resolves the script, and selects
 * entities either by native query or by filter. It then splits them into work sets and hands each
 * to GenericFileExportJobAsync, waiting for all of them before returning. The same context map and
 * script instance are shared by init, every asynchronous batch and terminate. Terminate runs in
 * finally once a script has been resolved, even if a later step failed or returned early.
 */
package org.cyberix.custom.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.exception.InvalidScriptException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.job.filtering.CustomFilteringJobBean;
import org.cyberix.model.IEntity;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.filter.Filter;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.filter.FilterService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

@Stateless
public class GenericFileExportJobBean extends BaseJobBean {

	@Inject
	private Logger log;

	@Inject
	private CustomFilteringJobBean customFilteringJobBean;

	@Inject
	private GenericFileExportJobAsync genericFileExportJobAsync;

	@Inject
	private ScriptInstanceService scriptInstanceService;

	@Inject
	private FilterService filterService;

	@SuppressWarnings("unchecked")
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		// The -1 default means "use the processor count"; with 4 processors the list is split into
		// work sets for 4 runs.
		Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);
		if (nbRuns == -1) {
			nbRuns = Long.valueOf(Runtime.getRuntime().availableProcessors());
		}
		Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);
		ScriptInterface scriptFilterInterface = null;
		Map<String, Object> context = null;

		try {
			Class<?> targetClass = null;
			Object targetEntityClass = this.getParamOrCFValue(jobInstance, "GenericFileExportJob_targetEntityClass");
			// A blank class name means no mapping. A name that fails to load has already
			// registered its error, so the run stops.
			if (targetEntityClass != null && StringUtils.isNotBlank((String) targetEntityClass)) {
				targetClass = getTargetClass(result, targetEntityClass);
				if (targetClass == null)
					return;
			}

			String filterCode = getFilterCode(jobInstance);
			String recordVariableName = (String) getParamOrCFValue(jobInstance, "GenericFileExportJob_recordVariableName");
			String nativeQuery = (String) getParamOrCFValue(jobInstance, "GenericFileExportJob_nativeQuery");
			// Returns null, with its error already registered, when the script cannot be found or
			// is invalid.
			scriptFilterInterface = getFilterScriptInstanceService(result, jobInstance);
			if (scriptFilterInterface == null)
				return;
			context = getContext(jobInstance);
			Filter filter = filterService.findByCode(filterCode);
			if (filter == null && StringUtils.isBlank(nativeQuery)) {
				result.registerError("Cant find filter or native query : " + filterCode);
				return;
			}
			// Init runs before entities are selected, using the same context map later passed to
			// query building, each batch and terminate.
			scriptFilterInterface.init(context);
			List<? extends IEntity> filteredEntities = getFilteredEntities(nativeQuery, targetClass, context, filter);
			// A null list, such as one from a filter that was not found, counts as zero items.
			int nbItemsToProcess = filteredEntities == null ? 0 : filteredEntities.size();
			result.setNbItemsToProcess(nbItemsToProcess);
			launchTreatmentInParallel(result, filteredEntities, nbRuns, scriptFilterInterface, recordVariableName, context, waitingMillis);

		} catch (Exception e) {
			log.error("Error on execute", e);
			result.setReport("error:" + e.getMessage());
		} finally {
			try {
				if (scriptFilterInterface != null) {
					scriptFilterInterface.terminate(context);
				}
			} catch (Exception e) {
				log.error("Error on finally execute", e);
				result.setReport("finalize error:" + e.getMessage());
			}
		}
	}

	private void launchTreatmentInParallel(JobExecutionResultImpl result, List<? extends IEntity> filteredEntities,
			Long nbRuns, ScriptInterface scriptFilterInterface, String recordVariableName, Map<String, Object> context,
			Long waitingMillis) {
		List<Future<String>> futures = new ArrayList<Future<String>>();
		// Splits the list into work sets according to nbRuns; each work set becomes one
		// asynchronous call.
		SubListCreator subListCreator = new SubListCreator(filteredEntities, nbRuns.intValue());
		// Captures the current user so each asynchronous thread can re-establish it.
		CyberixUser lastCurrentUser = currentUser.unProxy();
		while (subListCreator.isHasNext()) {
			futures.add(genericFileExportJobAsync.launchAndForget(subListCreator.getNextWorkSet(), result, scriptFilterInterface, recordVariableName, lastCurrentUser, context));

			// Sleeps only between launches: with 3 work sets and waitingMillis 500, there are two
			// pauses, about one second in total.
			if (subListCreator.isHasNext()) {
				try {
					Thread.sleep(waitingMillis);
				} catch (InterruptedException e) {
					log.error("", e);
				}
			}
		}
		// Blocks until every batch ends, so execute's finally terminates the script only after all
		// batches are done. The cause of an ExecutionException is registered as an error and added
		// to the report, while an interrupt is only logged.
		for (Future<String> future : futures) {
			try {
				future.get();
			} catch (InterruptedException e) {
				log.error("", e);
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				log.error("Failed to execute async method", cause);
				result.registerError(cause.getMessage());
				result.addReport(cause.getMessage());
			}
		}
	}

	private List<? extends IEntity> getFilteredEntities(String nativeQuery, Class<?> targetClass, Map<String, Object> context, Filter filter) {
		List<? extends IEntity> filteredEntities = null;
		// A non-blank native query takes precedence, and the filter is then ignored.
		if (StringUtils.isNotBlank(nativeQuery)) {
			EntityManager entityManager = filterService.getEntityManager();
			Query query;
			if (targetClass != null) {
				// The query text first passes through buildQuery with the context. With a target
				// class, each row is mapped to that entity class.
				query = entityManager.createNativeQuery(customFilteringJobBean.buildQuery(nativeQuery, context), targetClass);
			} else {
				query = entityManager.createNativeQuery(customFilteringJobBean.buildQuery(nativeQuery, context));
			}
			filteredEntities = query.getResultList();
		} else {
			if (filter != null) {
				filteredEntities = filterService.filteredListAsObjects(filter);
			}
		}
		return filteredEntities;
	}

	/**
	 * On an unknown class it registers an error and returns null, which makes execute stop.
	 */
	private Class<?> getTargetClass(JobExecutionResultImpl result, Object targetEntityClass) {
		try {
			return Class.forName((String) targetEntityClass);
		} catch (ClassNotFoundException e) {
			result.registerError("Target Entity Class " + targetEntityClass + "not found");
		}
		return null;
	}

	/**
	 * Returns null when no filter is configured.
	 */
	private String getFilterCode(JobInstance jobInstance) {
		String filterCode = null;
		Object paramOrCFValue = getParamOrCFValue(jobInstance, "GenericFileExportJob_filter");
		if (paramOrCFValue != null) {
			filterCode = ((EntityReferenceWrapper) paramOrCFValue).getCode();
		}
		return filterCode;
	}

	/**
	 * Only a missing entity or an invalid script is turned into a registered error and a null
	 * result.
	 */
	private ScriptInterface getFilterScriptInstanceService(JobExecutionResultImpl result, JobInstance jobInstance) {
		try {
			String scriptCode = ((EntityReferenceWrapper) getParamOrCFValue(jobInstance, "GenericFileExportJob_script")).getCode();
			return scriptInstanceService.getScriptInstance(scriptCode);
		} catch (EntityNotFoundException | InvalidScriptException e) {
			result.registerError(e.getMessage());
			return null;
		}
	}

	/**
	 * The stored map itself becomes the context, or a new empty map when the field is unset, so
	 * the script and batches can always read from and write to it.
	 */
	private Map<String, Object> getContext(JobInstance jobInstance) {
		@SuppressWarnings("unchecked")
		Map<String, Object> context = (Map<String, Object>) getParamOrCFValue(jobInstance, "GenericFileExportJob_variables");
		if (context == null) {
			context = new HashMap<String, Object>();
		}
		return context;
	}
}

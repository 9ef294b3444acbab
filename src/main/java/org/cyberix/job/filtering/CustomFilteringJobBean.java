/*
 * Runs a configured script over entities picked either by a native SQL query or by a saved filter,
 * spreading the work over asynchronous tasks. execute reads the job parameters, loads the script
 * and its variable map, fetches the entities, then splits them into work sets. It launches the
 * sets one after another with an optional pause and waits for all of them. The variable map is
 * shared by several steps: it initialises the script, fills query placeholders through buildQuery,
 * goes to every task, and is passed back when the script is terminated. When both are set, the
 * native query is used instead of the filter.
 */
package org.cyberix.job.filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;

import org.obroto.admin.messaging.MessagingConstants;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.exception.InvalidScriptException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.IEntity;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.filter.Filter;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.filter.FilterService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Custom job based on cyberix filtering functionalities.
 *
 */
@Stateless
public class CustomFilteringJobBean extends BaseJobBean {

    @Inject
    private Logger log;

    @Inject
    private FilterService filterService;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Inject
    private CustomFiltringJobAsync customFiltringJobAsync;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * NEVER makes the container run this without a transaction and reject calls made from inside
     * one.
     */
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        ScriptInterface scriptInterface = null;
        Map<String, Object> context = null;
        // The default of -1, used when the parameter is absent, means one run per available
        // processor, for example 8 on an eight-core host.
        Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1l);
        if (nbRuns == -1) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        // Pause between launching consecutive work sets; the default of 0 starts the tasks back to
        // back.
        Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0l);

        try {
            Class<?> targetClass = null;
            Object targetEntityClass = this.getParamOrCFValue(jobInstance, "CustomFilteringJob_targetEntityClass");
            // A blank class name leaves targetClass null, so a native query then returns raw rows
            // rather than mapped entities.
            if (targetEntityClass != null && StringUtils.isNotBlank((String) targetEntityClass)) {
                try {
                    targetClass = Class.forName((String) targetEntityClass);
                } catch (ClassNotFoundException e) {
                    result.registerError("Target Entity Class " + targetEntityClass + "not found");
                    return;
                }
            }
            String filterCode = this.getFilterCode(jobInstance);
            String scriptCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance, "CustomFilteringJob_script")).getCode();
            String recordVariableName = (String) this.getParamOrCFValue(jobInstance, "CustomFilteringJob_recordVariableName");
            String nativeQuery = (String) this.getParamOrCFValue(jobInstance, "CustomFilteringJob_nativeQuery");
            try {
                scriptInterface = scriptInstanceService.getScriptInstance(scriptCode);
            } catch (EntityNotFoundException | InvalidScriptException e) {
                result.registerError(e.getMessage());
                return;
            }
            // Job-level variables become the script context; a missing map is replaced by an empty
            // one so the later steps get a non-null map.
            context = (Map<String, Object>) this.getParamOrCFValue(jobInstance, "CustomFilteringJob_variables");

            if (context == null) {
                context = new HashMap<>();
            }

            Filter filter = filterService.findByCode(filterCode);
            // The job fails here only when both are absent, so a native query works without any
            // filter code.
            if (filter == null && StringUtils.isBlank(nativeQuery)) {
                result.registerError("Cant find filter or native query : " + filterCode);
                return;
            }

            // The script is initialised once with the shared context before any task starts.
            scriptInterface.init(context);
            List<? extends IEntity> filtredEntities = null;

            if (StringUtils.isNotBlank(nativeQuery)) {
                EntityManager entityManager = filterService.getEntityManager();
                Query query;
                if (targetClass != null) {
                    // Placeholders named with the qp_ prefix are filled from the context before
                    // the query is created; with a target class, each row is mapped to that
                    // entity.
                    query = entityManager.createNativeQuery(buildQuery(nativeQuery,context), targetClass);
                } else {
                    query = entityManager.createNativeQuery(buildQuery(nativeQuery,context));
                }
                filtredEntities = query.getResultList();
            } else if (filter != null) {
                filtredEntities = filterService.filteredListAsObjects(filter);
            }

            // A null result counts as zero items.
            int nbItemsToProcess = filtredEntities == null ? 0 : filtredEntities.size();

            result.setNbItemsToProcess(nbItemsToProcess);

            List<Future<String>> futures = new ArrayList<>();
            SubListCreator subListCreator = new SubListCreator(filtredEntities, nbRuns.intValue());
            // The user is resolved here, on the calling thread, and the same value goes to every
            // task.
            CyberixUser lastCurrentUser = currentUser.unProxy();
            while (subListCreator.isHasNext()) {
                futures.add(customFiltringJobAsync.launchAndForget(subListCreator.getNextWorkSet(), result, scriptInterface, recordVariableName, lastCurrentUser, context));
                // There is no pause after the last work set, so waiting adds (sets − 1) ×
                // waitingMillis; for example, 4 sets at 500 ms add 1.5 s.
                if (subListCreator.isHasNext()) {
                    try {
                        Thread.sleep(waitingMillis);
                    } catch (InterruptedException e) {
                        log.error("", e);
                    }
                }
            }

            // Wait for all async methods to finish
            for (Future<String> future : futures) {
                try {
                    // Blocks until each task finishes, in launch order; a failure inside a task
                    // shows up here as an ExecutionException.
                    future.get();

                } catch (InterruptedException e) {
                    // It was cancelled from outside - no interest

                } catch (ExecutionException e) {
                    // The task's own exception message is recorded both as an error and in the
                    // report.
                    Throwable cause = e.getCause();
                    result.registerError(cause.getMessage());
                    result.addReport(cause.getMessage());
                    log.error("Failed to execute async method", cause);
                }
            }

        } catch (Exception e) {
            log.error("Error on execute", e);
            // Any other failure is logged and written to the report instead of propagating out of
            // the job.
            result.setReport("error:" + e.getMessage());
        } finally {
            try {
                // Gives the script its end-of-run hook with the same context it was initialised
                // with.
                scriptInterface.terminate(context);
            } catch (Exception e) {
                log.error("Error on finally execute", e);
                result.setReport("finalize error:" + e.getMessage());
            }
        }
    }


    /**
     * Returns the code of the filter reference parameter, or null when the parameter is absent.
     */
    private String getFilterCode(JobInstance jobInstance) {
        String filterCode = null;
        Object paramOrCFValue = this.getParamOrCFValue(jobInstance, "CustomFilteringJob_filter");
        if (paramOrCFValue != null) {
            filterCode = ((EntityReferenceWrapper) paramOrCFValue).getCode();
        }
        return filterCode;
    }

    /**
     * Replaces each qp_-prefixed context key found in the query text. For a key ending in
     * _strings, the quoted placeholder 'key' becomes a quoted comma list: {qp_ids_strings: "a,b"}
     * turns IN ('qp_ids_strings') into IN ('a','b'). A key ending in _int with a null or blank
     * value becomes 0. Any other key becomes its escaped value, or nothing when the value is null.
     * Keys act as regular expressions and are matched wherever they occur in the text.
     */
    public String buildQuery(String nativeQuery, Map<String, Object> context) {
        if (MapUtils.isNotEmpty(context)) {
            for (String key : context.keySet()) {
                if (key.trim().startsWith("qp_")) {
                    if(key.trim().endsWith("_strings") && context.get(key) != null && StringUtils.isNotEmpty(context.get(key).toString())) {
                        // For this one key, each comma-separated value is mapped through
                        // MessagingConstants.messageMap; a value not in the map becomes an empty
                        // string, which gives '' in the list.
                        if(key.trim().equals("qp_notif_prio_strings")) {
                            String[] valuesArray = context.get(key).toString().trim().split(",");
                            if(valuesArray != null && valuesArray.length > 0) {
                                List<String> valuesList = new ArrayList<>(valuesArray.length);
                                for(int i = 0 ; i < valuesArray.length ; i++) {
                                    valuesList.add(MessagingConstants.messageMap.getOrDefault(valuesArray[i].trim(), ""));
                                }
                                if(CollectionUtils.isNotEmpty(valuesList)) {
                                    String values = "'" + String.join("','", valuesList) + "'";
                                    // quoteReplacement stops $ and \ in the values from being read
                                    // as group references.
                                    nativeQuery = nativeQuery.replaceAll("'" + key.trim() + "'", Matcher.quoteReplacement(values));
                                }
                            }
                            continue;
                        }
                        // Single quotes are doubled before splitting, so O'Neil,Ann yields
                        // 'O''Neil','Ann'.
                        String values = "'" + String.join("','", escapeSqlLiteral(context.get(key).toString().trim()).split(",")) + "'";
                        nativeQuery = nativeQuery.replaceAll("'" + key.trim() + "'", Matcher.quoteReplacement(values));
                    }
                    else if(key.trim().endsWith("_int") && (context.get(key) == null || context.get(key).toString().isBlank())) {
                        // The bare key text is replaced, not a quoted one, because numbers are
                        // written without quotes.
                        nativeQuery = nativeQuery.replaceAll(key.trim(), "0");
                    }
                    else {
                        nativeQuery = nativeQuery.replaceAll(key.trim(), context.get(key) != null ? Matcher.quoteReplacement(escapeSqlLiteral(context.get(key).toString().trim())) : "");
                    }
                }
            }
        }
        return nativeQuery;
    }

    /**
     * Doubles each single quote, which is how SQL writes a quote inside a string literal.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

}

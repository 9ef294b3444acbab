/*
 * Runs one script for one record in its own transaction and turns what the script leaves in its
 * context into the job result. The caller supplies the record, the script, the variable name for
 * the record and a base context; the current user and application provider are added before the
 * call. After the script returns, message keys it may have set choose whether a success, error or
 * warning is registered. A failing script, or a failing report step, registers an error and is
 * rethrown as BusinessException.
 */
package org.cyberix.custom.job;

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

@Stateless
public class UnitGenericFileExportJobBean {

    @Inject @CurrentUser
    protected CyberixUser currentUser;

    @Inject @ApplicationProvider
    protected Provider appProvider;

    @JpaAmpNewTx
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, Object obj, ScriptInterface scriptInterface, String recordVariableName, Map<String, Object> initialContext) {
        // A new map is built, so the entries added below and anything the script writes do not
        // land in the caller's initialContext.
        Map<String, Object> context = new HashMap<String, Object>(initialContext);
        context.put(recordVariableName, obj);
        context.put(Script.CONTEXT_CURRENT_USER, currentUser);
        context.put(Script.CONTEXT_APP_PROVIDER, appProvider);

        try {
            // Report runs inside the try, so a non-String value under a message key also ends in
            // the catch below.
            scriptInterface.execute(context);
            report(result, context);
        } catch (Exception ex) {
            // The error is registered before rethrowing, so the result holds it even though the
            // exception propagates to the caller.
            result.registerError(ex.getMessage());
            throw new BusinessException(ex.getMessage(), ex);
        }
    }

    /**
     * Checks the message keys in a fixed priority and acts on only the first non-blank one.
     * Example: with MESSAGE_OK and MESSAGE_KO both set, only MESSAGE_OK is added as a warning and
     * a success is registered.
     */
    private void report(JobExecutionResultImpl result, Map<String, Object> context) {
        String messageOnly = (String) context.getOrDefault("MESSAGE_ONLY", "");
        String messageOk = (String) context.getOrDefault("MESSAGE_OK", "");
        String messageKo = (String) context.getOrDefault("MESSAGE_KO", "");
        String messageWarning = (String) context.getOrDefault("MESSAGE_WARNING", "");
        String messageWarningOk = (String) context.getOrDefault("MESSAGE_WARNING_OK", "");
        String messageWarningKo = (String) context.getOrDefault("MESSAGE_WARNING_KO", "");

        if (StringUtils.isNotBlank(messageOnly)) {
            // MESSAGE_ONLY adds text to the warnings list without registering a success or an
            // error.
            result.getWarnings().add(messageOnly);
        } else if (StringUtils.isNotBlank(messageOk)) {
            result.getWarnings().add(messageOk);
            result.registerSucces();
        } else if (StringUtils.isNotBlank(messageKo)) {
            result.registerError(messageKo);
        } else if (StringUtils.isNotBlank(messageWarning)) {
            result.registerWarning(messageWarning);
        } else if (StringUtils.isNotBlank(messageWarningOk)) {
            result.registerWarning(messageWarningOk);
            result.registerSucces();
        } else if (StringUtils.isNotBlank(messageWarningKo)) {
            result.registerWarning(messageWarningKo);
            result.registerError();
        } else {
            // No message set at all counts as a plain success.
            result.registerSucces();
        }
    }
}

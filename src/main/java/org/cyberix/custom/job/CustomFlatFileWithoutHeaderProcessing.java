/*
 * Processes one parsed line of a flat file asynchronously. The line and the caller's user are
 * stored in the given script context, that user's authentication is restored, and the script runs
 * through the unit job bean. On success the line goes to the output writer and counts as a
 * success. Any exception sends it to the reject writer instead and records the file name and
 * message as an error.
 */
package org.cyberix.custom.job;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.job.UnitFlatFileProcessingJobBean;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInterface;

@Stateless
public class CustomFlatFileWithoutHeaderProcessing {

    @Inject
    private UnitFlatFileProcessingJobBean unitFlatFileProcessingJobBean;

    @Inject
    private CurrentUserProvider currentUserProvider;

    /**
     * Always completes with "OK"; the outcome is reported only through jobExecutionResult and the
     * two writers.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public Future<String> processFileAsync(JobExecutionResultImpl jobExecutionResult, ScriptInterface script, Map<String, Object> context, List<String> line,
                                           CyberixUser lastCurrentUser, String fileName, PrintWriter rejectFileWriter, PrintWriter outputFileWriter) {
        try {
            context.put("line", line);
            context.put(Script.CONTEXT_CURRENT_USER, lastCurrentUser);
            // The asynchronous call runs on a separate container thread, so the caller's identity
            // is restored here before the script runs.
            this.currentUserProvider.reestablishAuthentication(lastCurrentUser);
            this.unitFlatFileProcessingJobBean.execute(script, context);
            // The writers can be shared by concurrent calls, so each println holds the writer's
            // lock. Fields are joined with ';', for example [a, b, c] becomes a;b;c.
            synchronized (outputFileWriter) {
                outputFileWriter.println(StringUtils.join(line, ';'));
            }
            jobExecutionResult.registerSucces();
        } catch (Exception e) {
            String errorReason = e.getMessage();
            synchronized (rejectFileWriter) {
                rejectFileWriter.println(StringUtils.join(line, ';'));
            }
            jobExecutionResult.registerError("file=" + fileName + " : " + errorReason);
        }
        return new AsyncResult<>("OK");
    }

}

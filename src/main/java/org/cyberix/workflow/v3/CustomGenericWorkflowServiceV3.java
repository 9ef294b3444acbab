/*
 * executeTransition fills a context map from the workflow, the instance extension and the
 * transition, runs the transition's action script found by its code through ScriptInstanceService,
 * then turns what the script left in that map into a TransitionExecution. The retry count is built
 * from the extension's custom field whose code CustomUnitGenericWorkflowJobBeanV3 defines.
 */
package org.cyberix.workflow.v3;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.model.WorkflowInstanceExt;
import org.cyberix.model.generic.wf.GWFTransition;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Executes the action script of one transition of a generic workflow (v3) on a workflow instance
 * extension, and returns the outcome the script reports in its context.
 *
 * The script receives GENERIC_WF, WF_INS (the workflow instance), WF_INS_EXT (its extension) and
 * TRANSITION, and may set TRANSITION_STATUS (OK, KO, WARNING or RETRY), TRANSITION_MESSAGE and
 * CONTINUE_ON_ERROR. A transition without a script is OK; a script that throws is KO with the
 * exception message.
 */
@Stateless
public class CustomGenericWorkflowServiceV3 {

    /**
     * These key names are shared with every action script, which reads and writes them, so
     * renaming one changes what scripts see.
     */
    public static final String CONTEXT_GENERIC_WF = "GENERIC_WF";
    public static final String CONTEXT_WF_INS = "WF_INS";
    public static final String CONTEXT_WF_INS_EXT = "WF_INS_EXT";
    public static final String CONTEXT_TRANSITION = "TRANSITION";
    public static final String TRANSITION_STATUS = "TRANSITION_STATUS";
    public static final String TRANSITION_MESSAGE = "TRANSITION_MESSAGE";
    public static final String CONTINUE_ON_ERROR = "CONTINUE_ON_ERROR";

    @Inject
    private Logger log;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    public TransitionExecution executeTransition(GenericWorkflow genericWorkflow, GWFTransition transition, WorkflowInstanceExt workflowInstanceExt) {
        // Created outside the try so CONTINUE_ON_ERROR can still be read, and the map still
        // returned, when the script throws after writing to it.
        Map<String, Object> context = new HashMap<>();
        TransitionExecutionStatus status = TransitionExecutionStatus.OK;
        // Stays empty when the transition has no action script, giving status OK with no message.
        String message = "";
        try {
            ScriptInstance scriptInstance = transition.getActionScript();
            if (scriptInstance != null) {
                ScriptInterface script = scriptInstanceService.getScriptInstance(scriptInstance.getCode());
                context.put(CONTEXT_GENERIC_WF, genericWorkflow);
                context.put(CONTEXT_WF_INS, workflowInstanceExt.getWorkflowInstance());
                context.put(CONTEXT_WF_INS_EXT, workflowInstanceExt);
                context.put(CONTEXT_TRANSITION, transition);
                // Besides the four workflow keys, the script also gets its own code under
                // Script.CONTEXT_ACTION.
                context.put(Script.CONTEXT_ACTION, scriptInstance.getCode());
                script.execute(context);
                Object scriptStatus = context.get(TRANSITION_STATUS);
                if (scriptStatus != null) {
                    try {
                        // The value is trimmed and upper-cased before matching, so " retry " gives
                        // RETRY, while any name outside the enum, such as "DONE", gives UNKNOWN
                        // instead of failing the transition.
                        status = TransitionExecutionStatus.valueOf(scriptStatus.toString().trim().toUpperCase());
                    } catch (IllegalArgumentException e) {
                        status = TransitionExecutionStatus.UNKNOWN;
                    }
                }
                // A missing key gives ""; a key present with a null value gives the text "null",
                // because getOrDefault only falls back when the key is absent.
                message = String.valueOf(context.getOrDefault(TRANSITION_MESSAGE, ""));
            }
        } catch (Exception e) {
            log.error("Failed to execute transition from: {} to: {}", transition.getFromStatus(), transition.getToStatus(), e);
            // Any exception, including one from the script lookup, makes the status KO with the
            // exception's own message.
            status = TransitionExecutionStatus.KO;
            message = e.getLocalizedMessage();
        }
        // Only a Boolean true counts; a String "true" left by a script gives false.
        boolean continueOnError = Boolean.TRUE.equals(context.get(CONTINUE_ON_ERROR));
        // The retry count grows with each RETRY and starts again at zero otherwise.
        long retryCount = 0L;
        if (status == TransitionExecutionStatus.RETRY) {
            Object previous = workflowInstanceExt.getCfValue(CustomUnitGenericWorkflowJobBeanV3.CF_WF_INST_EXT_RETRY_COUNT);
            // For example a stored count of 2 gives 3, while a missing or non-number value gives
            // 1.
            retryCount = (previous instanceof Number ? ((Number) previous).longValue() : 0L) + 1;
        }
        return new TransitionExecution(status, message, context, retryCount, continueOnError);
    }

    /**
     * Outcome of one transition.
     */
    public static class TransitionExecution implements Serializable {
        private static final long serialVersionUID = 1L;

        private final TransitionExecutionStatus status;
        private final String message;
        /**
         * Holds the same map the script wrote to, so callers can read any other values it set.
         */
        private final Map<String, Object> transitionContext;
        private final long retryCount;
        private final boolean continueOnError;

        public TransitionExecution(TransitionExecutionStatus status, String message, Map<String, Object> transitionContext, long retryCount,
                boolean continueOnError) {
            this.status = status;
            this.message = message;
            this.transitionContext = transitionContext;
            this.retryCount = retryCount;
            this.continueOnError = continueOnError;
        }

        public TransitionExecutionStatus getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public Map<String, Object> getTransitionContext() {
            return transitionContext;
        }

        public long getRetryCount() {
            return retryCount;
        }

        public boolean isContinueOnError() {
            return continueOnError;
        }
    }
}

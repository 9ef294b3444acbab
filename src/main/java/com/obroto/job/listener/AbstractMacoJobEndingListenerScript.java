/*
 * Sends a Slack notification when a job finishes. execute takes the job execution result from the
 * event entry of the context, asks the subclass for the message configuration of that job
 * instance's code, and sends nothing when no configuration comes back. buildSlackMessage picks the
 * success text, the error text or both from the processed counts and fills in the count and report
 * placeholders. sendSlackNotification then hands a non-blank result to the notification service
 * with the subclass's channel property and default webhook. Any exception raised on this path is
 * logged in execute and not rethrown, so it does not reach the caller.
 */
package com.obroto.job.listener;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.rfp.SlackNotificationService;
import org.cyberix.service.script.Script;

public abstract class AbstractMacoJobEndingListenerScript extends Script {

    private static final long serialVersionUID = 1L;

    protected final transient SlackNotificationService slackNotificationService = (SlackNotificationService)
            getServiceInterface(SlackNotificationService.class.getSimpleName());

    protected static final String EVENT = "event";
    protected static final String NB_SUCCESS_VARIABLE = "NB_SUCCESS_VARIABLE";
    protected static final String NB_ERROR_VARIABLE = "NB_ERROR_VARIABLE";
    protected static final String RAPPORT_MESSAGE_VARIABLE = "RAPPORT_MESSAGE_VARIABLE";

    /**
     * Each subclass supplies the channel property name and fallback webhook passed to
     * callSlackScript, and maps a job instance code to its messages, or to null for jobs that send
     * nothing.
     */
    protected abstract String getJobCanalProperty();

    protected abstract String getDefaultWebhookUrl();

    protected abstract JobConfig getJobConfig(String eventJobCode);

    public void execute(Map<String, Object> methodContext) throws BusinessException {
        try {
            var jobExecutionResult = (JobExecutionResultImpl) methodContext.get(EVENT);
            if (jobExecutionResult != null && jobExecutionResult.getJobInstance() != null) {
                String jobInstanceCode = jobExecutionResult.getJobInstance().getCode();
                JobConfig jobConfig = getJobConfig(jobInstanceCode);
                if (jobConfig != null) {
                    sendSlackNotification(jobExecutionResult, jobConfig);
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    protected void sendSlackNotification(JobExecutionResultImpl jobExecutionResult, JobConfig jobConfig) {
        String slackMessage = buildSlackMessage(jobExecutionResult, jobConfig);
        if (StringUtils.isNotBlank(slackMessage)) {
            slackNotificationService.callSlackScript(slackMessage, getJobCanalProperty(), getDefaultWebhookUrl());
        }
    }

    protected String buildSlackMessage(JobExecutionResultImpl jobExecutionResult, JobConfig jobConfig) {
        String slackMessage;
        long correctlyProcessed = jobExecutionResult.getNbItemsCorrectlyProcessed();
        long processedWithError = jobExecutionResult.getNbItemsProcessedWithError();
        // Example: 5 correct and 2 failed items give the success text, a blank line and the error
        // text; 5 and 0 give only the success text; 0 correct items give the error text even when
        // no item failed.
        if (correctlyProcessed > 0 && processedWithError > 0) {
            slackMessage = jobConfig.getSuccessMessage() + "\n\n" + jobConfig.getErrorMessage();
        } else if (correctlyProcessed > 0) {
            slackMessage = jobConfig.getSuccessMessage();
        } else {
            slackMessage = jobConfig.getErrorMessage();
        }
        return updateMessageVariable(slackMessage, jobExecutionResult);
    }


    protected String updateMessageVariable(String message, JobExecutionResultImpl jobExecutionResult) {
        // Replaces every occurrence of each placeholder name; a null report becomes the text null,
        // and a null template throws, which execute logs.
        return message.replace(NB_SUCCESS_VARIABLE, String.valueOf(jobExecutionResult.getNbItemsCorrectlyProcessed()))
                .replace(NB_ERROR_VARIABLE, String.valueOf(jobExecutionResult.getNbItemsProcessedWithError()))
                .replace(RAPPORT_MESSAGE_VARIABLE, String.valueOf(jobExecutionResult.getReport()));
    }

    public interface JobConfig {
        String getSuccessMessage();

        String getErrorMessage();
    }
}

package com.obroto.job.listener;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;

/**
 * Job-ending listener for the MACO jobs: the Slack channel webhook is the maco.slack.webhook
 * parameter (acdc.slack.webhook when unset) and the messages of each reported job are the
 * parameters maco.job.ending.JOB_CODE.success and maco.job.ending.JOB_CODE.error, which may use
 * NB_SUCCESS_VARIABLE, NB_ERROR_VARIABLE and RAPPORT_MESSAGE_VARIABLE. A job without messages is
 * not reported.
 */
public class MacoJobEndingListenerScript extends AbstractMacoJobEndingListenerScript {

    private static final long serialVersionUID = 1L;

    private static final String JOB_CANAL_PROPERTY = "maco.slack.webhook";
    private static final String DEFAULT_WEBHOOK_PROPERTY = "acdc.slack.webhook";
    private static final String JOB_MESSAGE_PROPERTY = "maco.job.ending.%s.%s";

    /**
     * The ParamBean is fetched once, when the script is built; it is transient, so it is left out
     * of serialization.
     */
    private final transient ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();

    @Override
    protected String getJobCanalProperty() {
        return JOB_CANAL_PROPERTY;
    }

    @Override
    protected String getDefaultWebhookUrl() {
        // An empty string, not null, is returned when acdc.slack.webhook is unset.
        return param.getProperty(DEFAULT_WEBHOOK_PROPERTY, "");
    }

    @Override
    protected JobConfig getJobConfig(String eventJobCode) {
        // For a job code BILL this reads maco.job.ending.BILL.success. A null default lets isBlank
        // treat a missing property the same as a blank one.
        String successMessage = param.getProperty(String.format(JOB_MESSAGE_PROPERTY, eventJobCode, "success"), null);
        String errorMessage = param.getProperty(String.format(JOB_MESSAGE_PROPERTY, eventJobCode, "error"), null);
        if (StringUtils.isBlank(successMessage) && StringUtils.isBlank(errorMessage)) {
            return null;
        }
        // Only one message needs to be set: the other is returned as "" because defaultString
        // turns null into an empty string.
        return new JobConfig() {
            @Override
            public String getSuccessMessage() {
                return StringUtils.defaultString(successMessage);
            }

            @Override
            public String getErrorMessage() {
                return StringUtils.defaultString(errorMessage);
            }
        };
    }
}

/*
 * Points the listener at a local webhook server through a system property and sets success and
 * error message templates for one job code. The test runs the listener script for that job and for
 * a job with no templates, then reads what the server received.
 */
package com.obroto.job.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.ChatWebhookServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs MacoJobEndingListenerScript, and through SlackNotificationService the SlackNotificationScript, against the chat
 * webhook replacement on localhost, which keeps what it is posted.
 */
class MacoJobEndingListenerScriptTest {

    private static ChatWebhookServer webhook;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        webhook = new ChatWebhookServer(0).hooks("maco");
        System.setProperty("maco.slack.webhook", webhook.hookUrl("maco"));
        // NB_SUCCESS_VARIABLE, NB_ERROR_VARIABLE and RAPPORT_MESSAGE_VARIABLE are the placeholders
        // that the expected message shows filled from the job result.
        System.setProperty("maco.job.ending.MACO_TEST_JOB.success", "MACO_TEST_JOB: NB_SUCCESS_VARIABLE OK");
        System.setProperty("maco.job.ending.MACO_TEST_JOB.error", "MACO_TEST_JOB: NB_ERROR_VARIABLE KO (RAPPORT_MESSAGE_VARIABLE)");
    }

    @AfterAll
    static void stop() {
        webhook.close();
        System.clearProperty("maco.slack.webhook");
    }

    /**
     * Builds a job result for a given job code and counts. A null report leaves the result's
     * report unset.
     */
    private static JobExecutionResultImpl result(String jobCode, int ok, int ko, String report) {
        JobInstance jobInstance = new JobInstance();
        jobInstance.setCode(jobCode);
        JobExecutionResultImpl result = new JobExecutionResultImpl(jobInstance);
        result.setNbItemsCorrectlyProcessed(ok);
        result.setNbItemsProcessedWithError(ko);
        if (report != null) {
            result.setReport(report);
        }
        return result;
    }

    @Test
    void postsTheConfiguredMessagesOfReportedJobsOnly() {
        ScriptRunner.run("MacoJobEndingListenerScript", Map.of("event", result("MACO_TEST_JOB", 3, 1, "line 4 rejected")));
        ScriptRunner.run("MacoJobEndingListenerScript", Map.of("event", result("OTHER_JOB", 3, 0, null)));
        // Worked example: 3 correct items fill the success text, and 1 error plus the report fill
        // the error text. Both are joined by a blank line into one post, while OTHER_JOB posts
        // nothing.
        assertEquals(List.of("MACO_TEST_JOB: 3 OK\n\nMACO_TEST_JOB: 1 KO (line 4 rejected)"), webhook.messages("maco"));
    }
}

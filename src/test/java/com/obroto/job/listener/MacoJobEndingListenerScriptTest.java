package com.obroto.job.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs MacoJobEndingListenerScript, and through SlackNotificationService the SlackNotificationScript, against a
 * small webhook on localhost that keeps what it is posted.
 */
class MacoJobEndingListenerScriptTest {

    private static final List<String> POSTED = new CopyOnWriteArrayList<>();
    private static HttpServer webhook;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        webhook = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        webhook.createContext("/hooks/maco", exchange -> {
            POSTED.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        webhook.start();
        System.setProperty("maco.slack.webhook", "http://localhost:" + webhook.getAddress().getPort() + "/hooks/maco");
        System.setProperty("maco.job.ending.MACO_TEST_JOB.success", "MACO_TEST_JOB: NB_SUCCESS_VARIABLE OK");
        System.setProperty("maco.job.ending.MACO_TEST_JOB.error", "MACO_TEST_JOB: NB_ERROR_VARIABLE KO (RAPPORT_MESSAGE_VARIABLE)");
    }

    @AfterAll
    static void stop() {
        webhook.stop(0);
        System.clearProperty("maco.slack.webhook");
    }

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
        POSTED.clear();
        ScriptRunner.run("MacoJobEndingListenerScript", Map.of("event", result("MACO_TEST_JOB", 3, 1, "line 4 rejected")));
        ScriptRunner.run("MacoJobEndingListenerScript", Map.of("event", result("OTHER_JOB", 3, 0, null)));
        assertEquals(List.of("{\"text\":\"MACO_TEST_JOB: 3 OK\\n\\nMACO_TEST_JOB: 1 KO (line 4 rejected)\"}"), POSTED);
    }
}

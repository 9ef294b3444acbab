/*
 * Tests SlackNotificationScript against a JDK HttpServer on a free local port acting as the
 * webhook. The server answers 200 with "ok:" plus the request body on one path, and 404 with
 * "no_service" on any other path. The first run checks that the script posts the message as a JSON
 * text field and returns the reply as RESULT_VALUE. The second run checks that a refused webhook
 * makes the script throw a BusinessException that names the status.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** Runs SlackNotificationScript against a webhook on localhost that accepts one channel only. */
class SlackNotificationScriptTest {

    @Test
    void postsTheMessageAndFailsWhenTheWebhookRefusesIt() throws Exception {
        // The platform is booted inside the test, since the class has no BeforeAll.
        TestPlatform.boot();
        // Port 0 picks a free port. A backlog of 0 leaves the queue size to the system default.
        HttpServer slack = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slack.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean known = exchange.getRequestURI().getPath().equals("/services/T1/B1");
            // Echoing the body lets the assertion see the exact payload the script sent.
            byte[] answer = (known ? "ok:" + body : "no_service").getBytes(StandardCharsets.UTF_8);
            // The header gives the exact byte length before the body is written.
            exchange.sendResponseHeaders(known ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slack.start();
        try {
            String base = "http://localhost:" + slack.getAddress().getPort();
            Map<String, Object> context = ScriptRunner.run("SlackNotificationScript", Map.of("webhook", base + "/services/T1/B1", "message", "Job \"X\" fini"));
            // The quotes in the message come back escaped inside the JSON text value.
            assertEquals("ok:{\"text\":\"Job \\\"X\\\" fini\"}", context.get(Script.RESULT_VALUE));
            BusinessException refused = assertThrows(BusinessException.class,
                () -> ScriptRunner.run("SlackNotificationScript", Map.of("webhook", base + "/services/T9/B9", "message", "m")));
            assertTrue(refused.getMessage().contains("404"), refused.getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            slack.stop(0);
        }
    }
}

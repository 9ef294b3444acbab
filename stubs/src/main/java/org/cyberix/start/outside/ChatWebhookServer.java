// Stand-in for the chat service's incoming webhooks (Slack): keeps the messages posted to the hooks it holds.
package org.cyberix.start.outside;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST a JSON {"text":"…"} to {@value #HOOK_PATH}NAME, NAME a hook it holds (else 404 no_service): the text is kept
 * under that hook and answered 200 "ok"; a body that is not a JSON object is refused with 400 invalid_payload, one
 * without a text with 400 no_text.
 */
public class ChatWebhookServer extends OutsideServer {

    public static final String HOOK_PATH = "/services/";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, List<String>> messages = new LinkedHashMap<>();

    public ChatWebhookServer(int port) {
        super(port);
    }

    public synchronized ChatWebhookServer hooks(String... names) {
        for (String name : names) {
            messages.putIfAbsent(name, new ArrayList<>());
        }
        return this;
    }

    public String hookUrl(String name) {
        return url() + HOOK_PATH + name;
    }

    /** The texts posted to a hook, oldest first. */
    public synchronized List<String> messages(String name) {
        return new ArrayList<>(messages.get(name));
    }

    @Override
    protected Response answer(Request request) throws Exception {
        List<String> hook = request.path.startsWith(HOOK_PATH) ? messages.get(request.path.substring(HOOK_PATH.length())) : null;
        if (hook == null || !"POST".equals(request.method)) {
            return new Response(404, "text/plain;charset=utf-8", "no_service");
        }
        JsonNode body;
        try {
            body = JSON.readTree(request.body);
        } catch (Exception e) {
            body = null;
        }
        if (body == null || !body.isObject()) {
            return new Response(400, "text/plain;charset=utf-8", "invalid_payload");
        }
        if (body.path("text").asText("").isEmpty()) {
            return new Response(400, "text/plain;charset=utf-8", "no_text");
        }
        hook.add(body.path("text").asText());
        System.out.println("Chat webhook " + request.path + " received: " + body.path("text").asText());
        return new Response(200, "text/plain;charset=utf-8", "ok");
    }
}

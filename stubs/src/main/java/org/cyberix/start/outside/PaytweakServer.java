// Stand-in for the payment-link API (Paytweak): the hello / verify / links / quit handshake over the API keys it holds, and the links it created.
package org.cyberix.start.outside;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST hello/ (header Paytweak-API-KEY: a public key it holds) gives a Paytweak-Security-Token; POST verify/ (header
 * Paytweak-USER-TOKEN: Base64 of that security token followed by the key pair's private key) gives a
 * Paytweak-Work-Token; POST links/ (header Paytweak-Token: a live work token, form fields order_id and amount…)
 * creates a payment link and answers code OK with order_id and url; an order id already linked is refused (code KO);
 * POST quit/ ends the work token. Wrong keys or tokens: HTTP 401, code KO.
 */
public class PaytweakServer extends OutsideServer {

    private final Map<String, String> privateKeys = new HashMap<>();

    private final Map<String, String> securityTokens = new HashMap<>();

    private final Map<String, String> workTokens = new HashMap<>();

    private final Map<String, Map<String, String>> links = new LinkedHashMap<>();

    public PaytweakServer(int port) {
        super(port);
    }

    /** Holds an API key pair. */
    public synchronized PaytweakServer keyPair(String publicKey, String privateKey) {
        privateKeys.put(publicKey, privateKey);
        return this;
    }

    /** The links created, by order id: the form fields received plus url and the public key used. */
    public synchronized Map<String, Map<String, String>> links() {
        return new LinkedHashMap<>(links);
    }

    @Override
    protected Response answer(Request request) {
        if (!"POST".equals(request.method)) {
            return ko(405, "POST only");
        }
        String path = request.path.endsWith("/") ? request.path : request.path + "/";
        if (path.endsWith("/hello/")) {
            String publicKey = request.header("Paytweak-API-KEY");
            if (publicKey == null || !privateKeys.containsKey(publicKey)) {
                return ko(401, "unknown API key");
            }
            String token = UUID.randomUUID().toString();
            securityTokens.put(token, publicKey);
            return Response.json(200, "{\"code\":\"OK\",\"Paytweak-Security-Token\":" + quote(token) + "}");
        }
        if (path.endsWith("/verify/")) {
            String userToken = request.header("Paytweak-USER-TOKEN");
            String decoded = userToken == null ? "" : new String(Base64.getDecoder().decode(userToken), StandardCharsets.UTF_8);
            for (Map.Entry<String, String> e : new ArrayList<>(securityTokens.entrySet())) {
                if (decoded.equals(e.getKey() + privateKeys.get(e.getValue()))) {
                    securityTokens.remove(e.getKey());
                    String work = UUID.randomUUID().toString();
                    workTokens.put(work, e.getValue());
                    return Response.json(200, "{\"code\":\"OK\",\"Paytweak-Work-Token\":" + quote(work) + "}");
                }
            }
            return ko(401, "invalid user token");
        }
        String publicKey = workTokens.get(String.valueOf(request.header("Paytweak-Token")));
        if (path.endsWith("/quit/")) {
            if (publicKey == null) {
                return ko(401, "invalid token");
            }
            workTokens.remove(request.header("Paytweak-Token"));
            return Response.json(200, "{\"code\":\"OK\",\"message\":\"bye\"}");
        }
        if (path.endsWith("/links/")) {
            if (publicKey == null) {
                return ko(401, "invalid token");
            }
            Map<String, String> form = request.form();
            String orderId = form.get("order_id");
            if (orderId == null || orderId.isBlank() || form.get("amount") == null) {
                return ko(400, "order_id and amount are required");
            }
            try {
                new java.math.BigDecimal(form.get("amount"));
            } catch (NumberFormatException e) {
                return ko(400, "invalid amount " + form.get("amount"));
            }
            if (links.containsKey(orderId)) {
                return Response.json(200, "{\"code\":\"KO\",\"message\":\"order_id already used\",\"order_id\":" + quote(orderId) + "}");
            }
            Map<String, String> link = new LinkedHashMap<>(form);
            link.put("url", url() + "/pay/" + (links.size() + 1));
            link.put("publicKey", publicKey);
            links.put(orderId, link);
            return Response.json(200, "{\"code\":\"OK\",\"message\":\"link created\",\"order_id\":" + quote(orderId) + ",\"url\":" + quote(link.get("url"))
                + "}");
        }
        return ko(404, "unknown service " + request.path);
    }

    private static Response ko(int status, String message) {
        return Response.json(status, "{\"code\":\"KO\",\"message\":" + quote(message) + "}");
    }
}

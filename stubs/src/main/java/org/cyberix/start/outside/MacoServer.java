// Stand-in for the MACO REST API and its OAuth token endpoint: issues tokens to the clients and users it holds and keeps the pod maco records sent to it.
package org.cyberix.start.outside;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Token: POST {@value #TOKEN_PATH} (form: client_id, client_secret, grant_type password with username/password, or
 * refresh_token with refresh_token) answers access_token, expires_in, refresh_token, refresh_expires_in; 401 for wrong
 * credentials or an unknown refresh token. API under {@value #API_PATH} with "Authorization: Bearer" a live access
 * token (else 401): POST /macoPodMaco creates a record (201, the record with its id), PUT /macoPodMaco/{id} updates
 * one (404 if unknown), POST /macoPodMaco/list answers {"total":n,"data":[…]} for the records matching every filter
 * {"key","operation":"=","value"}.
 */
public class MacoServer extends OutsideServer {

    public static final String TOKEN_PATH = "/auth/token";

    public static final String API_PATH = "/rest/api/v2";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> clients = new HashMap<>();

    private final Map<String, String> users = new HashMap<>();

    private final Map<String, Long> accessTokens = new HashMap<>();

    private final Map<String, String> refreshTokens = new HashMap<>();

    private final Map<Long, ObjectNode> records = new LinkedHashMap<>();

    private long accessTokenSeconds = 300;

    public MacoServer(int port) {
        super(port);
    }

    public synchronized MacoServer client(String clientId, String secret) {
        clients.put(clientId, secret);
        return this;
    }

    public synchronized MacoServer user(String username, String password) {
        users.put(username, password);
        return this;
    }

    /** Lifetime of the access tokens issued from now on (expires_in). */
    public synchronized MacoServer accessTokenSeconds(long seconds) {
        accessTokenSeconds = seconds;
        return this;
    }

    public String tokenUrl() {
        return url() + TOKEN_PATH;
    }

    public String apiUrl() {
        return url() + API_PATH;
    }

    /** The pod maco records held, by id. */
    public synchronized Map<Long, JsonNode> records() {
        return new LinkedHashMap<>(records);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if (request.path.equals(TOKEN_PATH)) {
            return token(request.form());
        }
        String bearer = request.header("Authorization");
        Long expiry = bearer != null && bearer.startsWith("Bearer ") ? accessTokens.get(bearer.substring(7)) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return Response.json(401, "{\"message\":\"invalid or expired token\"}");
        }
        String path = request.path.startsWith(API_PATH) ? request.path.substring(API_PATH.length()) : request.path;
        if (path.equals("/macoPodMaco/list") && "POST".equals(request.method)) {
            JsonNode filters = JSON.readTree(request.body).path("filters");
            ArrayNode data = JSON.createArrayNode();
            for (ObjectNode record : records.values()) {
                boolean match = true;
                for (JsonNode f : filters) {
                    if (!"=".equals(f.path("operation").asText()) || !f.path("value").asText().equals(record.path(f.path("key").asText()).asText(null))) {
                        match = false;
                    }
                }
                if (match) {
                    data.add(record);
                }
            }
            ObjectNode answer = JSON.createObjectNode();
            answer.put("total", data.size());
            answer.set("data", data);
            return Response.json(200, JSON.writeValueAsString(answer));
        }
        if (path.equals("/macoPodMaco") && "POST".equals(request.method)) {
            JsonNode body = JSON.readTree(request.body);
            if (!body.isObject()) {
                return Response.json(400, "{\"message\":\"a JSON object is expected\"}");
            }
            long id = records.size() + 1;
            ObjectNode record = ((ObjectNode) body).deepCopy();
            record.put("id", id);
            records.put(id, record);
            return Response.json(201, JSON.writeValueAsString(record));
        }
        if (path.startsWith("/macoPodMaco/") && "PUT".equals(request.method)) {
            long id;
            try {
                id = Long.parseLong(path.substring("/macoPodMaco/".length()));
            } catch (NumberFormatException e) {
                return Response.json(400, "{\"message\":\"bad id\"}");
            }
            ObjectNode record = records.get(id);
            if (record == null) {
                return Response.json(404, "{\"message\":\"no pod maco " + id + "\"}");
            }
            record.setAll((ObjectNode) JSON.readTree(request.body));
            record.put("id", id);
            return Response.json(200, JSON.writeValueAsString(record));
        }
        return Response.json(404, "{\"message\":\"unknown resource\"}");
    }

    private Response token(Map<String, String> form) throws Exception {
        String secret = clients.get(form.get("client_id"));
        if (secret == null || !secret.equals(form.get("client_secret"))) {
            return Response.json(401, "{\"error\":\"invalid_client\"}");
        }
        String user;
        if ("password".equals(form.get("grant_type"))) {
            user = form.get("username");
            String password = users.get(user);
            if (password == null || !password.equals(form.get("password"))) {
                return Response.json(401, "{\"error\":\"invalid_grant\"}");
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.remove(form.get("refresh_token"));
            if (user == null) {
                return Response.json(400, "{\"error\":\"invalid_grant\"}");
            }
        } else {
            return Response.json(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + accessTokenSeconds * 1000);
        refreshTokens.put(refresh, user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", access);
        answer.put("expires_in", accessTokenSeconds);
        answer.put("refresh_token", refresh);
        answer.put("refresh_expires_in", 1800);
        answer.put("token_type", "Bearer");
        return Response.json(200, JSON.writeValueAsString(answer));
    }

    List<String> liveTokens() {
        return new ArrayList<>(accessTokens.keySet());
    }
}

// Stand-in for the card programme's back-office auth endpoint (leclerc.siplec.ccpro): checks an id and passphrase it holds and issues a signed JWT.
package org.cyberix.start.outside;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST {"id":…,"passphrase":…} (JSON): 200 with {"jwt":…,"utilisateur":{…},"applications":[…]} for an account it holds,
 * 401 for a wrong id or passphrase, 400 for a body that is not such JSON. Tokens are HS256-signed with the server's key
 * ({@link #verify} checks one).
 */
public class BackOfficeAuthServer extends OutsideServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final class Account {
        final String passphrase;
        final Map<String, String> user;
        final List<String> applications;

        Account(String passphrase, Map<String, String> user, List<String> applications) {
            this.passphrase = passphrase;
            this.user = user;
            this.applications = applications;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();

    private final byte[] key = ("bo-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);

    private final List<String> issued = new ArrayList<>();

    public BackOfficeAuthServer(int port) {
        super(port);
    }

    /** Holds an account: its passphrase, its user's login and name, the codes of its applications. */
    public synchronized BackOfficeAuthServer account(String id, String passphrase, String login, String name, String... applications) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("login", login);
        user.put("nom", name);
        accounts.put(id, new Account(passphrase, user, List.of(applications)));
        return this;
    }

    /** Tokens issued so far. */
    public synchronized List<String> issued() {
        return new ArrayList<>(issued);
    }

    /** The account id a token of this server was issued for, or null if the token is not one of its own. */
    public String verify(String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        return JSON.readTree(Base64.getUrlDecoder().decode(parts[1])).path("sub").asText(null);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return Response.json(405, "{\"message\":\"POST only\"}");
        }
        JsonNode body;
        try {
            body = JSON.readTree(request.body);
        } catch (Exception e) {
            return Response.json(400, "{\"message\":\"body is not JSON\"}");
        }
        if (body == null || !body.hasNonNull("id") || !body.hasNonNull("passphrase")) {
            return Response.json(400, "{\"message\":\"id and passphrase are required\"}");
        }
        Account account = accounts.get(body.get("id").asText());
        if (account == null || !account.passphrase.equals(body.get("passphrase").asText())) {
            return Response.json(401, "{\"message\":\"invalid credentials\"}");
        }
        long now = System.currentTimeMillis() / 1000;
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"sub\":" + quote(body.get("id").asText()) + ",\"login\":" + quote(account.user.get("login")) + ",\"iat\":" + now
            + ",\"exp\":" + (now + 3600) + ",\"jti\":" + (issued.size() + 1) + "}");
        String jwt = header + "." + payload + "." + sign(header + "." + payload);
        issued.add(jwt);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("jwt", jwt);
        answer.put("utilisateur", account.user);
        List<Map<String, String>> applications = new ArrayList<>();
        for (String code : account.applications) {
            applications.add(Map.of("code", code));
        }
        answer.put("applications", applications);
        return Response.json(200, JSON.writeValueAsString(answer));
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

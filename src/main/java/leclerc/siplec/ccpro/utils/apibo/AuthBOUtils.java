/*
 * Obtains a token from a back-office authentication endpoint. auth reads an id, a passphrase and a
 * URL from ParamBean, posts the id and passphrase as a JSON object, and hands a 200 response body
 * to convert, which maps it onto JWTToken through the shared Jackson mapper. Transport failures,
 * interruption and any non-200 status become RuntimeException, whose message carries the URL and a
 * redacted copy of the request body. The ObjectMapper and HttpClient are static and reused by
 * every call; getHttpClientWithTimeout builds a separate client that auth does not use.
 */
package leclerc.siplec.ccpro.utils.apibo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.ParamBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthBOUtils {
    private static final Logger log = LoggerFactory.getLogger(AuthBOUtils.class);

    // Helper class only
    private AuthBOUtils() {
    }

    /**
     * Target of the response mapping: Jackson fills these public fields from the keys jwt,
     * utilisateur and applications, and ignores any other key because the mapper disables
     * FAIL_ON_UNKNOWN_PROPERTIES.
     */
    public static class JWTToken {
        public String jwt;

        public Map<String, String> utilisateur;

        public List<Map<String, String>> applications;
    }

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final HttpClient httpClient = HttpClient.newHttpClient();
    private static final ParamBean paramBean = ParamBean.getInstance();

    public static JWTToken auth() {
        String boId = paramBean.getProperty("DEPLOY_BO_AUTH_ID", null);
        String boPass = paramBean.getProperty("DEPLOY_BO_AUTH_PASSPHRASE", null);
        String boUrl = paramBean.getProperty("DEPLOY_BO_AUTH_URL", null);

        // A missing property is sent as the literal text "null" rather than a JSON null, so both
        // keys always carry string values.
        String idValue = boId == null ? "null" : boId;
        String passValue = boPass == null ? "null" : boPass;
        String body;
        try {
            body = mapper.writeValueAsString(Map.of("id", idValue, "passphrase", passValue));
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Failed to serialize auth body", e);
        }
        // The passphrase must not end up in exception messages
        String safeBody = "{\"id\":\"" + idValue + "\",\"passphrase\":\"***\"}";

        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(boUrl))
                .header("Content-Type", "application/json;charset=utf-8")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();

        HttpResponse<String> rawResponse;
        try {
            rawResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the interrupted send cleared, so code higher up can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException(
                    String.format("Auth request interrupted. URL=%s body=%s exception=%s", boUrl, safeBody, e.getMessage()), e);
        } catch (IOException e) {
            throw new RuntimeException(
                    String.format("Auth request failed. URL=%s body=%s exception=%s", boUrl, safeBody, e.getMessage()), e);
        }

        if (rawResponse.statusCode() != 200) {
            throw new RuntimeException(String.format("Auth request failed: HTTP %d, URL=%s, body=%s, response=%s",
                    rawResponse.statusCode(), boUrl, safeBody, rawResponse.body()));
        }

        // Only the length is logged, so the token text stays out of the debug log.
        log.debug("Auth raw response received, length={}", rawResponse.body() == null ? 0 : rawResponse.body().length());

        return convert(rawResponse.body());
    }

    private static JWTToken convert(String from) {
        // An empty or missing body gives null instead of an exception, so auth can return null
        // even after HTTP 200.
        if (from == null || from.isEmpty()) return null;
        try {
            return mapper.readValue(from, JWTToken.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call builds a new client, and the timeout bounds only connection setup, not the wait
     * for a response.
     */
    public static HttpClient getHttpClientWithTimeout(int seconds) {
        return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(seconds)).build();
    }
}

/*
 * Supplies bearer tokens from the endpoint configured under maco.token.url and gets them lazily on
 * demand. A cached Token is reused while it is valid; otherwise a refresh_token grant is tried,
 * with a fallback to a password grant. Both grants post a form body through requestToken, and
 * treatTokenResponse then replaces or clears the shared token field. The container write lock runs
 * the check-then-renew sequence for one caller at a time.
 */
package org.obroto.admin.cache;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.slf4j.Logger;

/**
 * Manages MACO bearer tokens and renews them lazily when callers request a token.
 * Access is serialized by the EJB container through a singleton write lock.
 */

@Singleton
@Lock(LockType.WRITE)
public class TokenManagerBean {

	@Inject
	private Logger log;

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	/**
	 * The client is built once with the JVM's default TLS key and trust managers; a failure there
	 * surfaces during class initialisation.
	 */
	private static final HttpClient HTTP_CLIENT = createHttpClient();
	private static final int TIMEOUT_DURATION = 20;
	private static final String MACO_USERNAME = "maco.login";
	private static final String MACO_PASSWORD = "maco.passWord";
	private static final String MACO_LOGIN_URL = "maco.token.url";
	private static final String MACO_CLIENT_ID = "maco.client_id";
	private static final String MACO_CLIENT_SECRET = "maco.client_secret";
	private static final String GRANT_TYPE = "grant_type";
	private static final String GRANT_TYPE_PASSWORD = "password";
	private static final String GRANT_TYPE_REFRESH = "refresh_token";
	private static final String CLIENT_ID = "client_id";
	private static final String CLIENT_SECRET = "client_secret";
	private static final String SCOPE = "scope";
	private static final String SCOPE_OPENID = "openid";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	/**
	 * The shared cached token. It is null before the first request, after clearToken, and after
	 * any failed or unparseable token response.
	 */
	private volatile Token token;
	
	@Inject
	private ParamBeanFactory paramBeanFactory;

	/**
	 * The %s receives the underlying error message, or an empty string when a renewal leaves no
	 * valid token.
	 */
	private static final String GET_TOKEN_ERROR_MESSAGE = "La récuperation du token maco a rencontré une erreur : %s";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String REFRESH_TOKEN_RESPONSE = "refresh_token";
	private static final String EXPIRES_IN = "expires_in";
	private static final String REFRESH_EXPIRES_IN = "refresh_expires_in";

	// =========================
	// PUBLIC API
	// =========================

	public String getBearerAuthorization() {
		return "Bearer " + getAccessToken();
	}

	/**
	 * Renews at most once per call and throws if the token is still invalid afterwards. For
	 * example, a response without a positive expires_in leaves expireAt null and fails here.
	 */
	public String getAccessToken() {
		if (isAccessTokenValid()) {
			return token.getToken();
		}

		refreshOrLogin();

		if (!isAccessTokenValid()) {
			throw new BusinessException(String.format(GET_TOKEN_ERROR_MESSAGE, ""));
		}

		return token.getToken();
	}

	/**
	 * If a refresh gets a non-200 reply, the token is cleared, the second check fails, and a
	 * password login follows. A successful refresh that returns no refresh token also leads to a
	 * login. Exceptions from the request itself propagate without any login attempt.
	 */
	public void refreshOrLogin() {
		if (isRefreshTokenValid()) {
			refreshToken();
			if (!isRefreshTokenValid()) {
				login();
			}
		} else {
			login();
		}
	}
	
	/**
	 * With the token dropped, the next getAccessToken skips the refresh path and logs in with the
	 * password grant.
	 */
	public void clearToken() {
		token = null;
	}

	private void login() {
		requestToken(buildLoginParams());
	}

	private void refreshToken() {
		requestToken(buildRefreshParams(token.getRefreshToken()));
	}

	// =========================
	// TOKEN STATE HELPERS
	// =========================

	private boolean isAccessTokenValid() {
		return token != null && token.isValid();
	}

	private boolean isRefreshTokenValid() {
		return token != null && token.isRefreshValid();
	}

	// =========================
	// HTTP LOGIC
	// =========================

	private void requestToken(Map<String, String> params) {
		try {
			// Only the values are URL-encoded as UTF-8; the keys are fixed ASCII names.
			String getTokenBody = params.entrySet().stream()
					.map(entry -> entry.getKey() + "=" + encode(entry.getValue()))
					.collect(Collectors.joining("&"));
			HttpRequest request = HttpRequest.newBuilder()
					.uri(URI.create(getProperties(MACO_LOGIN_URL)))
					.timeout(Duration.ofSeconds(TIMEOUT_DURATION))
					.header(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM_URLENCODED)
					.header(HEADER_ACCEPT, CONTENT_TYPE_JSON)
					.POST(HttpRequest.BodyPublishers.ofString(getTokenBody))
					.version(HttpClient.Version.HTTP_1_1)
					.build();
			HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			treatTokenResponse(response);
		} catch (BusinessException e) {
			throw e;
		} catch (Exception e) {
			throw new BusinessException(String.format(GET_TOKEN_ERROR_MESSAGE,
					e.getLocalizedMessage()), e);
		}
	}

	private Map<String, String> buildLoginParams() {
		// Map.of rejects null values, which the settings never are here, because getProperties
		// throws on blank ones.
		return new LinkedHashMap<>(Map.of(
				CLIENT_ID, getProperties(MACO_CLIENT_ID),
				CLIENT_SECRET, getProperties(MACO_CLIENT_SECRET),
				GRANT_TYPE, GRANT_TYPE_PASSWORD,
				SCOPE, SCOPE_OPENID,
				USERNAME, getProperties(MACO_USERNAME),
				PASSWORD, getProperties(MACO_PASSWORD)
		));
	}

	private Map<String, String> buildRefreshParams(String refreshToken) {
		return new LinkedHashMap<>(Map.of(
				CLIENT_ID, getProperties(MACO_CLIENT_ID),
				CLIENT_SECRET, getProperties(MACO_CLIENT_SECRET),
				GRANT_TYPE, GRANT_TYPE_REFRESH,
				"refresh_token", refreshToken
		));
	}

	// =========================
	// RESPONSE HANDLING
	// =========================

	private void treatTokenResponse(HttpResponse<String> response) {
		// Only status 200 is accepted. Any other status, or a body that fails to parse, clears the
		// token without throwing, so the callers detect the missing token themselves.
		if (response.statusCode() == 200) {
			try {
				token = parseToken(response.body());
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
				treatTokenError(response);
			}
		} else {
			treatTokenError(response);
		}
	}

	/** Logs the failed response and clears the current token; does not throw. */
	private void treatTokenError(HttpResponse<String> response) {
		log.error("Impossible de récuperer un token : status => {}, response => {}",
				response.statusCode(), response.body());
		token = null;
	}

	private Token parseToken(String json) throws IOException {
		JsonNode node = OBJECT_MAPPER.readTree(json);
		// asText(null) gives null for an absent field, so a missing or blank access_token fails
		// parsing and clears the token.
		String accessToken = node.path(ACCESS_TOKEN).asText(null);
		if (accessToken == null || accessToken.isBlank()) {
			throw new IOException("access_token missing in token response");
		}
		long expiresIn = node.path(EXPIRES_IN).asLong(0);
		String refreshToken = node.path(REFRESH_TOKEN_RESPONSE).asText(null);
		long refreshExpiresIn = node.path(REFRESH_EXPIRES_IN).asLong(0);
		// Relative lifetimes in seconds become instants at parse time. For example, expires_in 300
		// gives now plus 5 minutes, which isValid accepts for about 3 minutes.
		Instant expireAt = expiresIn > 0 ? Instant.now().plusSeconds(expiresIn) : null;
		Instant refreshExpireAt = refreshExpiresIn > 0 ? Instant.now().plusSeconds(refreshExpiresIn) : null;
		return new Token(accessToken, expireAt, refreshToken, refreshExpireAt);
	}

	// =========================
	// UTILITIES
	// =========================

	private String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static HttpClient createHttpClient() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments select the JVM's default key managers and trusted certificates.
			sslContext.init(null, null, new SecureRandom());

			return HttpClient.newBuilder()
					.sslContext(sslContext)
					.build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			throw new IllegalStateException("Unable to create HTTP client", e);
		}
	}
	
	private String getProperties(String key) {
		// A missing key defaults to the empty string, so missing and blank settings both throw
		// with the key's name.
		String value = paramBeanFactory.getInstance().getProperty(key, "");
		if(StringUtils.isBlank(value)) {
			throw new BusinessException("Property " + key + " non configuré.");
		}
		return value;
	}
}

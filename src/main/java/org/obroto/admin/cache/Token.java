/*
 * Holds an access token and its expiry, with an optional refresh token and its own expiry. The
 * validity checks treat anything that expires within two minutes as already expired, and equality
 * compares only the access token string.
 */
package org.obroto.admin.cache;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

/**
 * Bearer token container with access token and optional refresh token validity checks.
 */
public class Token {

	/**
	 * For example, a token that expires in 90 seconds is invalid, since now plus 2 minutes is not
	 * before expireAt.
	 */
	private static final Duration EXPIRATION_MARGIN = Duration.ofMinutes(2);
	private final String token;
	private final Instant expireAt;
	private final String refreshToken;
	private final Instant refreshExpireAt;

	public Token(String token, Instant expireAt) {
		this(token, expireAt, null, null);
    }
	
	public Token(String token, Instant expireAt, String refreshToken, Instant refreshExpireAt) {
		this.token = token;
		this.expireAt = expireAt;
		this.refreshToken = refreshToken;
		this.refreshExpireAt = refreshExpireAt;
	}

	public String getToken() {
		return token;
	}

	public Instant getExpireAt() {
		return expireAt;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public Instant getRefreshExpireAt() {
		return refreshExpireAt;
	}

	/**
	 * A null token or null expiry is invalid; the expiry is null when the server gave no positive
	 * lifetime.
	 */
	public boolean isValid() {
		return token != null 
				&& expireAt != null
				&& Instant.now().plus(EXPIRATION_MARGIN).isBefore(expireAt);
	}

	public boolean isRefreshValid() {
		return refreshToken != null
				&& refreshExpireAt != null
				&& Instant.now().plus(EXPIRATION_MARGIN).isBefore(refreshExpireAt);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Token other = (Token) o;
		return Objects.equals(token, other.token);
	}

	@Override
	public int hashCode() {
		return Objects.hash(token);
	}
}

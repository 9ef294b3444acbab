/*
 * Holds an access token and its expiry as plain mutable properties, set by the two-argument
 * constructor or the setters; isValid tests whether the token can still be used, and equals and
 * hashCode compare tokens by value.
 */
package com.obroto.mulesoft;

import java.util.Date;
import java.util.Objects;

/**
 * Mulesoft access token with its expiry date; it is valid while it is set and not expired.
 */
public class TokenDto {
    private String accessToken;
    private Date expirationDate;

    public TokenDto() {
    }

    public TokenDto(String accessToken, Date expirationDate) {
        this.accessToken = accessToken;
        this.expirationDate = expirationDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * A null expiry counts as never expiring, so a non-empty token without a date stays valid; the
     * date is compared with the clock on every call, so the result can turn false later.
     */
    public boolean isValid() {
        return accessToken != null && !accessToken.isEmpty()
                && (expirationDate == null || expirationDate.after(new Date()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenDto)) {
            return false;
        }
        TokenDto other = (TokenDto) o;
        // Both fields take part, so the same token with two different expiry dates gives two
        // unequal objects; Objects.equals accepts null on either side.
        return Objects.equals(accessToken, other.accessToken) && Objects.equals(expirationDate, other.expirationDate);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal tokens always share a hash.
        return Objects.hash(accessToken, expirationDate);
    }
}

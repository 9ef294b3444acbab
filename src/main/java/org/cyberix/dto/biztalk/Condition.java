/*
 * Carries one price condition as three strings, mapped to the JSON keys "@type", "Amount" and
 * "Currency". The amount stays text, so no number parsing or rounding happens here. Equality and
 * hashing use all three fields, so two conditions match only when type, amount and currency all
 * match.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A price condition of an order item: condition type (e.g. PR00), amount and currency.
 */
public class Condition {

    /**
     * The "@" is part of the JSON key and is written exactly as given.
     */
    @JsonProperty("@type")
    private String type;

    @JsonProperty("Amount")
    private String amount;

    @JsonProperty("Currency")
    private String currency;

    public Condition() {
    }

    public Condition(String type, String amount, String currency) {
        this.type = type;
        this.amount = amount;
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Condition)) return false;
        Condition other = (Condition) o;
        // Amount is compared as text, so "10.0" and "10.00" are different conditions.
        return Objects.equals(type, other.type) && Objects.equals(amount, other.amount) && Objects.equals(currency, other.currency);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, currency);
    }
}

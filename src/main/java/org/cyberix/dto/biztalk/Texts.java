/*
 * Wraps a single Text under the JSON key "Text", producing {"Text": {"Content": ...}}; it holds
 * one text, not a list, and equality follows the wrapped text.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Wrapper of one text of an order item.
 */
public class Texts {

    @JsonProperty("Text")
    private Text text;

    public Texts() {
    }

    public Texts(Text text) {
        this.text = text;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Texts)) return false;
        Texts other = (Texts) o;
        return Objects.equals(text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}

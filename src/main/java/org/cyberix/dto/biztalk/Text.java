/*
 * One free-text line, mapped to the JSON key "Content"; equality and hashing use only that string,
 * so two lines with the same content are equal, and two null contents are equal too.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A free text line of an order item.
 */
public class Text {

    @JsonProperty("Content")
    private String content;

    public Text() {
    }

    public Text(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Text)) return false;
        Text other = (Text) o;
        return Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content);
    }
}

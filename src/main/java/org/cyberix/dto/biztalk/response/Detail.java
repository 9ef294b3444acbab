/*
 * One message of a feedback, read from the JSON keys "Code" and "Message" as plain strings;
 * unknown keys are ignored, and absent keys leave the field null.
 */
package org.cyberix.dto.biztalk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One detail message of a business feedback.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Detail {

    @JsonProperty("Code")
    private String code;

    @JsonProperty("Message")
    private String message;

    public Detail() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

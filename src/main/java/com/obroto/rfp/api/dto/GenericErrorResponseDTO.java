/*
 * Carries an API error as three string fields and renders itself as JSON through one shared
 * Jackson mapper, which serializes the getter properties.
 */
package com.obroto.rfp.api.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Error body returned by the RFP API: an error code, a short error label and a message.
 * toString gives the JSON body.
 */
public class GenericErrorResponseDTO {

    /**
     * Built once and shared by every instance; no extra configuration is applied to it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String code;
    private String error;
    private String message;

    public GenericErrorResponseDTO() {
    }

    public GenericErrorResponseDTO(String code, String error, String message) {
        this.code = code;
        this.error = error;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        try {
            // Jackson writes the three getter properties, with null fields written as JSON null,
            // for example {"code":"404","error":"Not Found","message":"x"}.
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // The fallback builds the JSON by hand with the raw values inside quotes, so a null
            // field appears as the quoted text "null".
            return "{\"code\":\"" + code + "\",\"error\":\"" + error + "\",\"message\":\"" + message + "\"}";
        }
    }
}

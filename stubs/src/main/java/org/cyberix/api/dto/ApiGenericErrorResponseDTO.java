// Stand-in for the billing platform's ApiGenericErrorResponseDTO (status, error and message of a failed API call): only the members this project uses.
package org.cyberix.api.dto;

import java.io.Serializable;

public class ApiGenericErrorResponseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    private String error;
    private String message;

    public ApiGenericErrorResponseDTO(String status, String error, String message) {
        this.status = status;
        this.error = error;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{\"status\":\"" + status + "\",\"error\":\"" + error + "\",\"message\":\"" + message + "\"}";
    }
}

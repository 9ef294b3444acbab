package com.obroto.api;

/**
 * Business error of an inbound API call, carrying the error code returned to the client.
 */
public class BusinessHttpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The code is stored apart from the message, and neither is checked for null.
     */
    private final String errorCode;

    public BusinessHttpException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

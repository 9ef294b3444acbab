/*
 * Business exception that carries an HTTP status besides the error code and message; the
 * two-argument constructor sets the status to 500.
 */
package com.obroto.api;

public class BusinessAPIException extends BusinessHttpException {

    private final int httpStatus;

    public BusinessAPIException(String errorCode, String message) {
        this(500, errorCode, message);
    }

    public BusinessAPIException(int status, String errorCode, String message) {
        super(errorCode, message);
        this.httpStatus = status;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}

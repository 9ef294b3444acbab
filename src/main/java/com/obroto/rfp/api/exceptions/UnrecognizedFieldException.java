package com.obroto.rfp.api.exceptions;

/**
 * Thrown when a request of the RFP API holds a field or a filter that is not recognized or not
 * well formed.
 */
public class UnrecognizedFieldException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it; the message is passed on as is.
     */
    public UnrecognizedFieldException(String message) {
        super(message);
    }
}

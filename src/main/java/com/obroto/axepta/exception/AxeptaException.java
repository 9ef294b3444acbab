package com.obroto.axepta.exception;

/**
 * Failure of an Axepta file step (for example PGP decryption); the decryption script puts it in
 * its context under "exception".
 */
public class AxeptaException extends Exception {

    /**
     * The decryption script catches this and stores it in its context rather than letting it
     * propagate.
     */
    private static final long serialVersionUID = 1L;

    public AxeptaException(String message) {
        super(message);
    }

    public AxeptaException(String message, Throwable cause) {
        super(message, cause);
    }
}

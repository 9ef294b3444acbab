// Stand-in for the billing platform's UnbalanceAmountException.
package org.cyberix.admin.exception;

public class UnbalanceAmountException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnbalanceAmountException() {
        super();
    }

    public UnbalanceAmountException(String message) {
        super(message);
    }

    public UnbalanceAmountException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnbalanceAmountException(Throwable cause) {
        super(cause);
    }
}

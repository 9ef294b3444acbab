// Stand-in for the billing platform's InvalidScriptException.
package org.cyberix.admin.exception;

public class InvalidScriptException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public InvalidScriptException() {
        super();
    }

    public InvalidScriptException(String message) {
        super(message);
    }

    public InvalidScriptException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidScriptException(Throwable cause) {
        super(cause);
    }
}

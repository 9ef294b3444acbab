// Stand-in for the billing platform's NoAllOperationUnmatchedException.
package org.cyberix.admin.exception;

public class NoAllOperationUnmatchedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoAllOperationUnmatchedException() {
        super();
    }

    public NoAllOperationUnmatchedException(String message) {
        super(message);
    }

    public NoAllOperationUnmatchedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoAllOperationUnmatchedException(Throwable cause) {
        super(cause);
    }
}

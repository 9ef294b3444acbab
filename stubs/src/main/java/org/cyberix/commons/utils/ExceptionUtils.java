// Stand-in for the billing platform's ExceptionUtils: only the members this project uses.
package org.cyberix.commons.utils;

public class ExceptionUtils {

    /** The innermost cause of the exception (the exception itself when it has none). */
    public static Throwable getRootCause(Throwable e) {
        Throwable cause = e;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}

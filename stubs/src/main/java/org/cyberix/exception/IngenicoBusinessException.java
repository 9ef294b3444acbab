// Stand-in for the platform extension's IngenicoBusinessException (unchecked business error with an slf4j-style message): only the members this project uses.
package org.cyberix.exception;

import org.cyberix.admin.exception.BusinessException;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class IngenicoBusinessException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public IngenicoBusinessException(String message) {
        super(message);
    }

    /** The message may hold {} placeholders, filled with the arguments like a log message. */
    public IngenicoBusinessException(String message, Object... arguments) {
        this(MessageFormatter.arrayFormat(message, arguments));
    }

    private IngenicoBusinessException(FormattingTuple formatted) {
        super(formatted.getMessage(), formatted.getThrowable());
    }
}

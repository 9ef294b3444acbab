// Stand-in for the billing platform's ActionForbiddenException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class ActionForbiddenException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public ActionForbiddenException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ACTION_FORBIDDEN);
    }

    public ActionForbiddenException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ACTION_FORBIDDEN);
    }

    public ActionForbiddenException(String message, Throwable cause) {
        super(message, cause);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ACTION_FORBIDDEN);
    }

    public ActionForbiddenException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }
}

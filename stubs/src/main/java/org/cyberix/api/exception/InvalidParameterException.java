// Stand-in for the billing platform's InvalidParameterException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class InvalidParameterException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public InvalidParameterException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.INVALID_PARAMETER);
    }

    public InvalidParameterException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.INVALID_PARAMETER);
    }

    public InvalidParameterException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }

    public InvalidParameterException(String field, String value) {
        this("Invalid value " + value + " for parameter " + field);
    }
}

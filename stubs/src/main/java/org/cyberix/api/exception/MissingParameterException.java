// Stand-in for the billing platform's MissingParameterException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class MissingParameterException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public MissingParameterException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.MISSING_PARAMETER);
    }

    public MissingParameterException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.MISSING_PARAMETER);
    }

    public MissingParameterException(String message, Throwable cause) {
        super(message, cause);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.MISSING_PARAMETER);
    }

    public MissingParameterException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }

    public MissingParameterException(java.util.List<String> missingFields) {
        this("The following parameters are required or contain invalid values: " + String.join(", ", missingFields) + ".");
    }
}

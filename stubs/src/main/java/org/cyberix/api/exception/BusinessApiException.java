// Stand-in for the billing platform's BusinessApiException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class BusinessApiException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public BusinessApiException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.BUSINESS_API_EXCEPTION);
    }

    public BusinessApiException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.BUSINESS_API_EXCEPTION);
    }

    public BusinessApiException(String message, Throwable cause) {
        super(message, cause);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.BUSINESS_API_EXCEPTION);
    }

    public BusinessApiException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }
}

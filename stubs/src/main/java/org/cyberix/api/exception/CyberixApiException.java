// Stand-in for the billing platform's API exception base: an error code and a message.
package org.cyberix.api.exception;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.CyberixApiErrorCodeEnum;

public class CyberixApiException extends BusinessException {

    private static final long serialVersionUID = 1L;

    private CyberixApiErrorCodeEnum errorCodeEnum = CyberixApiErrorCodeEnum.GENERIC_API_EXCEPTION;

    public CyberixApiException() {
        super();
    }

    public CyberixApiException(String message) {
        super(message);
    }

    public CyberixApiException(Throwable cause) {
        super(cause);
    }

    public CyberixApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public CyberixApiException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(message);
        setErrorCodeEnum(errorCode);
    }

    public CyberixApiErrorCodeEnum getErrorCodeEnum() {
        return errorCodeEnum;
    }

    public void setErrorCodeEnum(CyberixApiErrorCodeEnum errorCodeEnum) {
        this.errorCodeEnum = errorCodeEnum;
        setErrorCode(errorCodeEnum == null ? null : errorCodeEnum.name());
    }
}

// Stand-in for the platform extension's IngenicoBusinessApiException (API business error): only the members this project uses.
package org.cyberix.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.exception.BusinessApiException;

public class IngenicoBusinessApiException extends BusinessApiException {

    private static final long serialVersionUID = 1L;

    public IngenicoBusinessApiException(String message) {
        super(message);
    }

    public IngenicoBusinessApiException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }
}

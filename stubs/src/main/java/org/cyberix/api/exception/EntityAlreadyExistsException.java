// Stand-in for the billing platform's EntityAlreadyExistsException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class EntityAlreadyExistsException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public EntityAlreadyExistsException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_ALREADY_EXISTS_EXCEPTION);
    }

    public EntityAlreadyExistsException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_ALREADY_EXISTS_EXCEPTION);
    }

    public EntityAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_ALREADY_EXISTS_EXCEPTION);
    }

    public EntityAlreadyExistsException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }

    public EntityAlreadyExistsException(Class<?> entityClass, String code) {
        this(entityClass.getSimpleName() + " with code=" + code + " already exists.");
    }
}

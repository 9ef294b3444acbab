// Stand-in for the billing platform's EntityDoesNotExistsException.
package org.cyberix.api.exception;

import org.cyberix.api.CyberixApiErrorCodeEnum;

public class EntityDoesNotExistsException extends CyberixApiException {

    private static final long serialVersionUID = 1L;

    public EntityDoesNotExistsException() {
        super();
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
    }

    public EntityDoesNotExistsException(String message) {
        super(message);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
    }

    public EntityDoesNotExistsException(String message, Throwable cause) {
        super(message, cause);
        setErrorCodeEnum(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
    }

    public EntityDoesNotExistsException(CyberixApiErrorCodeEnum errorCode, String message) {
        super(errorCode, message);
    }

    public EntityDoesNotExistsException(Class<?> entityClass, Object code) {
        this(entityClass.getSimpleName() + " with code=" + code + " does not exists.");
    }

    public EntityDoesNotExistsException(Class<?> entityClass, Object value, String field) {
        this(entityClass.getSimpleName() + " with " + field + "=" + value + " does not exists.");
    }
}

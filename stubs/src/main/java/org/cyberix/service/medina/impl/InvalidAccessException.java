// Stand-in for the billing platform's InvalidAccessException (no access point matches a CDR).
package org.cyberix.service.medina.impl;

import org.cyberix.admin.exception.BusinessException;

public class InvalidAccessException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public InvalidAccessException(String message) {
        super(message);
    }
}

// Stand-in for the billing platform's CDRParsingException.
package org.cyberix.service.medina.impl;

import org.cyberix.admin.exception.BusinessException;

public class CDRParsingException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public CDRParsingException(String message) {
        super(message);
    }
}

// Stand-in for the billing platform's BaseRs (base of the REST resource implementations): only the members this project uses.
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.rest.IBaseRs;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRs implements IBaseRs {

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /** Puts the exception into the status: FAIL, its error code and its message. */
    protected void processException(Exception e, ActionStatus status) {
        status.setStatus(ActionStatusEnum.FAIL);
        if (e instanceof CyberixApiException) {
            status.setErrorCode(((CyberixApiException) e).getErrorCodeEnum());
            status.setMessage(e.getMessage());
        } else if (e instanceof BusinessException) {
            status.setErrorCode(CyberixApiErrorCodeEnum.BUSINESS_API_EXCEPTION);
            status.setMessage(e.getMessage());
        } else {
            log.error("Failed to execute API", e);
            status.setErrorCode(CyberixApiErrorCodeEnum.GENERIC_API_EXCEPTION);
            status.setMessage(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }
}

/*
 * Answers whether an access point exists by turning the boolean from IbisAccessApi into an
 * ActionStatus.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.IbisAccessApi;
import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.AccessVerificationRs;

public class AccessVerificationImplRs extends BaseRs implements AccessVerificationRs{

	@Inject
	private IbisAccessApi checkAccessApi;
	
	@Override
	public ActionStatus checkAccess(String accessPointId) {
		// The result starts as SUCCESS, so only a false lookup or an exception changes the
		// outcome.
		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            boolean exist=checkAccessApi.checkAccess(accessPointId);
            if (!exist) {
                result.setStatus(ActionStatusEnum.FAIL);
                result.setErrorCode(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
            }
        } catch (Exception e) {
            // Exceptions are not rethrown here. The same result object goes to the inherited
            // processException and is still returned below.
            processException(e, result);
        }

        return result;
	}

	@Override
	public ActionStatus index() {
		return null;
	}

}

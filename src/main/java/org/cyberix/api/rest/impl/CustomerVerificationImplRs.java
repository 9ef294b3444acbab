/*
 * Checks that a customer exists for a given access number by mapping the boolean from
 * IbisCustomerApi onto an ActionStatus.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.IbisCustomerApi;
import org.cyberix.api.CyberixApiErrorCodeEnum;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.CustomerVerificationRs;

public class CustomerVerificationImplRs extends BaseRs implements CustomerVerificationRs{

	@Inject
	private IbisCustomerApi checkCustomerApi;
	
	@Override
	public ActionStatus checkCustomer(String funcAccessNumber) {
		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            boolean exist=checkCustomerApi.checkCustomer(funcAccessNumber);
            // A false answer is not treated as an exception. It switches the status to FAIL with
            // the not-exists code, while a true answer keeps the default SUCCESS with an empty
            // message.
            if (!exist) {
                result.setStatus(ActionStatusEnum.FAIL);
                result.setErrorCode(CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION);
            }
        } catch (Exception e) {
            processException(e, result);
        }
        return result;
	}

	@Override
	public ActionStatus index() {
		return null;
	}

}

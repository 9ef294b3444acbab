/*
 * Exposes the account-hierarchy endpoint: it logs the received payload, validates it with
 * AutomationValidator, then asks AutomationAPI to create or update the hierarchy and subscription.
 * Any exception, whether from validation or from the API, goes to the inherited processException
 * with the status, so a validation failure stops the call before the API is reached.
 */
package org.cyberix.api.rest.automation.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.AutomationAPI;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.automation.AutomationRs;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.api.validator.AutomationValidator;
import org.cyberix.dto.automation.AccountDTO;

@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class AutomationRsImpl extends BaseRs implements AutomationRs {

    private static final Logger logger = Logger.getLogger(AutomationRsImpl.class.getName());

    @Inject
    private AutomationAPI automationAPI;

    @Override
    public ActionStatus createOrUpdateHierarchy(AccountDTO accountDTO) {

        ActionStatus actionStatus = new ActionStatus();

        try {
            logger.log(Level.INFO, "Start creation of account hierarchy for received payload: " + accountDTO);
            // Runs first so the API only sees payloads that passed every field rule.
            AutomationValidator.validateRequestDTO(accountDTO);
            automationAPI.createOrUpdateAccountHierarchyAndSubscription(accountDTO);
            logger.log(Level.INFO, "End of hierarchy creation");
            actionStatus.setMessage("Account hierarchy created successfully");
        } catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

}

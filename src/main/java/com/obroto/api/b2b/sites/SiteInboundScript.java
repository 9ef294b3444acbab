package com.obroto.api.b2b.sites;

import java.util.Map;

import org.obroto.service.script.CustomScriptInstanceService;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.notification.InboundRequest;

/**
 * Site inbound request: validates the request, checks the GESTION_CLIENT role and runs the action
 * script named by the "actionScript" entry of the context (one of the site action scripts), then
 * writes the JSON status. A read (ReadSitesScript) writes its own response with the sites read.
 */
public class SiteInboundScript extends BaseSiteInboundScript {

    private static final long serialVersionUID = 1L;

    protected static final String ACTION_SCRIPT = "actionScript";

    /**
     * Looked up once per script instance, then reused for every request.
     */
    private final CustomScriptInstanceService readScriptInstanceService = (CustomScriptInstanceService) getServiceInterface(CustomScriptInstanceService.class.getSimpleName());

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        InboundRequest inboundRequest = null;
        try {
            // If this throws, inboundRequest stays null and the catch falls back to the event in
            // the context.
            inboundRequest = validateInboundRequest(context);
            checkAccessRole(context, GESTION_CLIENT_ROLE);
            String actionScript = (String) context.get(ACTION_SCRIPT);
            if (READ_SITES_ACTION_SCRIPT.equals(actionScript)) {
                // Runs in its own transaction, and no success status is written here.
                readScriptInstanceService.callScriptWithNewTransaction(READ_SITES_ACTION_SCRIPT, context);
            } else {
                executeInboundRequest(context, actionScript);
                processSucessResponse(inboundRequest);
            }
        } catch (Exception e) {
            // The request may have failed validation: the failure is written on the event itself.
            InboundRequest event = inboundRequest != null ? inboundRequest : (InboundRequest) context.get(EVENT);
            if (event == null) {
                // There is no event to write the failure to, so it propagates unchanged.
                throw e;
            }
            // The exception is not rethrown, so execute returns normally once the failure is
            // written.
            processFailureResponse(e, event, context);
        }
    }
}

/*
 * Base for inbound site scripts: it checks the incoming request, the caller's role and the target
 * sub-script name, runs that sub-script, then writes a JSON success or failure body back onto the
 * request. The context map is shared state: validateInboundRequest places an errors map in it,
 * fail records a code there before throwing, and processFailureResponse later turns those entries
 * into the response. Call validateInboundRequest before executeInboundRequest, because
 * executeInboundRequest reads that errors map and fail writes into it.
 */
package com.obroto.api.b2b.sites;

import com.obroto.api.BusinessAPIException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obroto.service.script.CustomScriptInstanceService;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;

public abstract class BaseSiteInboundScript extends Script {

    private static final long serialVersionUID = 1L;

    // Technical error handling
    private static final String FAILED = "failed";
    private static final String ERROR_CODE = "errorCode";
    private static final String REASON = "reason";

    private static final String ERR_001 = "TECH_ERR_001";
    private static final String ERR_001_MSG = "Technical error: inboundRequest is null.";
    private static final String ERR_002 = "TECH_ERR_002";
    private static final String ERR_002_MSG = "Technical error: inboundRequest body is empty.";
    private static final String ERR_003 = "TECH_ERR_003";
    private static final String ERR_003_MSG = "Technical error: target action script is empty.";
    private static final String ERR_004 = "TECH_ERR_004";
    private static final String ERR_004_MSG = "Technical error: unkown target action script.";

    // Roles
    protected static final String GESTION_CLIENT_ROLE = "GESTION_CLIENT";

    // Response constants
    protected static final String JSON = "json";
    protected static final String STATUS = "status";
    protected static final String SUCCESS = "success";

    // Context constants
    protected static final String EVENT = "event";
    protected static final String ERRORS = "errors";

    // Sub scripts class names
    protected static final String READ_SITES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ReadSitesScript";
    protected static final String MODIFY_SINGLE_SITE_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ModifySingleSiteScript";
    protected static final String MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ModifyCustomerAccountsScript";
    protected static final String MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassAddVersionsSitesScript";
    protected static final String MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassCreateOrUpdateSiteServicesApiScript";
    protected static final String MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassSitesCloseServiceScript";
    protected static final String MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassUpdateSitesCustomFieldsScript";
    protected static final String MODIFY_ORDER_CONTACTS_SCRIPT = "com.obroto.api.b2b.sites.UpdateOrderContactsScript";
    protected static final String MODIFY_ORDER_WORKFLOW_STATUS_SCRIPT = "com.obroto.api.b2b.sites.UpdateOrderWorkflowStatusScript";
    protected static final String MODIFY_ORDER_CONTRACT_SCRIPT = "com.obroto.api.b2b.sites.UpdateOrderContractScript";

    /**
     * Looked up once per instance by the service's simple class name; executeInboundRequest uses
     * it to start each sub-script.
     */
    private final CustomScriptInstanceService customScriptInstanceService;

    public BaseSiteInboundScript() {
        super();
        this.customScriptInstanceService = (CustomScriptInstanceService) getServiceInterface(CustomScriptInstanceService.class.getSimpleName());
    }

    /**
     * validate InboundRequest and return it.
     * adds the error to context and throws a BusinessException if inboundRequest is not valid
     * @param context context to store errors use context.put("errors", errors)
     * @return inboundRequest
     */
    protected InboundRequest validateInboundRequest(Map<String, Object> context) {
        // A new map is stored before any check so that a failure raised here still leaves a
        // readable errors map for processFailureResponse.
        Map<String, String> errors = new HashMap<>();
        context.put(ERRORS, errors);
        InboundRequest inboundRequest = (InboundRequest) context.getOrDefault(EVENT, null);
        if (inboundRequest == null) {
            // fail throws, so a null request never reaches the body check below.
            fail(errors, ERR_001, ERR_001_MSG);
        }

        if (StringUtils.isBlank(inboundRequest.getBody())) {
            fail(errors, ERR_002, ERR_002_MSG);
        }
        return inboundRequest;
    }

    protected void executeInboundRequest(Map<String, Object> context, String modifySingleSiteActionScript) {
        // Expects the map stored by validateInboundRequest; if it is absent, fail cannot record
        // its code.
        Map<String, String> errors = (Map<String, String>) context.get(ERRORS);
        // A blank name fails here first, so the switch below never receives null.
        if (StringUtils.isBlank(modifySingleSiteActionScript)) {
            fail(errors, ERR_003, ERR_003_MSG);
        }

        // Only the nine listed class names are dispatched, each in its own transaction with the
        // same context; any other name, including READ_SITES_ACTION_SCRIPT, ends in TECH_ERR_004.
        switch (modifySingleSiteActionScript) {
            case MODIFY_SINGLE_SITE_ACTION_SCRIPT : customScriptInstanceService.callScriptWithNewTransaction(MODIFY_SINGLE_SITE_ACTION_SCRIPT, context);
                break;
            case MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT: customScriptInstanceService.callScriptWithNewTransaction(MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT, context);
                break;
            case MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT : customScriptInstanceService.callScriptWithNewTransaction(MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT, context);
                break;
            case MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT : customScriptInstanceService.callScriptWithNewTransaction(MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT, context);
                break;
            case MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT : customScriptInstanceService.callScriptWithNewTransaction(MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT, context);
                break;
            case MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT : customScriptInstanceService.callScriptWithNewTransaction(MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT, context);
                break;
            case MODIFY_ORDER_CONTACTS_SCRIPT :  customScriptInstanceService.callScriptWithNewTransaction(MODIFY_ORDER_CONTACTS_SCRIPT, context);
                break;
            case MODIFY_ORDER_WORKFLOW_STATUS_SCRIPT :  customScriptInstanceService.callScriptWithNewTransaction(MODIFY_ORDER_WORKFLOW_STATUS_SCRIPT, context);
                break;
            case MODIFY_ORDER_CONTRACT_SCRIPT :  customScriptInstanceService.callScriptWithNewTransaction(MODIFY_ORDER_CONTRACT_SCRIPT, context);
                break;
            default : fail(errors, ERR_004, ERR_004_MSG);
        }
    }

    protected void checkAccessRole(Map<String, Object> context, String role) {
        // A missing user and a user without the role are treated alike and both produce a 403.
        CyberixUser mu = (CyberixUser) context.getOrDefault(CONTEXT_CURRENT_USER, null);
        if (mu == null || !mu.hasRole(role)) {
            throw new BusinessAPIException(403, "403_FORBIDDEN", "vous n’avez pas les droits / rôles suffisants");
        }
    }

    /**
     * Writes the fixed body {"status":"success"} with content type "json".
     */
    protected void processSucessResponse(InboundRequest inboundRequest) {
        // Add response content type and the response body
        JSONObject response = new JSONObject();
        response.put(STATUS, SUCCESS);
        inboundRequest.setResponseContentType(JSON);
        inboundRequest.setResponseBody(response.toJSONString());
    }

    protected void processFailureResponse(Exception e, InboundRequest inboundRequest, Map<String, Object> context) {
        // Insertion order is kept so that "status" is serialized before "errors".
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(STATUS, FAILED);

        Map<String, String> errors = (Map<String, String>) context.get(ERRORS);

        List<Object> errorsArray = new ArrayList<>();
        // Each recorded code becomes one {errorCode, reason} entry, for example a null event gives
        // [{"errorCode":"TECH_ERR_001","reason":"Technical error: inboundRequest is null."}]. The
        // errors map is a HashMap, so when it holds several codes their order in this array is not
        // fixed.
        if (MapUtils.isNotEmpty(errors)) {
            for (Map.Entry<String, String> entry : errors.entrySet()) {
                errorsArray.add(toErrorJson(entry.getKey(), entry.getValue()));
            }
        } else {
            // With nothing recorded, the exception message is reported under UNKNOWN_ERROR, or
            // UNKNOWN_REASON when no exception is passed.
            errorsArray.add(toErrorJson("UNKNOWN_ERROR", e != null ? e.getMessage() : "UNKNOWN_REASON"));
        }

        response.put(ERRORS, errorsArray);

        try {
            ObjectMapper mapper = new ObjectMapper();
            inboundRequest.setResponseContentType(JSON);
            inboundRequest.setResponseBody(mapper.writeValueAsString(response));
        } catch (Exception ex) {
            // A serialization failure is rethrown as a BusinessException, leaving the response
            // body unset.
            throw new BusinessException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * LinkedHashMap keeps errorCode ahead of reason in the JSON.
     */
    private Map<String, Object> toErrorJson(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put(ERROR_CODE, code);
        error.put(REASON, message);
        return error;
    }

    private void fail(Map<String, String> errors, String code, String message) {
        // Errors are keyed by code, so recording the same code twice keeps only the latest
        // message; the throw then ends the calling step.
        errors.put(code, message);
        throw new BusinessException(message);
    }
}

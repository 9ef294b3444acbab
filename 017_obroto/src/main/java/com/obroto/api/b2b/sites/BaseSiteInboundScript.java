/*
 * Base for inbound site API scripts: it checks the request carried in the context, hands the
 * context to one named action script in a new transaction, and writes a JSON success or failure
 * body back onto the request. The context map is the shared state. validateInboundRequest puts the
 * "errors" map there, and executeInboundRequest, fail and processFailureResponse read it, so
 * validateInboundRequest must run first. Each check records a code and message in that map before
 * throwing BusinessException, and processFailureResponse turns the recorded entries into the
 * response's error array.
 */
package com.obroto.api.b2b.sites;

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
import org.cyberix.service.script.Script;

public abstract class BaseSiteInboundScript extends Script {

	private static final long serialVersionUID = 1L;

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
	protected static final String GESTION_CLIENT_ROLE = "GESTION_CLIENT";
	protected static final String JSON = "json";
	protected static final String STATUS = "status";
	protected static final String SUCCESS = "success";
	private static final String EVENT = "event";
	protected static final String ERRORS = "errors";

	protected static final String READ_SITES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ReadSitesScript";
	protected static final String MODIFY_SINGLE_SITE_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ModifySingleSiteScript";
	protected static final String MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT = "com.obroto.api.b2b.sites.ModifyCustomerAccountsScript";
	protected static final String MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassAddVersionsSitesScript";
	protected static final String MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassCreateOrUpdateSiteServicesApiScript";
	protected static final String MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassSitesCloseServiceScript";
	protected static final String MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT = "com.obroto.api.b2b.sites.MassUpdateSitesCustomFieldsScript";
	
	/**
	 * Looked up by simple class name when the script instance is built, and used only to dispatch
	 * action scripts.
	 */
	private final CustomScriptInstanceService customScriptInstanceService = (CustomScriptInstanceService) getServiceInterface(CustomScriptInstanceService.class.getSimpleName());

	protected InboundRequest validateInboundRequest(Map<String, Object> context) {
		// Each call puts a new empty map in the context, replacing any map from an earlier call.
		final var errors = new HashMap<String, String>();
		context.put(ERRORS, errors);

		final var inboundRequest = (InboundRequest) context.getOrDefault(EVENT, null);
		// fail throws, so the body check below only runs on a non-null request.
		if (inboundRequest == null) {
			fail(errors, ERR_001, ERR_001_MSG);
		}

		if (StringUtils.isBlank(inboundRequest.getBody())) {
			fail(errors, ERR_002, ERR_002_MSG);
		}

		return inboundRequest;
	}

	protected void executeInboundRequest(final Map<String, Object> context, final String modifySingleSiteActionScript) {

		@SuppressWarnings("unchecked")
		final var errors = (Map<String, String>) context.get(ERRORS);
		// fail throws here, so a null or blank name never reaches the switch, where a null string
		// would raise NullPointerException.
		if (StringUtils.isBlank(modifySingleSiteActionScript)) {
			fail(errors, ERR_003, ERR_003_MSG);
		}

		// Each case passes the same context on, so the called script sees "event" and "errors".
		// Any name not listed ends in the default and fails with TECH_ERR_004.
		switch (modifySingleSiteActionScript) {
		case MODIFY_SINGLE_SITE_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MODIFY_SINGLE_SITE_ACTION_SCRIPT, context);
			break;
		case MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MODIFY_CUSTOMER_ACCOUNTS_ACTION_SCRIPT, context);
			break;
		case MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MASS_ADD_VERSIONS_SITES_ACTION_SCRIPT, context);
			break;
		case MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MASS_CREATE_OR_UPDATE_SITE_SERVICES_ACTION_SCRIPT, context);
			break;
		case MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MASS_SITES_CLOSE_SERVICE_ACTION_SCRIPT, context);
			break;
		case MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT:
			customScriptInstanceService.callScriptWithNewTransaction(MASS_UPDATE_SITES_CUSTOM_FIELDS_ACTION_SCRIPT, context);
			break;
		default:
			fail(errors, ERR_004, ERR_004_MSG);
		}

	}

	@SuppressWarnings("unchecked")
	protected void processSucessResponse(final InboundRequest inboundRequest) {
		JSONObject response = new JSONObject();
		// Gives the body {"status":"success"}.
		response.put(STATUS, SUCCESS);
		inboundRequest.setResponseContentType(JSON);
		inboundRequest.setResponseBody(response.toJSONString());
	}

	protected void processFailureResponse(final Exception e, final InboundRequest inboundRequest,
			final Map<String, Object> context) {

		// LinkedHashMap keeps "status" ahead of "errors" in the serialized body.
		final var response = new LinkedHashMap<String, Object>();
		response.put(STATUS, FAILED);

		@SuppressWarnings("unchecked")
		final var errors = (Map<String, String>) context.get(ERRORS);
		final List<Object> errorsArray = new ArrayList<>();
		// Entries come from a HashMap, so their order in the array is not fixed. For a null
		// request the body becomes
		// {"status":"failed","errors":[{"errorCode":"TECH_ERR_001","reason":"Technical error:
		// inboundRequest is null."}]}.
		if (MapUtils.isNotEmpty(errors)) {
			for (Map.Entry<String, String> entry : errors.entrySet()) {
				errorsArray.add(toErrorJson(entry.getKey(), entry.getValue()));
			}
		} else {
			// Used when no check recorded anything. The reason is the exception message, or
			// "UNKNOWN_REASON" when e is null.
			errorsArray.add(toErrorJson("UNKNOWN_ERROR", e != null ? e.getMessage() : "UNKNOWN_REASON"));
		}
		response.put(ERRORS, errorsArray);

		try {
			final var mapper = new ObjectMapper();
			inboundRequest.setResponseContentType(JSON);
			inboundRequest.setResponseBody(mapper.writeValueAsString(response));
		} catch (final Exception ex) {
			// A serialization failure leaves the response body unset and is rethrown as
			// BusinessException.
			throw new BusinessException(ex.getLocalizedMessage(), ex);
		}
	}

	private Map<String, Object> toErrorJson(String code, String message) {
		final var error = new LinkedHashMap<String, Object>();
		error.put(ERROR_CODE, code);
		error.put(REASON, message);
		return error;
	}

	/**
	 * Recording before throwing lets processFailureResponse report the code later. Since the map
	 * is keyed by code, a repeated code keeps only its last message.
	 */
	private void fail(Map<String, String> errors, String code, String message) {
		errors.put(code, message);
		throw new BusinessException(message);
	}

}

package com.obroto.api.b2b.paiments;

import com.obroto.api.BusinessAPIException;
import com.obroto.api.BusinessHttpException;
import com.obroto.api.b2b.sites.BaseSiteInboundScript;
import com.obroto.api.utils.BigDecimalSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obroto.service.script.CustomScriptInstanceService;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.service.script.ScriptInstanceService;

@SuppressWarnings({"unchecked", "rawtypes", "serial", "unused"})
public abstract class BasePaymentInboundScript extends BaseSiteInboundScript {

    public static final String DATA = "data";
    public static final String TOTAL = "total";

    public static final String ERR_T_500 = "ERR_T_500";
    
    public static final String MULTIPLE_EXCEPTION_CODE = "ERR_T_501";
	public static final String ERROR_MULTIPLE_LIST = "ERROR_MULTIPLE_LIST";
    
    public static final String FAILED = "failed";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "message";
    public static final String GENERIC_ERROR_MESSAGE = "Erreur serveur inattendue";
    
    /** Shared JSON mapper, ignoring unknown properties and using a custom BigDecimal serializer. */
	public static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static {

        // BigDecimal values in every response go through the custom serializer registered on this
        // shared mapper.
        SimpleModule module = new SimpleModule();
        module.addSerializer(BigDecimal.class, new BigDecimalSerializer());
        MAPPER.registerModule(module);
    }
    
    /** The custom script instance service. */
    protected final CustomScriptInstanceService customScriptInstanceService = (CustomScriptInstanceService) getServiceInterface(
            CustomScriptInstanceService.class.getSimpleName());

    protected final ScriptInstanceService scriptInstanceService = (ScriptInstanceService) getServiceInterface(
            ScriptInstanceService.class.getSimpleName());
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void execute(Map<String, Object> context) throws BusinessException {
        // Declared outside the try so the failure handler receives whatever was validated; it
        // stays null when validation itself throws.
        InboundRequest inboundRequest = null;
        try {
            inboundRequest = validateInboundRequest(context);
            executeInboundRequest(inboundRequest, context);
        } catch (Exception e) {
            // Every exception, checked or not, is turned into a JSON error body here instead of
            // propagating, so the caller sees a failed response rather than an exception.
            processFailureResponse(e, inboundRequest, context);
        }
    }


    protected abstract void executeInboundRequest(InboundRequest inboundRequest, Map<String, Object> context);


    /**
     * Builds a default success response containing only the status.
     * Override this method in child classes if a specific success response structure is needed.
     *
     * @param inboundRequest The current inbound request.
     * @param context        The execution context.
     * @return A simple Map representing a success response.
     */
    protected Map<String, Object> createSuccessResponse(InboundRequest inboundRequest, Map<String, Object> context) {
        Map<String, Object> response = new HashMap<>();
        response.put("status", "success");
        return response;
    }

    /**
     * Executes a script either directly or within a new transaction based on the newTransaction flag.
     *
     * @param inboundRequest The current inbound request.
     * @param context The execution context.
     * @param script The script code to execute.
     * @param checkRole if we need to check role .
     * @param newTransaction Whether to execute the script in a new transaction
     */
    protected void executeInboundRequest(InboundRequest inboundRequest, Map<String, Object> context, String script, boolean checkRole, boolean newTransaction) {
    	// Check role if required
        if (checkRole) {
        	// When checkRole is set, the role check runs before the script, so the script is not
        	// executed for a caller who fails it.
        	checkAccessRole(context, "GESTION_CLIENT");
        }     
        // Execute the script
        if (newTransaction) {
            // The new-transaction call lets the script's work commit or roll back on its own; the
            // plain call runs within the caller's transaction.
            customScriptInstanceService.callScriptWithNewTransaction(script, context);
        } else {
            scriptInstanceService.execute(script, context);
        }

        // Create and process the success response
        processSuccessResponse(inboundRequest, context);
    }

    
    /**
     * Creates a success response and sets it to the inbound request.
     *
     * @param inboundRequest The current inbound request.
     * @param context        The execution context.
     */
    protected void processSuccessResponse(InboundRequest inboundRequest, Map<String, Object> context) {
        try {
            // Build the response map using the dedicated sub-method
            Map<String, Object> response = createSuccessResponse(inboundRequest, context);

            inboundRequest.setResponseContentType("json");
            inboundRequest.setResponseBody(MAPPER.writeValueAsString(response));

        } catch (JsonProcessingException e) {
            // Fallback: If JSON serialization fails entirely, treat it as a technical error
            processFailureResponse(e, inboundRequest, context);
        }
    }
    
    /**
     * This method processes the failure response for a request in the B2B payment process.
     * It sets the appropriate response content type and body depending on the type of exception.
     *
     * @param exception - The exception that occurred during the request processing.
     * @param inboundRequest - The inbound request received from the client.
     * @param context - The execution context containing various parameters.
     */
    @Override
    protected void processFailureResponse(Exception exception, InboundRequest inboundRequest, Map<String, Object> context) {
        // Validation may fail before the request is assigned, so the request is recovered from the
        // context's "event" entry; the status and body are written to it below.
        if (inboundRequest == null) {
            inboundRequest = (InboundRequest) context.getOrDefault("event", null);
        }

        // Insertion order is kept so "status" is serialized before "errors" in the JSON body.
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", FAILED);
        
        List<Object> errorsArray = new ArrayList<>(); // Matches data.errors structure
        response.put("errors", errorsArray);

        // Business exceptions carry their own HTTP status, code and message, which are returned to
        // the client as they are.
        if (exception instanceof BusinessAPIException) {
        	BusinessAPIException businessAPIException = (BusinessAPIException) exception;
            inboundRequest.setResponseStatus(businessAPIException.getHttpStatus());

          
            if(MULTIPLE_EXCEPTION_CODE.equals(businessAPIException.getErrorCode())) {
				// With the multiple-error code, the individual errors are read from the context
				// under ERROR_MULTIPLE_LIST, so whoever throws this code must store that list
				// first; each entry becomes one element of "errors", and the response status still
				// comes from the wrapping exception.
				List<BusinessHttpException> errorList = (List<BusinessHttpException>) context
						.get(ERROR_MULTIPLE_LIST);
				for (BusinessHttpException bbe : errorList) {
					errorsArray.add(toErrorJson(bbe.getErrorCode(), bbe.getMessage()));
				}
            }else {
				errorsArray.add(toErrorJson(businessAPIException.getErrorCode(),
						businessAPIException.getMessage()));
			}            
           
        } else {
            // Only unexpected exceptions are logged; their text is never sent back, and the client
            // gets the fixed ERR_T_500 code and generic message with status 500.
            log.error(exception.getMessage(), exception);

            errorsArray.add(toErrorJson(ERR_T_500, GENERIC_ERROR_MESSAGE));
            inboundRequest.setResponseStatus(500);
        }
        
        // If the error body cannot be serialized, there is no further fallback, so the failure is
        // rethrown as a BusinessException.
        try {
        	inboundRequest.setResponseContentType("json");
			inboundRequest.setResponseBody(MAPPER.writeValueAsString(response));
		} catch (Exception e) {
			throw new BusinessException(e.getLocalizedMessage(), e);
		}
    }

	// Builds one element of the "errors" array with errorCode then message, in that order.
	protected Map<String, Object> toErrorJson(String code, String message) {
		Map<String, Object> error = new LinkedHashMap<>();
        error.put(ERROR_CODE, code);
        error.put(ERROR_MESSAGE, message);
		return error;
	}

}

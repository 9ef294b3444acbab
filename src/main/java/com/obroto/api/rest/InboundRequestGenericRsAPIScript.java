/*
 * Base for scripts that answer an inbound request: execute(Map) takes the InboundRequest from the
 * context's "event" entry, runs the subclass's execute(), and stores the returned object as a JSON
 * response body with content type application/json. An InboundRequestGenericException becomes an
 * error DTO with its own status code, and any other Exception becomes one with status 500. The
 * subclass, getRequestBody and mapExceptionResponse all read inReq, which is only set at the start
 * of execute(Map).
 */
package com.obroto.api.rest;

import com.obroto.api.dto.response.InboundRequestGenericErrorResponseDto;
import com.obroto.api.exception.InboundRequestGenericException;
import com.obroto.api.utils.BigDecimalCleanSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.service.script.Script;

public abstract class InboundRequestGenericRsAPIScript extends Script {

  protected static final String EVENT = "event";

  protected static final String APPLICATION_JSON = "application/json";
  protected static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  protected InboundRequest inReq;

  protected final ObjectMapper objectMapper = new ObjectMapper();

  public InboundRequestGenericRsAPIScript() {
    super();
  }

  public void execute(Map<String, Object> methodContext) throws BusinessException {
    this.inReq = (InboundRequest) methodContext.get(EVENT);
    Object response;
    try {
      // On success the response status is left as it is; only the error paths below set it,
      // through mapExceptionResponse.
      response = execute();
    } catch (InboundRequestGenericException exception) {
      response = mapExceptionResponse(exception.getHttpStatusCode(),exception.getMessage());
    } catch (Exception exception){
      response = mapExceptionResponse(500,exception.getMessage());
    }
    String jsonResponse;
    try {
      configureObjetMapper();
      jsonResponse = objectMapper.writeValueAsString(response);
    } catch (JsonProcessingException e) {
      // On a serialisation failure a 500 error body is sent instead.
      InboundRequestGenericErrorResponseDto errorResponse = mapExceptionResponse(500, e.getMessage());
      try {
        jsonResponse = objectMapper.writeValueAsString(errorResponse);
      } catch (JsonProcessingException ex) {
        // Last fallback: even if the error DTO cannot be written, the body is an empty JSON
        // object, and the status stays the 500 already set by mapExceptionResponse.
        jsonResponse = "{}";
      }
    }
    this.inReq.setResponseContentType(APPLICATION_JSON);
    this.inReq.setResponseBody(jsonResponse);
  }

  private void configureObjetMapper() {
    SimpleModule module = new SimpleModule();
    module.addSerializer(BigDecimal.class, new BigDecimalCleanSerializer());
    objectMapper.registerModule(module);
  }

  /**
   * Sets the HTTP status on inReq as a side effect and builds the error body; the same message
   * fills both message and error, details is an empty list, and path is the request URI.
   */
  @NotNull
  private InboundRequestGenericErrorResponseDto mapExceptionResponse(int statusCode, String message) {
    inReq.setResponseStatus(statusCode);
    InboundRequestGenericErrorResponseDto inboundRequestGenericErrorResponseDto =
            new InboundRequestGenericErrorResponseDto();
    inboundRequestGenericErrorResponseDto.setStatus(statusCode);
    inboundRequestGenericErrorResponseDto.setTimestamp(LocalDateTime.now().format(formatter));
    inboundRequestGenericErrorResponseDto.setMessage(message);
    inboundRequestGenericErrorResponseDto.setError(message);
    inboundRequestGenericErrorResponseDto.setDetails(new ArrayList<>());
    inboundRequestGenericErrorResponseDto.setPath(inReq.getRequestURI());
    return inboundRequestGenericErrorResponseDto;
  }

  public abstract Object execute() throws InboundRequestGenericException;

  /**
   * Parses the raw request body as JSON into clazz and returns null, not an exception, when it is
   * malformed or does not map; callers must check for null.
   */
  public <T> T getRequestBody(Class<T> clazz){
    try {
      return  objectMapper.readValue(inReq.getBody(), clazz);
    } catch (JsonProcessingException e) {
      return null;
    }
  }
}

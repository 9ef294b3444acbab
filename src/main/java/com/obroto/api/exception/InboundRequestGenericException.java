package com.obroto.api.exception;

/**
 * Thrown by a generic inbound request script to answer with the given HTTP status and message.
 */
public class InboundRequestGenericException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The status is fixed at construction, for example 404, and kept apart from the message text.
   */
  private final int httpStatusCode;

  public InboundRequestGenericException(int httpStatusCode, String message) {
    super(message);
    this.httpStatusCode = httpStatusCode;
  }

  public int getHttpStatusCode() {
    return httpStatusCode;
  }
}

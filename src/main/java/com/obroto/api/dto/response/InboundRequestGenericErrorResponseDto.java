/*
 * A plain bean for an error answer, with status, timestamp, message, error, details and path, each
 * with a getter and a setter and no logic.
 */
package com.obroto.api.dto.response;

import java.util.List;

/**
 * Error body returned by the generic inbound request scripts.
 */
public class InboundRequestGenericErrorResponseDto {

  /**
   * Being an int, status reads 0 when never set, whereas the other fields read null.
   */
  private int status;
  /**
   * Held as text, so its format is whatever the caller writes.
   */
  private String timestamp;
  private String message;
  private String error;
  private List<String> details;
  private String path;

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public List<String> getDetails() {
    return details;
  }

  public void setDetails(List<String> details) {
    this.details = details;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}

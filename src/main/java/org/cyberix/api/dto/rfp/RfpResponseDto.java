package org.cyberix.api.dto.rfp;

import java.io.Serializable;

import javax.ws.rs.core.Response;

/**
 * Body of the RFP API answers: the HTTP status with a message.
 */
public class RfpResponseDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String message;

	public RfpResponseDto(Response.Status status, String message) {
		// Only the numeric code is kept, so NOT_FOUND is stored as 404. A null status throws here.
		this.status = status.getStatusCode();
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}

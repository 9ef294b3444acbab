/*
 * Reports the result of a simulated-billing action as a status, a message and a list of response
 * entries, written to XML from its fields.
 */
package org.cyberix.api.dto.simulation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SimulatedBillingActionStatus {

	
    private SimulatedBillingStatusEnum status;

    private String message;
 
    /**
     * Starts as an empty mutable list, so callers can append results through getData without a
     * null check.
     */
    private List<SimulatedBillingResponseDto> data = new ArrayList<SimulatedBillingResponseDto>();

    /**
     * This is the only constructor, and data comes from the field initialiser rather than a
     * parameter.
     */
    public SimulatedBillingActionStatus(SimulatedBillingStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

  

   

    public SimulatedBillingStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SimulatedBillingStatusEnum status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

	public List<SimulatedBillingResponseDto> getData() {
		return data;
	}

	public void setData(List<SimulatedBillingResponseDto> data) {
		// Swaps in the caller's list as it is, and null here makes getData return null.
		this.data = data;
	}

}

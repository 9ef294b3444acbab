/*
 * Wraps the outcome of a billed-consumption action for XML output: a status value, a message and a
 * list of response entries, each settable on its own.
 */
package org.cyberix.api.dto.invoicing;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BilledConsumptionActionStatus {

	
    private BilledConsumptionStatusEnum status;

    private String message;
 
    /**
     * The field initialiser runs for both constructors, so a new instance starts with an empty
     * list that callers can add to through getData.
     */
    private List<BilledConsumptionResponseDto> data = new ArrayList<BilledConsumptionResponseDto>();

    /**
     * Leaves status and message null, for JAXB and other reflective construction.
     */
    public BilledConsumptionActionStatus() {

    }

    public BilledConsumptionActionStatus(BilledConsumptionStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

  

   

    public List<BilledConsumptionResponseDto> getData() {
		return data;
	}

	public void setData(List<BilledConsumptionResponseDto> data) {
		// Replaces the list whole, and passing null makes getData return null.
		this.data = data;
	}

	public BilledConsumptionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(BilledConsumptionStatusEnum status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

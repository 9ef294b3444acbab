/*
 * Wraps the outcome of a rated consumption action in a status enum, a message and a list of rated
 * results, with JAXB reading the fields directly.
 */
package org.cyberix.api.dto.simulation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RatedConsumptionActionStatus {

    private SimulatedBillingStatusEnum status;

    private String message;
    
    /**
     * Starts as an empty list under both constructors, so callers can add results through
     * getData() without a null check; setData can still replace it with null.
     */
    private List<RatedConsumptionResponseDto> data = new ArrayList<>();

    public RatedConsumptionActionStatus() {
    }

    /**
     * Sets only status and message; results are added afterwards through getData() or setData.
     */
    public RatedConsumptionActionStatus(SimulatedBillingStatusEnum status, String message) {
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

    public List<RatedConsumptionResponseDto> getData() {
        return data;
    }

    public void setData(List<RatedConsumptionResponseDto> data) {
        this.data = data;
    }
}

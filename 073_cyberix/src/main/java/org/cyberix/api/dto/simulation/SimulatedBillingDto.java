/*
 * Holds a subscription code, a charge code and a list of period entries as a serializable value
 * object. JAXB writes it to XML straight from its fields, and getters and setters are its only
 * logic.
 */
package org.cyberix.api.dto.simulation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Field access makes JAXB bind the three instance fields directly rather than going through the
 * accessors below.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SimulatedBillingDto implements Serializable {

	private static final long serialVersionUID = 1L;
	String subscriptionCode;
	String chargeCode;
	List<PeriodDto> periods;
	
	/**
	 * Starts with empty strings and an empty mutable list, so a new instance returns no nulls
	 * until a setter passes one in.
	 */
	public SimulatedBillingDto() {
		this.subscriptionCode="";
		this.chargeCode="";
		this.periods=new ArrayList<>();
	}

	public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods) {
		this.subscriptionCode = subscriptionCode;
		this.chargeCode = chargeCode;
		// Stores the caller's list reference itself, so later changes to that list show through
		// getPeriods.
		this.periods = periods;
	}

	/**
	 * @return the subscriptionCode
	 */
	public String getSubscriptionCode() {
		return subscriptionCode;
	}

	/**
	 * @param subscriptionCode the subscriptionCode to set
	 */
	public void setSubscriptionCode(String subscriptionCode) {
		this.subscriptionCode = subscriptionCode;
	}

	/**
	 * @return the chargeCode
	 */
	public String getChargeCode() {
		return chargeCode;
	}

	/**
	 * @param chargeCode the chargeCode to set
	 */
	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	/**
	 * @return the periods
	 */
	public List<PeriodDto> getPeriods() {
		return periods;
	}

	/**
	 * @param periods the periods to set
	 */
	public void setPeriods(List<PeriodDto> periods) {
		this.periods = periods;
	}
	
}

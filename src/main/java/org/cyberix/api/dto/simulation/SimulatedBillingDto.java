/*
 * Carries a billing simulation request: a subscription code, a charge code, a list of PeriodDto
 * and an optional creation date kept as "yyyy-MM-dd" text. One constructor formats a Date into
 * that text and getDateCreationDate parses it back, both under a lock on a private static
 * formatter. The class is mapped to XML through its fields.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB reads and writes the instance fields directly, not through the getters.
 * The static formatter and serialVersionUID are not mapped.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("el-syntax")
public class SimulatedBillingDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * This formatter is separate from the one in PeriodDto, so each class locks only its own
	 * instance.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	String subscriptionCode;
	String chargeCode;
	String creationDate;
	List<PeriodDto> periods;
	
	/**
	 * creationDate stays null here. getDateCreationDate returns null for it without parsing.
	 */
	public SimulatedBillingDto() {
		subscriptionCode = "";
		chargeCode = "";
		periods = new ArrayList<>();
	}
	
	public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods) {
		this.subscriptionCode = subscriptionCode;
		this.chargeCode = chargeCode;
		// The caller's list is stored as given, so later changes to that list show up in this
		// object.
		this.periods = periods;
	}
	
	public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate) {
		this.subscriptionCode = subscriptionCode;
		this.chargeCode = chargeCode;
		this.periods = periods;
		this.creationDate = creationDate;
	}
	
	public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods, Date creationDate) {
		this.subscriptionCode = subscriptionCode;
		this.chargeCode = chargeCode;
		this.periods = periods;
		// A null Date leaves creationDate null instead of being formatted.
		if (creationDate != null){
		// Formatting drops the time of day and uses the JVM default time zone. A Date late in the
		// evening in UTC can therefore give a different day on a server in another zone.
		synchronized (sdf) { this.creationDate = sdf.format(creationDate); }
		}else{
			this.creationDate=null;
		}
	}

	public String getSubscriptionCode() {
		return subscriptionCode;
	}

	public void setSubscriptionCode(String subscriptionCode) {
		this.subscriptionCode = subscriptionCode;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public List<PeriodDto> getPeriods() {
		return periods;
	}

	public void setPeriods(List<PeriodDto> periods) {
		this.periods = periods;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Parses creationDate back to a Date at midnight of that day. Text that does not follow the
	 * pattern gives null, the same as an absent date.
	 */
	public Date getDateCreationDate() {
		if (creationDate == null) {
			return null;
		}
		try {
			synchronized (sdf) { return sdf.parse(creationDate); }
		} catch (ParseException e) {
			return null;
		}
		
	}
	

}

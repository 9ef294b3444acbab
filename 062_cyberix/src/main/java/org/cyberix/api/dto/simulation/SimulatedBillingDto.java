/*
 * Holds one billing simulation request: a subscription code, a charge code, an optional creation
 * date and a list of periods, with JAXB reading the fields directly. The creation date is always
 * stored as a "yyyy-MM-dd" string. The Date constructor formats into that pattern and
 * getDateCreationDate parses it back, so both must keep the same pattern. A null date stays null
 * in both directions.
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

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SimulatedBillingDto implements Serializable {

    private static final long serialVersionUID = 1L;

    String subscriptionCode;
    String chargeCode;
    String creationDate;
    List<PeriodDto> periods;

    /**
     * Sets empty codes and an empty, mutable period list but leaves creationDate null, so
     * getDateCreationDate returns null on a default instance.
     */
    public SimulatedBillingDto() {
        this.subscriptionCode = "";
        this.chargeCode = "";
        this.periods = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list show
     * up here; creationDate stays null.
     */
    public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods) {
        this.subscriptionCode = subscriptionCode;
        this.chargeCode = chargeCode;
        this.periods = periods;
    }
    
    public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods,String creationDate) {
        this.subscriptionCode = subscriptionCode;
        this.chargeCode = chargeCode;
        this.periods = periods;
        this.creationDate=creationDate;
    }
    
    public SimulatedBillingDto(String subscriptionCode, String chargeCode, List<PeriodDto> periods,Date creationDate) {
        // SimpleDateFormat is not thread-safe, so a new one is built per call instead of being
        // shared; it formats in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.subscriptionCode = subscriptionCode;
        this.chargeCode = chargeCode;
        this.periods = periods;
        this.creationDate= creationDate != null ?sdf.format(creationDate) : null;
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
     * Returns null both when no date is set and when the text does not parse, so callers cannot
     * tell the two apart. The formatter is lenient by default, so out-of-range fields roll over
     * instead of failing, and trailing text after a valid date is ignored.
     */
    public Date getDateCreationDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return creationDate != null ? sdf.parse(creationDate) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}

/*
 * Holds one rating request: a subscription code, a sub-category code, a list of periods, and usage
 * and invoice dates stored as "yyyy-MM-dd" strings. The Date constructor formats into that pattern
 * and getDateUsageDate and getDateInvoiceDate parse it back, so both sides must keep the same
 * pattern. A null date stays null both ways.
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
public class RatedConsumptionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    String subscriptionCode;
    String subCategoryCode;
    String usageDate;
    String invoiceDate;
    List<PeriodDto> periods;

    /**
     * Codes are empty and the list is empty and mutable, but both dates stay null, so the two Date
     * getters return null.
     */
    public RatedConsumptionDto() {
        this.subscriptionCode = "";
        this.subCategoryCode = "";
        this.periods = new ArrayList<>();
    }

    /**
     * Both dates are left null; the list reference is kept as given, not copied.
     */
    public RatedConsumptionDto(String subscriptionCode, String subCategoryCode, List<PeriodDto> periods) {
        this.subscriptionCode = subscriptionCode;
        this.subCategoryCode = subCategoryCode;
        this.periods = periods;
    }
    
    /**
     * The date strings are stored without validation; a malformed value only shows up later as
     * null from the matching Date getter.
     */
    public RatedConsumptionDto(String subscriptionCode, String subCategoryCode, List<PeriodDto> periods,String usageDate, String invoiceDate) {
        this.subscriptionCode = subscriptionCode;
        this.subCategoryCode = subCategoryCode;
        this.periods = periods;
        this.usageDate=usageDate;
        this.invoiceDate=invoiceDate;
    }
    
    public RatedConsumptionDto(String subscriptionCode, String subCategoryCode, List<PeriodDto> periods,Date usageDate, Date invoiceDate) {
        // One local formatter serves both dates in this call, since SimpleDateFormat instances are
        // not safe to share across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.subscriptionCode = subscriptionCode;
        this.subCategoryCode = subCategoryCode;
        this.periods = periods;
        // Each date is null-checked separately, so one of them may be set while the other stays
        // null.
        this.usageDate= usageDate !=null? sdf.format(usageDate) : null;
        this.invoiceDate= invoiceDate !=null? sdf.format(invoiceDate) : null;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getSubCategoryCode() {
        return subCategoryCode;
    }

    public void setSubCategoryCode(String subCategoryCode) {
        this.subCategoryCode = subCategoryCode;
    }

    public List<PeriodDto> getPeriods() {
        return periods;
    }

    public void setPeriods(List<PeriodDto> periods) {
        this.periods = periods;
    }

    public String getUsageDate() {
        return usageDate;
    }

    public void setUsageDate(String usageDate) {
        this.usageDate = usageDate;
    }
    
    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }
    
    /**
     * Yields null both for an unset date and for text that fails to parse. Lenient parsing lets
     * out-of-range fields roll over instead of throwing.
     */
    public Date getDateUsageDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return usageDate != null ? sdf.parse(usageDate) : null;
        } catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Behaves like getDateUsageDate but reads invoiceDate, so the two results never depend on each
     * other.
     */
    public Date getDateInvoiceDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return invoiceDate != null ? sdf.parse(invoiceDate) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}

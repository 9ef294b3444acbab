/*
 * Carries one rated result per period: the period id, earliest and latest operation dates,
 * quantity, amounts with and without tax, a status, usage and invoice dates, a day count and a
 * unit price. The String constructor fills every field with dates exactly as given. The Date
 * constructor formats its dates as "yyyy-MM-dd" and leaves numberDayAbo and unitPrice null. The
 * no-arg constructor leaves all fields null and depends on the setters.
 */
package org.cyberix.api.dto.simulation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyberix.api.dto.BaseEntityDto;

public class RatedConsumptionResponseDto extends BaseEntityDto { 

    private static final long serialVersionUID = 1L;
    
    /**
     * A Long here, while PeriodDto keeps its id as a String, so passing ids between the two needs
     * a conversion.
     */
    private Long periodId;
    private String minSimulatedOpeartionDate;
    private String maxSimulatedOpeartionDate;
    private BigDecimal quantity;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private String status;
    private String usageDate;
    private String invoiceDate;
    private BigDecimal numberDayAbo;
    private BigDecimal unitPrice;
    
    /**
     * Dates are stored verbatim with no format check, so they need not match the "yyyy-MM-dd"
     * output of the other constructor.
     */
    public RatedConsumptionResponseDto(Long periodId, String minDate, String maxDate, BigDecimal quantity, BigDecimal amountWithTax, BigDecimal amountWithoutTax, String status,String usageDate,String invoiceDate,BigDecimal numberDayAbo,BigDecimal unitPrice) {
        this.periodId = periodId;
        this.minSimulatedOpeartionDate = minDate;
        this.maxSimulatedOpeartionDate = maxDate;
        this.quantity = quantity;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
        this.status = status;
        this.usageDate =  usageDate;
        this.invoiceDate = invoiceDate;
        this.numberDayAbo = numberDayAbo;
        this.unitPrice = unitPrice;
    }
    
    /**
     * The with-tax amount (montantTtc) comes before the without-tax amount (montantHt). Both are
     * BigDecimal, so swapped arguments still compile and silently store the amounts in the wrong
     * fields. numberDayAbo and unitPrice stay null here.
     */
    public RatedConsumptionResponseDto(Long periodId, Date minDate, Date maxDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHt, String status, Date usageDate, Date invoiceDate) {
        // A new formatter per call, shared only by the four dates below within this call, because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.periodId = periodId;
        // Each date is null-checked on its own, so any of the four may be null while the others
        // are set.
        this.minSimulatedOpeartionDate = minDate !=null? sdf.format(minDate) : null;
        this.maxSimulatedOpeartionDate = maxDate !=null? sdf.format(maxDate) : null;
        this.quantity = quantity;
        this.amountWithTax = montantTtc;
        this.amountWithoutTax = montantHt;
        this.status = status;
        this.usageDate =  usageDate !=null? sdf.format(usageDate) : null;
        this.invoiceDate = invoiceDate !=null? sdf.format(invoiceDate) : null;
    }

    /**
     * Every field, including numberDayAbo and unitPrice, starts null until a setter runs.
     */
    public RatedConsumptionResponseDto() {
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }
    
    public String getMinSimulatedOpeartionDate() {
        return minSimulatedOpeartionDate;
    }

    public void setMinSimulatedOpeartionDate(String minSimulatedOpeartionDate) {
        this.minSimulatedOpeartionDate = minSimulatedOpeartionDate;
    }

    public String getMaxSimulatedOpeartionDate() {
        return maxSimulatedOpeartionDate;
    }

    public void setMaxSimulatedOpeartionDate(String maxSimulatedOpeartionDate) {
        this.maxSimulatedOpeartionDate = maxSimulatedOpeartionDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public BigDecimal getNumberDayAbo() {
        return numberDayAbo;
    }

    public void setNumberDayAbo(BigDecimal numberDayAbo) {
        this.numberDayAbo = numberDayAbo;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}

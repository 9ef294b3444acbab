/*
 * Carries one simulated billing result per period: the period id, earliest and latest operation
 * dates, quantity, amounts with and without tax, a status, a creation date, a day count and a unit
 * price. The String constructor stores every value as given. The Date constructor formats dates as
 * "yyyy-MM-dd" and leaves numberDayAbo and unitPrice null. The no-arg constructor leaves
 * everything null for the setters to fill.
 */
package org.cyberix.api.dto.simulation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyberix.api.dto.BaseEntityDto;

public class SimulatedBillingResponseDto  extends BaseEntityDto {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * A Long, unlike the String id in PeriodDto, so matching a result to its request period needs
     * a conversion.
     */
    private Long periodId;
    private String minSimulatedOpeartionDate;
    private String maxSimulatedOpeartionDate;
    private BigDecimal quantity;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private String status;
    private String creationDate;
    private BigDecimal numberDayAbo;
    private BigDecimal unitPrice;
    
    /**
     * Date strings are stored without parsing or checking, so their format is whatever the caller
     * supplies.
     */
    public SimulatedBillingResponseDto(Long periodId, String minDate, String maxDate, BigDecimal quantity, BigDecimal amountWithTax, BigDecimal amountWithoutTax, String status,String creationDate, BigDecimal numberDayAbo,BigDecimal unitPrice) {
        this.periodId = periodId;
        this.minSimulatedOpeartionDate = minDate;
        this.maxSimulatedOpeartionDate = maxDate;
        this.quantity = quantity;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
        this.status = status;
        this.creationDate = creationDate;
        this.numberDayAbo = numberDayAbo;
        this.unitPrice = unitPrice;
    }
    
    /**
     * Argument order matters: montantTtc goes to amountWithTax and montantHt to amountWithoutTax,
     * and both are BigDecimal, so swapping them compiles without error. No day count or unit price
     * is taken, so those two fields stay null.
     */
    public SimulatedBillingResponseDto(Long periodId, Date minDate, Date maxDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHt, String status, Date creationDate) {
        // Built per call because SimpleDateFormat is not thread-safe; it formats in the JVM
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.periodId = periodId;
        this.minSimulatedOpeartionDate = minDate !=null? sdf.format(minDate) : null;
        this.maxSimulatedOpeartionDate = maxDate !=null? sdf.format(maxDate) : null;
        this.quantity = quantity;
        this.amountWithTax = montantTtc;
        this.amountWithoutTax = montantHt;
        this.status = status;
        // A null creation date stays null instead of being formatted, matching how the min and max
        // dates are handled above.
        this.creationDate = creationDate !=null? sdf.format(creationDate) : null;
    }

    /**
     * All fields start null, including the amounts, so readers must null-check until setters have
     * run.
     */
    public SimulatedBillingResponseDto() {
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

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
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

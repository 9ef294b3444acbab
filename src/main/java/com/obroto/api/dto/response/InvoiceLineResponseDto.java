/*
 * Describes one billing line of an invoice: the charge, its period, dial and meter indexes,
 * quantity and unit, unit price, amount before tax and tax rate. As in the invoice DTO, its two
 * dates are stored as LocalDateTime and returned as formatted strings by their getters, while the
 * setters take LocalDateTime.
 */
package com.obroto.api.dto.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class InvoiceLineResponseDto {
    // Dates are exposed as strings in this pattern by their getters
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    @JsonProperty("charge")
    private String charge;

    /**
     * Set as LocalDateTime, while getStartDate and getEndDate supply the strings that appear under
     * date_debut and date_fin.
     */
    @JsonProperty("date_debut")
    private LocalDateTime startDate;

    @JsonProperty("date_fin")
    private LocalDateTime endDate;

    @JsonProperty("cadran")
    private String dial;

    /**
     * Both indexes are boxed Long, so either can be null when not set.
     */
    @JsonProperty("index_debut")
    private Long startIndex;

    @JsonProperty("index_fin")
    private Long endIndex;

    /**
     * Quantity, prices, amount and rate use BigDecimal, which keeps decimal values such as 0.1
     * exact, unlike the Double amounts on the invoice.
     */
    @JsonProperty("quantite")
    private BigDecimal quantity;

    @JsonProperty("unite_quantite")
    private String quantityUnit;

    @JsonProperty("prix_unitaire_ht")
    private BigDecimal unitPriceExcludeTax;

    @JsonProperty("unite_prix")
    private String priceUnit;

    @JsonProperty("montant_ht")
    private BigDecimal amountExcludeTax;

    @JsonProperty("taux_tva")
    private BigDecimal tvaRate;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    /**
     * Returns null for an unset date instead of throwing. A set date loses any fractional seconds,
     * so 08:30:00.250 becomes 08:30:00.
     */
    public String getStartDate() {
        return startDate != null ? startDate.format(formatter) : null;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    /**
     * Uses the same formatting and null handling as getStartDate.
     */
    public String getEndDate() {
        return endDate != null ? endDate.format(formatter) : null;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public String getDial() {
        return dial;
    }

    public void setDial(String dial) {
        this.dial = dial;
    }

    public Long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Long startIndex) {
        this.startIndex = startIndex;
    }

    public Long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(Long endIndex) {
        this.endIndex = endIndex;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public BigDecimal getUnitPriceExcludeTax() {
        return unitPriceExcludeTax;
    }

    public void setUnitPriceExcludeTax(BigDecimal unitPriceExcludeTax) {
        this.unitPriceExcludeTax = unitPriceExcludeTax;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public BigDecimal getAmountExcludeTax() {
        return amountExcludeTax;
    }

    public void setAmountExcludeTax(BigDecimal amountExcludeTax) {
        this.amountExcludeTax = amountExcludeTax;
    }

    public BigDecimal getTvaRate() {
        return tvaRate;
    }

    public void setTvaRate(BigDecimal tvaRate) {
        this.tvaRate = tvaRate;
    }
}

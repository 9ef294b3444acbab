/*
 * Mutable bean of four text fields with plain getters and setters; every field starts null.
 */
package com.cytemex.job.model;

/**
 * One supply cost detail (section 9) of the SAP invoice export.
 */
public class SupplyCostDetails {

    private String type;
    private String costDetailName;
    /**
     * Price and quantity are texts, so no total is computed here; any product of the two needs
     * both parsed first.
     */
    private String price;
    private String quantity;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCostDetailName() {
        return costDetailName;
    }

    public void setCostDetailName(String costDetailName) {
        this.costDetailName = costDetailName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}

/*
 * Holds one charge line of an order for JAXB, bound by field access like the order that lists it.
 * Used as a root element it is named LineOrderEkko, but inside an order each one is written as a
 * "line" element.
 */
package org.cyberix.ekko.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "LineOrderEkko")
@XmlAccessorType(XmlAccessType.FIELD)
public class LineOrderEkkoDto {

    /**
     * Charge code.
     */
    private String chargeCode;

    /**
     * Label of the line.
     */
    private String label;

    /**
     * Amount without tax.
     */
    private Double amountWithoutTax;

    /**
     * Tax amount.
     */
    private Double amountTax;

    /**
     * Amount with tax.
     */
    private Double amountWithTax;

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Amounts are boxed Double values, so null means unset and JAXB writes no element for it. No
     * method here works out one amount from the other two, so callers must keep the three values
     * consistent.
     */
    public Double getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(Double amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public Double getAmountTax() {
        return amountTax;
    }

    public void setAmountTax(Double amountTax) {
        this.amountTax = amountTax;
    }

    public Double getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(Double amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    /**
     * Includes every field, so lines stay readable when printed inside the order's toString
     * output.
     */
    @Override
    public String toString() {
        return "LineOrderEkkoDto [chargeCode=" + chargeCode + ", label=" + label + ", amountWithoutTax=" + amountWithoutTax + ", amountTax=" + amountTax
                + ", amountWithTax=" + amountWithTax + "]";
    }
}

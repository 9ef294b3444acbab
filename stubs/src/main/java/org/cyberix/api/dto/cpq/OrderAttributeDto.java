// Stand-in for the billing platform's OrderAttributeDto: only the members this project uses.
package org.cyberix.api.dto.cpq;

import java.io.Serializable;
import java.util.Date;

public class OrderAttributeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderAttributeCode;
    private String stringValue;
    private Double doubleValue;
    private Date dateValue;
    private Boolean booleanValue;

    public String getOrderAttributeCode() {
        return orderAttributeCode;
    }

    public void setOrderAttributeCode(String orderAttributeCode) {
        this.orderAttributeCode = orderAttributeCode;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(Double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }
}

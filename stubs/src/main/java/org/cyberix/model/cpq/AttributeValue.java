// Stand-in for the billing platform's AttributeValue (value of a CPQ attribute): only the members this project uses.
package org.cyberix.model.cpq;

import java.util.Date;

import javax.persistence.*;

import org.cyberix.model.AuditableEntity;

@MappedSuperclass
public abstract class AttributeValue extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cpq_attribute_id")
    private Attribute attribute;

    @Column(name = "string_value")
    private String stringValue;

    @Column(name = "double_value")
    private Double doubleValue;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_value")
    private Date dateValue;

    @Column(name = "boolean_value")
    private Boolean booleanValue;

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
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

    /** The value that is set: text, number, date or boolean. */
    public Object getValue() {
        if (stringValue != null) {
            return stringValue;
        }
        if (doubleValue != null) {
            return doubleValue;
        }
        if (dateValue != null) {
            return dateValue;
        }
        return booleanValue;
    }
}

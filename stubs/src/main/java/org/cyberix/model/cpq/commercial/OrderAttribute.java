// Stand-in for the billing platform's OrderAttribute entity: only the members this project uses.
package org.cyberix.model.cpq.commercial;

import org.cyberix.model.cpq.Attribute;
import java.util.Date;
import javax.persistence.*;

@Entity
@Table(name = "order_attribute")
public class OrderAttribute extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "attribute_id")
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

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "order_product_id")
    private OrderProduct orderProduct;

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

    public OrderProduct getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(OrderProduct orderProduct) {
        this.orderProduct = orderProduct;
    }
}

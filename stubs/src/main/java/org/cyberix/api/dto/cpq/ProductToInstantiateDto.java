// Stand-in for the billing platform's ProductToInstantiateDto: only the members this project uses.
package org.cyberix.api.dto.cpq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductToInstantiateDto {

    private String productCode;
    private BigDecimal quantity;
    private Date deliveryDate;
    private List<OrderAttributeDto> attributeInstances = new ArrayList<>();

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public List<OrderAttributeDto> getAttributeInstances() {
        return attributeInstances;
    }

    public void setAttributeInstances(List<OrderAttributeDto> attributeInstances) {
        this.attributeInstances = attributeInstances;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}

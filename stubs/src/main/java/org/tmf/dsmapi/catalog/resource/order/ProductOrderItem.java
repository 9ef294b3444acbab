// Stand-in for the TM Forum DSMAPI ProductOrderItem (an order item of a product order, JSON): only the members this project uses.
package org.tmf.dsmapi.catalog.resource.order;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.cyberix.admin.exception.BusinessException;
import org.tmf.dsmapi.catalog.resource.product.Product;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductOrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String id;
    private String action;
    private Product product;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /** Reads an order item from its JSON source (as stored on the platform's order item). */
    public static ProductOrderItem deserializeOrderItem(String source) throws BusinessException {
        try {
            return MAPPER.readValue(source, ProductOrderItem.class);
        } catch (Exception e) {
            throw new BusinessException("Failed to read the order item " + e.getMessage(), e);
        }
    }

    public static String serializeOrderItem(ProductOrderItem productOrderItem) throws BusinessException {
        try {
            return MAPPER.writeValueAsString(productOrderItem);
        } catch (Exception e) {
            throw new BusinessException("Failed to write the order item " + e.getMessage(), e);
        }
    }
}

// Stand-in for the billing platform's SubscriptionAndProductsToInstantiateDto: only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.List;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;

public class SubscriptionAndProductsToInstantiateDto extends SubscriptionDto {

    private static final long serialVersionUID = 1L;

    private List<ProductToInstantiateDto> productToInstantiateDto;

    public List<ProductToInstantiateDto> getProductToInstantiateDto() {
        return productToInstantiateDto;
    }

    public void setProductToInstantiateDto(List<ProductToInstantiateDto> productToInstantiateDto) {
        this.productToInstantiateDto = productToInstantiateDto;
    }
}

package org.cyberix.dto.contractIng;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Contract of a subscription service: contract code, command post and price.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class ContractIngDTO {
    private String code;
    private String commandPost;
    /**
     * A boxed Double, so an unset price is null, not 0.
     */
    private Double price;
}

/*
 * Pairs a quantity with a unit price; Lombok setters return this for chaining.
 */
package org.cyberix.dto.recognizerevenue;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RecognizeRevenueEventAmountRequestDTO {

    private Long quantity;

    private Double unitPrice;
}

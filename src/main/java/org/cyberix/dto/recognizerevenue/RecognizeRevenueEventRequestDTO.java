/*
 * Chainable Lombok bean describing one revenue-recognition event, whose equality and hashing cover
 * all ten fields.
 */
package org.cyberix.dto.recognizerevenue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class RecognizeRevenueEventRequestDTO {
    private String event;
    private String eventKey;
    private String salesOrg;
    private String payer;
    private String billTo;
    private String soldTo;
    private String eventDate;
    /**
     * These are boxed types, so quantity and unitPrice may be null, and a Double carries binary
     * rounding.
     */
    private Long quantity;
    private Double unitPrice;
    private String duration;
}

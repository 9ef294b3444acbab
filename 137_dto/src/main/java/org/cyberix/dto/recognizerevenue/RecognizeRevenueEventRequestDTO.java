/*
 * Carries one revenue recognition event request with its list of quantity and unit-price amounts;
 * Lombok setters return this, so calls can be chained.
 */
package org.cyberix.dto.recognizerevenue;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RecognizeRevenueEventRequestDTO {

    private String event;

    private String eventKey;

    private String salesOrg;

    private String payer;

    private String billTo;

    private String soldTo;

    private String eventDate;

    private List<RecognizeRevenueEventAmountRequestDTO> amounts;

    private String duration;

    private String offerType;
}

/*
 * Lombok bean wrapping a batch of event requests, with chained setters.
 */
package org.cyberix.dto.recognizerevenue;

import java.util.ArrayList;
import java.util.List;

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
public class RecognizeRevenueEventsRequestDTO {
    /**
     * Starts as an empty list rather than null, and has package-private access.
     */
    List<RecognizeRevenueEventRequestDTO> events = new ArrayList<>();
}

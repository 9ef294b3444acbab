package org.cyberix.dto.recognizerevenue;

import java.util.List;

import org.cyberix.api.dto.ActionStatusEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One processed recognize revenue event: the event as stored (or as requested), its status and the
 * error messages.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class RecognizeRevenueEventResponseDTO {
    private Long id;
    private String event;
    private String eventKey;
    private String salesOrg;
    private String payer;
    private String billTo;
    private String soldTo;
    /**
     * Kept as text, not a date type; no format is enforced here.
     */
    private String eventDate;
    private Long quantity;
    private Double unitPrice;
    private String duration;
    private ActionStatusEnum status;
    /**
     * Equality covers every field, this list and status included, so results differ if any message
     * differs.
     */
    private List<String> messageList;
}

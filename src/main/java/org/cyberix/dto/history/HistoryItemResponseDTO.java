/*
 * Response record for one history entry with its status date, processed and rejected counts,
 * account and subscription codes, type and content; setters chain.
 */
package org.cyberix.dto.history;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class HistoryItemResponseDTO {

    private Date statusDate;
    private Long nbrItemProcessed;
    private Long nbrItemRejected;
    private String billingAccountCode;
    private String subscriptionCode;
    private String type;
    private String content;
}

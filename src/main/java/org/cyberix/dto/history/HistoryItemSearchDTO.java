/*
 * Holds history search criteria: billing account code, subscription code and type, with chaining
 * setters.
 */
package org.cyberix.dto.history;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class HistoryItemSearchDTO {

    private String billingAccountCode;
    private String subscriptionCode;
    private String type;
}

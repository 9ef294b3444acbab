/*
 * Subscription record with chained setters that nests ServiceDTO entries. AccountDTO lists these
 * records, which forms an account, subscription and service tree.
 */
package org.cyberix.dto.automation;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SubscriptionDTO {

    private String offer;
    private String salesDoc;
    private String billingCycle;
    private List<ServiceDTO> services;
    private String externalReference;
    private String trackerName;
    private String contractCode;
    private String contractDuration;

}

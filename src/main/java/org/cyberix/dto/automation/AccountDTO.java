/*
 * Account record with Lombok accessors whose setters return this, so that calls can be chained.
 * Its subscriptions list is null until it is set.
 */
package org.cyberix.dto.automation;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AccountDTO {

    private String salesOrg;
    private String payer;
    private String descriptionPayer;
    private String billTo;
    private String descriptionBillTo;
    private String soldTo;
    private String descriptionSoldTo;
    private String currency;
    private List<SubscriptionDTO> subscriptions;

}

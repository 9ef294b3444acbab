/*
 * Immutable form of an e-signature webhook event that maps its snake_case JSON properties onto
 * getters. The signature request itself sits two levels down, under data and then
 * signature_request.
 */
package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.Date;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableSignatureRequestWebHookPayload.class)
public interface SignatureRequestWebHookPayload {

    @JsonProperty("event_id")
    @Nullable
    String getEventId();

    @JsonProperty("event_name")
    @Nullable
    String getEventName();

    @JsonProperty("event_time")
    @Nullable
    Date getEventTime();

    @JsonProperty("subscription_id")
    @Nullable
    String getSubscriptionId();

    @JsonProperty("subscription_description")
    @Nullable
    String getSubscriptionDescription();

    @JsonProperty("sandbox")
    boolean getSandbox();

    @JsonProperty("data")
    @Nullable
    WebhookData getData();
}

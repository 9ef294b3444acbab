/*
 * Immutable wrapper for a webhook's data object that holds only the nested signature_request,
 * which may be absent.
 */
package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableWebhookData.class)
public interface WebhookData {

    @JsonProperty("signature_request")
    @Nullable
    SignatureRequestWebhook getSignatureRequestWebhook();
}

package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

/**
 * The signature request carried by a webhook event ({@link WebhookData}); only its id and status are read.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableSignatureRequestWebhook.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface SignatureRequestWebhook {

    /**
     * The id is nullable, so an event without one still deserializes. Check for null before using
     * it.
     */
    @JsonProperty("id")
    @Nullable
    String getId();

    /**
     * Status is a free string, not an enum.
     */
    @JsonProperty("status")
    @Nullable
    String getStatus();
}

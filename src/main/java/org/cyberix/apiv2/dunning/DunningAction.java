/*
 * Immutable JSON description of a dunning action: its code, texts, type, mode and channel, two
 * maps of names to ids for the script and the notification template, and two flags for attaching
 * invoices.
 */
package org.cyberix.apiv2.dunning;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.util.Map;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableDunningAction.class)
public interface DunningAction {

    @JsonProperty("code")
    @Nullable
    String getCode();

    @JsonProperty("description")
    @Nullable
    String getDescription();

    @JsonProperty("actionType")
    @Nullable
    String getActionType();

    @JsonProperty("actionMode")
    @Nullable
    String getActionMode();

    @JsonProperty("actionChannel")
    @Nullable
    String getActionChannel();

    /**
     * String-keyed map of Long values; when the property is absent the getter returns null, not an
     * empty map.
     */
    @JsonProperty("script")
    @Nullable
    Map<String, Long> getScript();

    @JsonProperty("actionNotificationTemplate")
    @Nullable
    Map<String, Long> getActionNotificationTemplate();

    @JsonProperty("attachOverdueInvoices")
    @Value.Default
    default boolean getAttachOverdueInvoices() {
        return false;
    }

    @JsonProperty("attachDueInvoices")
    @Value.Default
    default boolean getAttachDueInvoices() {
        return false;
    }
}

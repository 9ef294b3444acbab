/*
 * Defines a settings resource that carries one quote-settings value; Jackson reads its JSON into
 * the generated immutable implementation.
 */
package org.cyberix.apiv2.settings;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nonnull;

import org.immutables.value.Value;
import org.cyberix.apiv2.models.Resource;

@JsonDeserialize(as = ImmutableGlobalSettingsInput.class)
@Value.Immutable
@Value.Style(jdkOnly = true)
public interface GlobalSettingsInput extends Resource {

	@Nonnull
	QuoteSettings getQuoteSettings();
}

/*
 * Declares quote settings that Jackson reads from JSON into ImmutableQuoteSettings.
 */
package org.cyberix.apiv2.settings;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

@JsonDeserialize(as = ImmutableQuoteSettings.class)
@Value.Immutable
@Value.Style(jdkOnly = true)
public interface QuoteSettings {

	/**
	 * Required: ImmutableQuoteSettings rejects null and fails to build when the delay is unset.
	 */
	@Nonnull
	Integer getQuoteDefaultValidityDelay();
}

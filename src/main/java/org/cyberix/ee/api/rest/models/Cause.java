/*
 * Declares a value type holding one optional cause message, implemented by ImmutableCause and
 * bound to JSON through it.
 */
package org.cyberix.ee.api.rest.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
@JsonSerialize
public interface Cause {
	
	@Nullable
	public abstract String getCauseMessage();

	
}

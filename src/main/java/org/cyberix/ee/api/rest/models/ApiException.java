package org.cyberix.ee.api.rest.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

import org.immutables.value.Value;

/**
 * Immutables generates ImmutableApiException from this interface: the error answer of a REST
 * resource, with its HTTP status, details and causes.
 */
@Value.Immutable
@JsonSerialize
public interface ApiException extends Resource {

	/**
	 * Each accessor may return null, so the generated builder lets these be omitted.
	 */
	@Nullable
	public abstract Response.Status getStatus();

	@Nullable
	public abstract String getDetails();

	/**
	 * Causes may be null rather than an empty list.
	 */
	@Nullable
	public abstract List<Cause> getCauses();
}

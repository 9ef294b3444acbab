package org.cyberix.ee.api.rest.models;

import java.util.List;

import javax.annotation.Nullable;
import javax.ws.rs.core.Link;

/**
 * Base of the REST resource models: an optional id and the links of the resource.
 */
public interface Resource {

	/**
	 * Both the id and the link list may be null.
	 */
	@Nullable
	public abstract Long getId();

	@Nullable
	public abstract List<Link> getLinks();
}

package org.cyberix.ee.api.rest.models;

import java.util.List;

import javax.annotation.Nullable;

/**
 * One page of a list of resources: the total count, the page limit and offset, and the page data.
 */
public interface PaginatedResource<T> {

	/**
	 * All four values are nullable, so a page may omit any of them.
	 */
	@Nullable
	public abstract Long getTotal();

	@Nullable
	public abstract Long getLimit();

	@Nullable
	public abstract Long getOffset();

	@Nullable
	public abstract List<T> getData();
}

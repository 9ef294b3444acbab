/*
 * Declares a paginated resource of IEntity items, for which Immutables generates a value class
 * using JDK-only collections.
 */
package org.cyberix.ee.api.rest.generic;

import org.immutables.value.Value;
import org.cyberix.ee.api.rest.models.PaginatedResource;
import org.cyberix.model.IEntity;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface GenericPaginatedResource extends PaginatedResource<IEntity>{
    
    
    

}

// Stand-in for the billing platform's FilterService: only the members this project uses.
package org.cyberix.service.filter;

import java.util.List;
import javax.ejb.Stateless;

import org.cyberix.model.filter.Filter;
import org.cyberix.service.base.BusinessService;

@Stateless
public class FilterService extends BusinessService<Filter> {

    /** Runs the filter's JPQL query and returns what it selects. */
    @SuppressWarnings("unchecked")
    public <T> List<T> filteredListAsObjects(Filter filter) {
        return getEntityManager().createQuery(filter.getQuery()).getResultList();
    }
}

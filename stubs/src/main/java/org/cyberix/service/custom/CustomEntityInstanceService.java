// Stand-in for the billing platform's CustomEntityInstanceService: only the members this project uses.
package org.cyberix.service.custom;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import javax.persistence.Query;
import java.util.Set;
import java.util.Map;
import java.util.List;
import java.util.ArrayList;
import javax.ejb.Stateless;

import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class CustomEntityInstanceService extends BusinessService<CustomEntityInstance> {

    /** Number of instances matching the configuration's filters. */
    public long count(PaginationConfiguration config) {
        List<Object> values = new ArrayList<>();
        Query query = getEntityManager().createQuery("SELECT count(c) FROM CustomEntityInstance c" + where(config, values));
        bind(query, values);
        return ((Number) query.getSingleResult()).longValue();
    }

    /** One page of the instances matching the configuration's filters, in its order. */
    @SuppressWarnings("unchecked")
    public List<CustomEntityInstance> list(PaginationConfiguration config) {
        List<Object> values = new ArrayList<>();
        StringBuilder jpql = new StringBuilder("SELECT c FROM CustomEntityInstance c").append(where(config, values));
        Object[] orderings = config.getOrderings();
        if (orderings != null) {
            for (int i = 0; i + 1 < orderings.length; i += 2) {
                jpql.append(i == 0 ? " ORDER BY " : ", ").append("c.").append(orderings[i]).append(PaginationConfiguration.isDescending(orderings[i + 1]) ? " DESC" : " ASC");
            }
        }
        Query query = getEntityManager().createQuery(jpql.toString());
        bind(query, values);
        if (config.getFirstRow() != null) {
            query.setFirstResult(config.getFirstRow());
        }
        if (config.getNumberOfRows() != null) {
            query.setMaxResults(config.getNumberOfRows());
        }
        return query.getResultList();
    }

    /** Deletes the instances with these ids. */
    public void remove(Set<Long> ids) {
        getEntityManager().createQuery("DELETE FROM CustomEntityInstance c WHERE c.id IN :ids").setParameter("ids", ids).executeUpdate();
    }

    /** Filters "field" (equal), "fromRange field" (greater or equal) and "toRange field" (less or equal). */
    private String where(PaginationConfiguration config, List<Object> values) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, Object> filter : config.getFilters().entrySet()) {
            String key = filter.getKey().trim();
            String operator = "=";
            if (key.startsWith("fromRange ")) {
                operator = ">=";
                key = key.substring("fromRange ".length()).trim();
            } else if (key.startsWith("toRange ")) {
                operator = "<=";
                key = key.substring("toRange ".length()).trim();
            }
            where.append(values.isEmpty() ? " WHERE " : " AND ").append("c.").append(key).append(' ').append(operator).append(" ?").append(values.size() + 1);
            values.add(filter.getValue());
        }
        return where.toString();
    }

    private void bind(Query query, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(i + 1, values.get(i));
        }
    }
}

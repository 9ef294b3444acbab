// Stand-in for the billing platform's BatchEntityService (mass updates of entities by filters): only the members this project uses.
package org.cyberix.service.billing.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.apiv2.common.HugeEntity;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.model.settings.BatchEntity;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BatchEntityService extends PersistenceService<BatchEntity> {

    /** Stores the mass update for its target job to process later. */
    public BatchEntity create(HugeEntity hugeEntity, Map<String, Object> filters, String targetEntity) throws BusinessException {
        BatchEntity batchEntity = new BatchEntity();
        batchEntity.setCode(hugeEntity.getTargetJob() + "_" + System.currentTimeMillis());
        batchEntity.setTargetJob(hugeEntity.getTargetJob());
        batchEntity.setTargetEntity(targetEntity);
        batchEntity.setFilters(filters.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("\n")));
        create(batchEntity);
        return batchEntity;
    }

    /**
     * JPQL selecting the ids of the entities matching the filters: a key is a property path compared for equality,
     * "inList path" compares to a list of values.
     */
    public String getSelectQuery(Class<?> entityClass, Map<String, Object> filters, List<String> fetchFields, boolean distinct) {
        StringBuilder query = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "").append("e.id FROM ").append(entityClass.getSimpleName()).append(" e");
        String separator = " WHERE ";
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            String key = filter.getKey();
            if (key.startsWith("inList ")) {
                Collection<?> values = (Collection<?>) filter.getValue();
                query.append(separator).append("e.").append(key.substring("inList ".length()).trim()).append(" IN (")
                    .append(values.stream().map(QueryBuilder::paramToString).collect(Collectors.joining(", "))).append(")");
            } else if (filter.getValue() instanceof Collection) {
                query.append(separator).append("e.").append(key).append(" IN (")
                    .append(((Collection<?>) filter.getValue()).stream().map(QueryBuilder::paramToString).collect(Collectors.joining(", "))).append(")");
            } else {
                query.append(separator).append("e.").append(key).append(" = ").append(QueryBuilder.paramToString(filter.getValue()));
            }
            separator = " AND ";
        }
        return query.toString();
    }

    /** Runs the JPQL update on the entities of the given ids; returns how many were updated. */
    public int update(StringBuilder updateQuery, List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        return getEntityManager().createQuery(updateQuery + " WHERE id IN (:ids)").setParameter("ids", ids).executeUpdate();
    }
}

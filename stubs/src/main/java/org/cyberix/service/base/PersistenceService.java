// Stand-in for the billing platform's PersistenceService (generic JPA access to one entity class): only the members this project uses.
package org.cyberix.service.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.model.AuditableEntity;
import org.cyberix.model.IEntity;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.start.Jpa;

public abstract class PersistenceService<E extends IEntity> extends BaseService {

    private Class<E> entityClass;

    /** The platform services inherit access to custom-field values. */
    @Inject
    protected CustomFieldInstanceService customFieldInstanceService;

    /** The entity manager of the current transaction (container-managed, like the platform's). */
    public EntityManager getEntityManager() {
        return Jpa.entityManager();
    }

    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        if (entityClass == null) {
            Class<?> c = getClass();
            while (c != null && c != Object.class) {
                Type t = c.getGenericSuperclass();
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
                    Type raw = ((ParameterizedType) t).getRawType();
                    if (raw instanceof Class && PersistenceService.class.isAssignableFrom((Class<?>) raw)) {
                        entityClass = (Class<E>) ((ParameterizedType) t).getActualTypeArguments()[0];
                        break;
                    }
                }
                c = c.getSuperclass();
            }
        }
        return entityClass;
    }

    public E findById(Long id) {
        return id == null ? null : getEntityManager().find(getEntityClass(), id);
    }

    public E findById(Long id, boolean refresh) {
        E e = findById(id);
        if (e != null && refresh) {
            getEntityManager().refresh(e);
        }
        return e;
    }

    public E findById(Long id, List<String> fetchFields) {
        return findById(id);
    }

    public E findById(Long id, List<String> fetchFields, boolean refresh) {
        return findById(id, refresh);
    }

    public List<E> findByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        return getEntityManager().createQuery("select e from " + getEntityClass().getName() + " e where e.id in (:ids)", getEntityClass())
            .setParameter("ids", ids).getResultList();
    }

    public void create(E entity) {
        if (entity instanceof AuditableEntity) {
            ((AuditableEntity) entity).updateAudit(currentUserName());
        }
        getEntityManager().persist(entity);
    }

    public E update(E entity) {
        if (entity instanceof AuditableEntity) {
            ((AuditableEntity) entity).updateAudit(currentUserName());
        }
        return getEntityManager().merge(entity);
    }

    public E updateNoCheck(E entity) {
        return getEntityManager().merge(entity);
    }

    public void remove(E entity) {
        EntityManager em = getEntityManager();
        em.remove(em.contains(entity) ? entity : em.merge(entity));
    }

    public void remove(Long id) {
        E e = findById(id);
        if (e != null) {
            remove(e);
        }
    }

    /** Runs a JPQL select with its named parameters (none when null) and returns what it selects. */
    public List<?> executeSelectQuery(String query, java.util.Map<String, Object> params) {
        javax.persistence.Query q = getEntityManager().createQuery(query);
        if (params != null) {
            params.forEach(q::setParameter);
        }
        return q.getResultList();
    }

    public List<E> list() {
        return getEntityManager().createQuery("select e from " + getEntityClass().getName() + " e", getEntityClass()).getResultList();
    }

    public long count() {
        return getEntityManager().createQuery("select count(e) from " + getEntityClass().getName() + " e", Long.class).getSingleResult();
    }

    @SuppressWarnings("unchecked")
    public E refreshOrRetrieve(E entity) {
        if (entity == null) {
            return null;
        }
        EntityManager em = getEntityManager();
        if (em.contains(entity)) {
            em.refresh(entity);
            return entity;
        }
        // A lazy proxy's class is not an entity class: look the entity up by its persistent class.
        return (E) em.find(org.hibernate.Hibernate.getClass(entity), entity.getId());
    }

    @SuppressWarnings("unchecked")
    public E retrieveIfNotManaged(E entity) {
        if (entity == null || entity.isTransient()) {
            return entity;
        }
        EntityManager em = getEntityManager();
        return em.contains(entity) ? entity : (E) em.find(org.hibernate.Hibernate.getClass(entity), entity.getId());
    }

    public void flush() {
        getEntityManager().flush();
    }

    public void commit() {
        getEntityManager().flush();
    }

    private String currentUserName() {
        try {
            return currentUser != null ? currentUser.getUserName() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The entities matching the configuration's filters, in its order and page. Filter keys: "field" (a property path)
     * equal to the value (null: is null), "inList field" in a collection, "not-inList field" not in it, "ne field" not equal, "fromRange field" at
     * least, "toRange field" below, "toRangeInclusive field" at most, "SQL" a JPQL condition on alias "a".
     */
    public List<E> list(org.cyberix.admin.util.pagination.PaginationConfiguration config) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        StringBuilder jpql = new StringBuilder("select a from ").append(getEntityClass().getName()).append(" a");
        java.util.List<String> conditions = new java.util.ArrayList<>();
        int i = 0;
        for (java.util.Map.Entry<String, Object> filter : config.getFilters().entrySet()) {
            String key = filter.getKey().trim();
            Object value = filter.getValue();
            String p = "p" + i++;
            if ("SQL".equals(key)) {
                conditions.add("(" + value + ")");
                continue;
            }
            String[] parts = key.split("\\s+");
            String field = "a." + parts[parts.length - 1];
            String op = parts.length > 1 ? parts[0] : "";
            if (value == null) {
                conditions.add(field + ("ne".equals(op) ? " is not null" : " is null"));
                continue;
            }
            switch (op) {
            case "inList":
                if (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty()) {
                    conditions.add("1 = 0");
                    continue;
                }
                conditions.add(field + " in (:" + p + ")");
                break;
            case "not-inList":
                if (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty()) {
                    continue;
                }
                conditions.add(field + " not in (:" + p + ")");
                break;
            case "ne":
                conditions.add(field + " <> :" + p);
                break;
            case "fromRange":
                conditions.add(field + " >= :" + p);
                break;
            case "toRange":
                conditions.add(field + " < :" + p);
                break;
            case "toRangeInclusive":
                conditions.add(field + " <= :" + p);
                break;
            default:
                conditions.add(field + " = :" + p);
            }
            params.put(p, value);
        }
        if (!conditions.isEmpty()) {
            jpql.append(" where ").append(String.join(" and ", conditions));
        }
        Object[] orderings = config.getOrderings();
        if (orderings != null && orderings.length > 0 && orderings[0] != null) {
            jpql.append(" order by ");
            for (int j = 0; j < orderings.length; j += 2) {
                jpql.append(j > 0 ? ", " : "").append("a.").append(orderings[j])
                    .append(j + 1 < orderings.length && org.cyberix.admin.util.pagination.PaginationConfiguration.isDescending(orderings[j + 1]) ? " desc" : " asc");
            }
        }
        javax.persistence.TypedQuery<E> query = getEntityManager().createQuery(jpql.toString(), getEntityClass());
        params.forEach(query::setParameter);
        if (config.getFirstRow() != null) {
            query.setFirstResult(config.getFirstRow());
        }
        if (config.getNumberOfRows() != null) {
            query.setMaxResults(config.getNumberOfRows());
        }
        return query.getResultList();
    }

    /** Runs the native select with the named parameters; each row is a map of column alias to value. */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public List<java.util.Map<String, Object>> executeNativeSelectQuery(String query, java.util.Map<String, Object> params) {
        javax.persistence.Query nativeQuery = getEntityManager().createNativeQuery(query);
        if (params != null) {
            params.forEach(nativeQuery::setParameter);
        }
        nativeQuery.unwrap(org.hibernate.query.NativeQuery.class)
                .setResultTransformer(org.hibernate.transform.AliasToEntityMapResultTransformer.INSTANCE);
        return nativeQuery.getResultList();
    }
}

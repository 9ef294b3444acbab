// Stand-in for the billing platform's generic CRUD API service base (API v2/v3): only the members this project uses.
package org.cyberix.apiv3.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.EnableEntity;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.IEntity;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.service.admin.impl.CustomGenericEntityCodeService;
import org.cyberix.service.base.PersistenceService;

public abstract class BaseCrudApi<E extends IEntity, T> extends BaseApi {

    @Inject
    protected EntityToDtoConverter entityToDtoConverter;

    @Inject
    protected CustomGenericEntityCodeService customGenericEntityCodeService;

    protected abstract PersistenceService<E> getPersistenceService();

    protected abstract BiFunction<E, CustomFieldsDto, T> getEntityToDtoFunction();

    public abstract T create(T dtoData) throws CyberixApiException, BusinessException;

    public abstract T update(T dtoData) throws CyberixApiException, BusinessException;

    /** The DTO of the entity of that id. */
    public T find(Long id) throws EntityDoesNotExistsException {
        E entity = id == null ? null : getPersistenceService().findById(id);
        if (entity == null) {
            throw new EntityDoesNotExistsException(getPersistenceService().getEntityClass(), id);
        }
        return toDto(entity);
    }

    /** The DTO of the entity of that code. */
    public T find(String code) throws EntityDoesNotExistsException {
        return toDto(findEntity(code));
    }

    /**
     * A page of the stored entities: sorted on the given field (id by default), ascending unless orderBy is DESC; a filter keeps
     * the entities whose code contains it.
     */
    public Map<String, Object> list(Integer offset, Integer limit, String sort, String orderBy, String filter) throws InvalidParameterException {
        PersistenceService<E> service = getPersistenceService();
        Class<E> entityClass = service.getEntityClass();
        if (sort != null && !sort.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new InvalidParameterException("sort", sort);
        }
        boolean byCode = filter != null && !filter.trim().isEmpty();
        if (byCode && !BusinessEntity.class.isAssignableFrom(entityClass)) {
            throw new InvalidParameterException("filter", filter);
        }
        String where = byCode ? " where lower(e.code) like :filter" : "";
        String order = " order by e." + (sort == null || sort.trim().isEmpty() ? "id" : sort.trim()) + ("DESC".equalsIgnoreCase(orderBy) ? " desc" : " asc");
        TypedQuery<E> query = service.getEntityManager().createQuery("select e from " + entityClass.getName() + " e" + where + order, entityClass);
        TypedQuery<Long> count = service.getEntityManager().createQuery("select count(e) from " + entityClass.getName() + " e" + where, Long.class);
        if (byCode) {
            query.setParameter("filter", "%" + filter.trim().toLowerCase() + "%");
            count.setParameter("filter", "%" + filter.trim().toLowerCase() + "%");
        }
        if (offset != null) {
            query.setFirstResult(offset);
        }
        if (limit != null) {
            query.setMaxResults(limit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", count.getSingleResult());
        result.put("offset", offset);
        result.put("limit", limit);
        result.put("data", query.getResultList().stream().map(this::toDto).collect(Collectors.toList()));
        return result;
    }

    public void remove(Long id) throws CyberixApiException, BusinessException {
        E entity = id == null ? null : getPersistenceService().findById(id);
        if (entity == null) {
            throw new EntityDoesNotExistsException(getPersistenceService().getEntityClass(), id);
        }
        getPersistenceService().remove(entity);
    }

    public void remove(String code) throws CyberixApiException, BusinessException {
        getPersistenceService().remove(findEntity(code));
    }

    /** Enables or disables the entity of that code. */
    public void enableOrDisable(String code, boolean enable) throws CyberixApiException, BusinessException {
        E entity = findEntity(code);
        if (!(entity instanceof EnableEntity)) {
            throw new InvalidParameterException(getPersistenceService().getEntityClass().getSimpleName() + " cannot be enabled or disabled");
        }
        ((EnableEntity) entity).setDisabled(!enable);
        getPersistenceService().update(entity);
    }

    protected E findEntity(String code) throws EntityDoesNotExistsException {
        PersistenceService<E> service = getPersistenceService();
        List<E> found = code == null || !BusinessEntity.class.isAssignableFrom(service.getEntityClass()) ? java.util.Collections.emptyList()
            : service.getEntityManager().createQuery("select e from " + service.getEntityClass().getName() + " e where e.code = :code", service.getEntityClass())
                .setParameter("code", code).getResultList();
        if (found.isEmpty()) {
            throw new EntityDoesNotExistsException(service.getEntityClass(), code);
        }
        return found.get(0);
    }

    protected T toDto(E entity) {
        CustomFieldsDto customFieldsDto = entity instanceof ICustomFieldEntity
            ? entityToDtoConverter.getCustomFieldsDTO((ICustomFieldEntity) entity, CustomFieldInheritanceEnum.INHERIT_NO_MERGE) : null;
        return getEntityToDtoFunction().apply(entity, customFieldsDto);
    }
}

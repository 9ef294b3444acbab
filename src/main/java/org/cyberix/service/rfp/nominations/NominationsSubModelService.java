/*
 * Persists NominationsSubModel records, requiring a non-empty name and stamping created or updated
 * audit fields from the current user before delegating to the base service. It also looks up a
 * sub-model by name, ignoring case.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.NominationsSubModel;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationsSubModelService extends PersistenceService<NominationsSubModel> {
    @Override
    public void create(NominationsSubModel entity) throws BusinessException {
        // Validation runs before stamping, so a rejected entity is left untouched.
        validate(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public NominationsSubModel update(NominationsSubModel entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public NominationsSubModel findByName(String name) {
        // The name is upper-cased and used as a LIKE pattern against the upper-cased column, so
        // "peak" matches "Peak". A null name throws before the query runs.
        List<NominationsSubModel> resultList = getEntityManager()
                .createQuery("from NominationsSubModel where upper(name) like :name", NominationsSubModel.class)
                .setParameter("name", name.toUpperCase())
                .getResultList();
        // Both zero matches and several matches return null, so only a pattern that hits exactly
        // one sub-model yields a result.
        if (resultList.size() != 1) {
            return null;
        }
        return resultList.get(0);
    }

    private void validate(NominationsSubModel entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("NominationsSubModel is null");
        }
        // Only null and the empty string are rejected; a name made of spaces passes.
        if (entity.getName() == null || entity.getName().isEmpty()) {
            throw new BusinessException("NominationsSubModel name is required");
        }
    }

}

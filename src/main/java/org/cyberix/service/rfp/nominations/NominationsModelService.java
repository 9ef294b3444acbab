/*
 * Persists NominationsModel records, requiring a non-empty name and stamping created or updated
 * audit fields from the current user before delegating to the base service. It also looks up a
 * model by name, ignoring case.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.NominationsModel;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationsModelService extends PersistenceService<NominationsModel> {
    @Override
    public void create(NominationsModel entity) throws BusinessException {
        // Validation runs before stamping, so a rejected entity is left untouched.
        validate(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public NominationsModel update(NominationsModel entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * The name is upper-cased and used as a LIKE pattern against the upper-cased column, so "base"
     * matches "Base". A null name throws before the query runs.
     */
    public NominationsModel findByName(String name) {
        List<NominationsModel> resultList = getEntityManager()
                .createQuery("from NominationsModel where upper(name) like :name", NominationsModel.class)
                .setParameter("name", name.toUpperCase())
                .getResultList();
        // Both zero matches and several matches return null, so a pattern such as "B%" that hits
        // two models yields null.
        if (resultList.size() != 1) {
            return null;
        }
        return resultList.get(0);
    }

    private void validate(NominationsModel entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("NominationsModel is null");
        }
        // Only null and the empty string are rejected; a name made of spaces passes.
        if (entity.getName() == null || entity.getName().isEmpty()) {
            throw new BusinessException("NominationsModel name is required");
        }
    }

}

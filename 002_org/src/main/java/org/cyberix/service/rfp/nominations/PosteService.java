/*
 * Persists Poste records, rejecting a null entity or one without a name, stamping audit fields
 * from the current user before delegating to the base service, and finds a Poste by name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.Poste;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PosteService extends PersistenceService<Poste> {
    @Override
    public void create(Poste entity) throws BusinessException {
        // Validation runs first, so a rejected entity is never stamped or persisted.
        validate(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public Poste update(Poste entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public Poste findByName(String name) {
        // A missing name maps to null here, while several Postes with the same name still throw
        // from getSingleResult.
        try {
            return getEntityManager().createQuery("from Poste where name=:name", Poste.class)
                    .setParameter("name", name).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    private void validate(Poste entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("Poste is null");
        }
        // Only null and the empty string are rejected; a name made of spaces passes.
        if (entity.getName() == null || entity.getName().isEmpty()) {
            throw new BusinessException("Poste name is required");
        }
    }

}

/*
 * Persists the fixed site number of a Poste, requiring a Poste on create and update and stamping
 * audit fields from the current user. It finds the record for a Poste through a named query bound
 * to the Poste's name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.FixedSiteNumber;
import org.cyberix.model.rfp.nominations.Poste;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class FixedSiteNumberService extends PersistenceService<FixedSiteNumber> {

    @Override
    public void create(FixedSiteNumber entity) throws BusinessException {
        // Only the Poste link is checked here, and the message calls it the profile.
        if (entity.getPoste() == null) {
            throw new BusinessException("Profile is required");
        }
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public FixedSiteNumber update(FixedSiteNumber entity) throws BusinessException {
        if (entity.getPoste() == null) {
            throw new BusinessException("Profile is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public FixedSiteNumber findByPoste(Poste poste) {
        try {
            return getEntityManager().createNamedQuery("FixedSiteNumber.findByPoste", FixedSiteNumber.class)
                    .setParameter("poste", poste.getName()).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}

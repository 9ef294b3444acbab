package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.GoTechnologie;
import org.cyberix.service.base.PersistenceService;

/**
 * A Technologie De Besoin Service
 *
 */
@Stateless
public class GoTechnologieService extends PersistenceService<GoTechnologie> {

    /**
     * Create a new GO Technologie
     *
     * @param entity the Technologie to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(GoTechnologie entity) throws BusinessException {
        // Only null labels are refused; blank labels are accepted.
        if (entity.getLabel() == null) {
            throw new BusinessException("Label is required");
        }
        // Audit stamps are applied after validation, so rejected entities stay unchanged.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a GO Technologie
     *
     * @param entity the Technologie to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoTechnologie update(GoTechnologie entity) throws BusinessException {
        // Update applies the same mandatory-label rule as create.
        if (entity.getLabel() == null) {
            throw new BusinessException("Label is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a GO Technologie by Label
     *
     * @param label the Technologie to find
     * @return the GO Technologie
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoTechnologie findByLabel(String label) {
        // More than one match is treated like no match and returns null.
        List<GoTechnologie> list = getEntityManager().createNamedQuery("GoTechnologie.findByLabel", GoTechnologie.class)
                .setParameter("label", label)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }
}

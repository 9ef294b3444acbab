package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.PricingTypeOffre;
import org.cyberix.service.base.PersistenceService;

/**
 * A Type d'Offre De Besoin Service
 *
 */
@Stateless
public class PricingTypeOffreService extends PersistenceService<PricingTypeOffre> {

    /**
     * Create a new GO Type
     *
     * @param entity the Type to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(PricingTypeOffre entity) throws BusinessException {
        // A null offer type is rejected before audit stamping.
        if (entity.getTypeOffre() == null) {
            throw new BusinessException("Type is required");
        }
        // Creation audit fields are always set by the service.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a GO Type
     *
     * @param entity the Type to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PricingTypeOffre update(PricingTypeOffre entity) throws BusinessException {
        // The offer type stays mandatory when updating.
        if (entity.getTypeOffre() == null) {
            throw new BusinessException("Type is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a GO Type by Type
     *
     * @param type the Type to find
     * @return the GO Type
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PricingTypeOffre findByType(String type) {
        // Zero or multiple matches both return null.
        List<PricingTypeOffre> list = getEntityManager().createNamedQuery("PricingTypeOffre.findByType", PricingTypeOffre.class)
                .setParameter("type", type)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }
}

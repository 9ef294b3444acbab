package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.FactFacturationType;
import org.cyberix.service.base.PersistenceService;

/**
 * A Type Facturation Service
 *
 */
@Stateless
public class FactFacturationTypeService extends PersistenceService<FactFacturationType> {

    /**
     * Create a new Facturation type
     *
     * @param entity the facturation type to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(FactFacturationType entity) throws BusinessException {
        // A null type is rejected before the audit fields are written.
        if (entity.getType() == null) {
            throw new BusinessException("Type is required");
        }
        // Creation timestamp and user are set here regardless of incoming values.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a Facturation type
     *
     * @param entity the facturation type to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FactFacturationType update(FactFacturationType entity) throws BusinessException {
        // The type stays mandatory on update too, so it cannot be cleared.
        if (entity.getType() == null) {
            throw new BusinessException("Type is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a Facturation type by type
     *
     * @param type the type to find
     * @return the facturation type
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FactFacturationType findByType(String type) {
        // Returns null on no match and also on duplicates, rather than picking one.
        List<FactFacturationType> list = getEntityManager().createNamedQuery("FactFacturationType.findByType", FactFacturationType.class)
                .setParameter("type", type)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }
}

package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.GoOrigine;
import org.cyberix.service.base.PersistenceService;

/**
 * A Origine De Besoin Service
 *
 */
@Stateless
public class GoOrigineService extends PersistenceService<GoOrigine> {

    /**
     * Create a new GO Origine
     *
     * @param entity the Origine to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(GoOrigine entity) throws BusinessException {
        // Only null is rejected; an empty label still passes.
        if (entity.getLabel() == null) {
            throw new BusinessException("Label is required");
        }
        // Created time and user are stamped server-side just before persisting.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a GO Origine
     *
     * @param entity the Origine to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoOrigine update(GoOrigine entity) throws BusinessException {
        // The label stays mandatory on update.
        if (entity.getLabel() == null) {
            throw new BusinessException("Label is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a GO Origine by Label
     *
     * @param label the Origine to find
     * @return the GO Origine
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoOrigine findByLabel(String label) {
        // A duplicate label yields null, the same as a missing one.
        List<GoOrigine> list = getEntityManager().createNamedQuery("GoOrigine.findByLabel", GoOrigine.class)
                .setParameter("label", label)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }
}

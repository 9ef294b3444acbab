package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.GoApplicationValue;
import org.cyberix.service.base.PersistenceService;

/**
 * A Application Value De Besoin Service
 *
 */
@Stateless
public class GoApplicationValueService extends PersistenceService<GoApplicationValue> {

    /**
     * Create a new GO Application Value
     *
     * @param entity the Application Value to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(GoApplicationValue entity) throws BusinessException {
        // A null value is rejected; empty strings pass this check.
        if (entity.getValue() == null) {
            throw new BusinessException("Value is required");
        }
        // Audit fields are filled by the service, overriding caller-supplied ones.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a GO Application Value
     *
     * @param entity the Application Value to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoApplicationValue update(GoApplicationValue entity) throws BusinessException {
        // Update keeps the same mandatory-value rule as create.
        if (entity.getValue() == null) {
            throw new BusinessException("Value is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a GO Application Value by Value
     *
     * @param value the Application Value to find
     * @return the GO Application Value
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GoApplicationValue findByValue(String value) {
        // Null is returned both when nothing matches and when several rows match the value.
        List<GoApplicationValue> list = getEntityManager().createNamedQuery("GoApplicationValue.findByValue", GoApplicationValue.class)
                .setParameter("value", value)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }
}

/*
 * Saves BinaryCurve records, stamping the inherited current user and time, and finds the binary
 * curve belonging to a given curve id.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BinaryCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BinaryCurveService extends PersistenceService<BinaryCurve> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BinaryCurve entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BinaryCurve update(BinaryCurve entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BinaryCurve findByCurveId(Long curveId) {
        try {
            // Returns null and logs at debug level when no row matches. More than one match raises
            // NonUniqueResultException, which is not caught.
            return getEntityManager().createNamedQuery("BinaryCurve.findByCurveId", BinaryCurve.class)
                    .setParameter("curveId", curveId)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve id {}", curveId);
            return null;
        }
    }

    /**
     * Has no checks, so create and update accept any entity. It is public, so other callers can
     * run it as well.
     */
    public void validate(BinaryCurve entity) throws BusinessException {
    }
    
}

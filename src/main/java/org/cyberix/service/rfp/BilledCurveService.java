/*
 * Stores billed curves, refusing any that lacks a PRM or a curve and stamping user and time on
 * create and update. The single-argument create and update take the user from currentUser.
 * deletePrmCurveByTC removes all curves of one PRM and temporal class in a single bulk statement.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledCurve;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BilledCurveService extends PersistenceService<BilledCurve> {


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledCurve entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledCurve entity, String userName) throws BusinessException {
        // Validation runs before stamping, so a rejected entity is left unchanged.
        validate(entity);
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledCurve update(BilledCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledCurve update(BilledCurve entity, String userName) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deletePrmCurveByTC(Prm prm, String temporalClass) throws BusinessException {
        try {
            // A JPQL bulk delete goes straight to the database and bypasses the persistence
            // context, so BilledCurve instances that are already managed are not removed from it.
            getEntityManager()
                    .createQuery("delete from BilledCurve bc where bc.prm = :prm and bc.temporalClass = :temporalClass")
                    .setParameter("prm", prm)
                    .setParameter("temporalClass", temporalClass)
                    .executeUpdate();
        } catch (Exception e) {
            throw new BusinessException("Failed to delete BilledCurve by TC : " + e.getMessage(), e);
        }
    }

    private void validate(BilledCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        // All missing fields are collected before throwing; e.g. when both are missing the message
        // is "PRM is required, Curve is required".
        if (entity.getPrm() == null) {
            errors.add("PRM is required");
        }
        if (entity.getCurve() == null) {
            errors.add("Curve is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

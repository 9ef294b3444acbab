/*
 * Saves control calculation results for a curve after checking that the curve and each of the
 * eleven measured values are set, then stamps creation or update audit fields. createOrUpdate
 * picks between the two by whether the entity already has an id.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ControlCalculation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ControlCalculationService extends PersistenceService<ControlCalculation> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ControlCalculation entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ControlCalculation update(ControlCalculation entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createOrUpdate(ControlCalculation entity) throws BusinessException {
        // A null id means a new entity. These are direct calls on this instance, so create or
        // update runs inside createOrUpdate's own transaction rather than a further new one.
        if (entity.getId() == null) create(entity);
        else update(entity);
    }

    /**
     * Stops at the first null field, in the order written, so a caller fixing errors sees them one
     * at a time. Zero counts and zero powers are accepted because only null is rejected.
     */
    public void validate(ControlCalculation entity) throws BusinessException {
        if (entity.getCurve() == null) throw new BusinessException("Curve is required");
        if (entity.getNullTotalNumber() == null) throw new BusinessException("Null total number is required");
        if (entity.getZeroTotalNumber() == null) throw new BusinessException("Zero total number is required");
        if (entity.getNullLastYearNumber() == null) throw new BusinessException("Null last year number is required");
        if (entity.getZeroLastYearNumber() == null) throw new BusinessException("Zero last year number is required");
        if (entity.getMinimumHistory() == null) throw new BusinessException("Minimum history is required");
        if (entity.getBaseAveragePower() == null) throw new BusinessException("Base average power is required");
        if (entity.getPeakAveragePower() == null) throw new BusinessException("Peak average power is required");
        if (entity.getOffpeakAveragePower() == null) throw new BusinessException("Offpeak average power is required");
        if (entity.getPowerUnity() == null) throw new BusinessException("Power unity is required");
        if (entity.getSummerConsumptionStability() == null) throw new BusinessException("Summer consumption stability is required");
        if (entity.getChristmasConsumptionStability() == null) throw new BusinessException("Christmas consumption stability is required");
    }

}

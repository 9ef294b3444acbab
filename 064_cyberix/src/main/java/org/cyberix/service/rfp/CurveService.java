/*
 * Validates and saves Curve entities, and finds single curves through named queries. Each write
 * runs validate first. It then sets the description from the curve type and stamps the user and
 * time on the curve, and on its binary curve when there is one. Last, it hands off to the
 * PersistenceService create or update. The one-argument create and update read the user from
 * currentUser and pass it to the two-argument forms. createCurve and updateCurve repeat the same
 * steps but carry no REQUIRES_NEW attribute.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.Objects;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.CurveTypeEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CurveService extends PersistenceService<Curve> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity) throws BusinessException {
        // This call on the same instance goes around the container, so only this method's
        // REQUIRES_NEW covers the whole write.
        create(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity, String userName) throws BusinessException {
        validate(entity);
        // The description is always overwritten with the enum constant's name, so any description
        // the caller set is replaced.
        entity.setDescription(entity.getCurveType().name());
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        // The binary curve is optional; when present it gets the same user as its parent curve,
        // with a time from its own new Date().
        if (entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setCreatedAt(new Date());
            entity.getBinaryCurve().setCreatedBy(userName);
        }
        super.create(entity);
    }

    /**
     * Same steps as create(entity), but it has no transaction attribute of its own, so it does not
     * force a new transaction.
     */
    public void createCurve(Curve entity) throws BusinessException {
        validate(entity);
        entity.setDescription(entity.getCurveType().name());
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        if (entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setCreatedAt(new Date());
            entity.getBinaryCurve().setCreatedBy(currentUser.getUserName());
        }
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Curve update(Curve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Curve update(Curve entity, String userName) throws BusinessException {
        validate(entity);
        entity.setDescription(entity.getCurveType().name());
        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        if (entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setUpdatedAt(new Date());
            entity.getBinaryCurve().setUpdatedBy(userName);
        }
        return super.update(entity);
    }

    public Curve updateCurve(Curve entity) throws BusinessException {
        validate(entity);
        entity.setDescription(entity.getCurveType().name());
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        if (entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setUpdatedAt(new Date());
            entity.getBinaryCurve().setUpdatedBy(currentUser.getUserName());
        }
        return super.update(entity);
    }

    /**
     * Returns null when no row matches; a query matching several rows raises
     * NonUniqueResultException to the caller.
     */
    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
        try {
            return getEntityManager().createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
                    .setParameter("reference", prmReference).setParameter("businessStep", businessStep).getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for prm reference {}", prmReference);
            return null;
        }
    }

    public Curve findByCurveType(CurveTypeEnum curveType) {
        try {
            // The curveType parameter is bound to the enum's id, not to the enum constant itself.
            return getEntityManager().createNamedQuery("Curve.findByCurveType", Curve.class)
                    .setParameter("curveType", curveType.getId()).getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve type {}", curveType);
            return null;
        }
    }

    /**
     * Fields are checked in order and the first missing one throws, so each call reports at most
     * one message.
     */
    public void validate(Curve entity) throws BusinessException {
        if (Objects.isNull(entity.getStartDate()))
            throw new BusinessException("Start date is required");
        if (Objects.isNull(entity.getEndDate()))
            throw new BusinessException("End date is required");
        if (Objects.isNull(entity.getCurveTypeId())) {
            throw new BusinessException("Curve type is required");
        }
        if (Objects.isNull(entity.getStep())) {
            throw new BusinessException("Step is required");
        }
    }

    /**
     * Each value's binary form is appended without leading zeros, so the boundaries between values
     * are lost: {5L, 2L} gives "101" + "10" = "10110". An empty array gives an empty string, and a
     * negative value adds 64 two's-complement digits.
     */
    public String convertToBinary(Long[] array) {
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }

}

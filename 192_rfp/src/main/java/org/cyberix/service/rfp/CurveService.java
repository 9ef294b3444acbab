/*
 * Persists curves after validating them, sets the description from the curve type, and stamps the
 * attached binary curve when there is one. create and update each open their own transaction.
 * createCurve and updateCurve do the same work under the container default, so
 * AverageCurveService's curve writes happen inside its transaction. Two finders return one curve
 * or null, and convertToBinary joins numbers as bit strings.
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

    /**
     * Validation runs before any stamping, so a rejected entity is left unchanged. The description
     * is overwritten with the enum constant name on every save.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity) throws BusinessException {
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

    /**
     * Same steps as create, but without REQUIRES_NEW, so when it is called through the container
     * it joins the caller's transaction.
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
     * Returns null when nothing matches. More than one match is not caught and propagates from
     * getSingleResult.
     */
    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
        try {
            return getEntityManager().createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
                    .setParameter("reference", prmReference)
                    .setParameter("businessStep", businessStep)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for prm reference {}", prmReference);
        }
        return null;
    }

    /**
     * The query binds the enum's id, not the constant itself. A null curveType fails before the
     * query runs.
     */
    public Curve findByCurveType(CurveTypeEnum curveType) {
        try {
            return getEntityManager().createNamedQuery("Curve.findByCurveType", Curve.class)
                    .setParameter("curveType", curveType.getId())
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve type {}", curveType);
        }
        return null;
    }

    /**
     * Stops at the first missing field, so only one message is reported, in the order start date,
     * end date, curve type, step.
     */
    public void validate(Curve entity) throws BusinessException {
        if (Objects.isNull(entity.getStartDate())) {
            throw new BusinessException("Start date is required");
        }
        if (Objects.isNull(entity.getEndDate())) {
            throw new BusinessException("End date is required");
        }
        if (Objects.isNull(entity.getCurveTypeId())) {
            throw new BusinessException("Curve type is required");
        }
        if (Objects.isNull(entity.getStep())) {
            throw new BusinessException("Step is required");
        }
    }

    /**
     * Each value is written in base two with no leading zeros and no separator, e.g. {5, 2} gives
     * "101" + "10" = "10110". A negative value gives 64 two's-complement bits, an empty array
     * gives "", and a null element fails on unboxing.
     */
    public String convertToBinary(Long[] array) {
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }


}

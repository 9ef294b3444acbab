/*
 * Persists curves after required-field checks. It takes the description from the curve type's name
 * and stamps audit fields on the curve and, when present, on its attached binary curve. create and
 * update each run in a new transaction, and updateCurve does the same work without that attribute.
 * Two lookups return a single curve by named query, or null when none matches. A helper joins
 * numbers into one binary string.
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
        validate(entity);
        // The description is overwritten on every create and update with the enum constant's name,
        // so any value set by the caller is replaced.
        entity.setDescription(entity.getCurveType().name());
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // The attached binary curve is stamped separately because it carries its own audit fields.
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

    /**
     * Does the same steps as update but has no REQUIRES_NEW, so under the EJB default it joins the
     * caller's transaction instead of starting its own.
     */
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

    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
        try {
            // If several curves match, getSingleResult throws NonUniqueResultException, which is
            // not caught here; only the no-match case becomes null.
            return getEntityManager()
                    .createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
                    .setParameter("reference", prmReference)
                    .setParameter("businessStep", businessStep)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for prm reference {}", prmReference);
            return null;
        }
    }

    public Curve findByCurveType(CurveTypeEnum curveType) {
        try {
            return getEntityManager()
                    .createNamedQuery("Curve.findByCurveType", Curve.class)
                    .setParameter("curveType", curveType.getId())
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve type {}", curveType);
            return null;
        }
    }

    /**
     * Fails on the first missing field, in the order start date, end date, type id, step, so only
     * one message is reported at a time.
     */
    public void validate(Curve entity) throws BusinessException {
        if (Objects.isNull(entity.getStartDate())) throw new BusinessException("Start date is required");
        if (Objects.isNull(entity.getEndDate())) throw new BusinessException("End date is required");
        if (Objects.isNull(entity.getCurveTypeId())) throw new BusinessException("Curve type is required");
        if (Objects.isNull(entity.getStep())) throw new BusinessException("Step is required");
    }

    /**
     * Appends each value's binary digits with no padding or separator: {5, 2} gives "101" + "10" =
     * "10110", and an empty array gives an empty string.
     */
    public String convertToBinary(Long[] array) {
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }

}

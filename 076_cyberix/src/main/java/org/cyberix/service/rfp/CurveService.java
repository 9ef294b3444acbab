/*
 * Persists and looks up Curve records. Every create and update path runs validate first, fills a
 * missing description from the curve type's name, and stamps the audit user and time on the curve
 * and on its binary curve when there is one. It then hands off to the inherited persistence
 * methods. The single-argument create and update read the user from currentUser and delegate to
 * their two-argument forms, while createCurve and updateCurve repeat the same steps inline. The
 * finders return null when nothing is found or, for the list and id lookups, when any error
 * occurs.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.CurveType;
import org.cyberix.model.rfp.CurveTypeEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CurveService extends PersistenceService<Curve> {

    @Inject
    private CurveTypeService curveTypeService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity) throws BusinessException {
        // This calls the two-argument overload directly on this instance, so the call does not
        // pass through the container, and the work runs in the transaction this method's
        // REQUIRES_NEW started.
        create(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity, String userName) throws BusinessException {
        // validate
        validate(entity);

        // The default comes from the curve type object, while validate checks only the curve type
        // id, so a curve that arrives without a description must also carry its curve type.
        if(entity.getDescription() == null) {
            entity.setDescription(entity.getCurveType().name());
        }

        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        // The binary curve gets the same user and its own fresh timestamp, and it is left
        // untouched when absent.
        if(entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setCreatedAt(new Date());
            entity.getBinaryCurve().setCreatedBy(userName);
        }
        super.create(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createCurve(Curve entity) throws BusinessException {
        // validate
        validate(entity);

        if(entity.getDescription() == null) {
            entity.setDescription(entity.getCurveType().name());
        }

        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        if(entity.getBinaryCurve() != null) {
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

        if(entity.getDescription() == null) {
            entity.setDescription(entity.getCurveType().name());
        }

        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        if(entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setUpdatedAt(new Date());
            entity.getBinaryCurve().setUpdatedBy(userName);
        }
        return super.update(entity);
    }

    /**
     * This does the same steps as update(entity, userName) with the current user, but it has no
     * transaction attribute of its own, unlike the update overloads.
     */
    public Curve updateCurve(Curve entity) throws BusinessException {
        validate(entity);

        if(entity.getDescription() == null) {
            entity.setDescription(entity.getCurveType().name());
        }

        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        if(entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setUpdatedAt(new Date());
            entity.getBinaryCurve().setUpdatedBy(currentUser.getUserName());
        }
        return super.update(entity);
    }

    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
        try {
            // getSingleResult throws NoResultException when nothing matches, and this becomes
            // null. A second match raises NonUniqueResultException, which is not caught.
            return getEntityManager().createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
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
            // The enum is bound through getId(), so the named query receives the numeric id rather
            // than the enum.
            return getEntityManager().createNamedQuery("Curve.findByCurveType", Curve.class)
                    .setParameter("curveType", curveType.getId())
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve type {}", curveType);
            return null;
        }
    }

    public List<Curve> findByCurveTypes(List<CurveTypeEnum> curveTypes) {
        try {
            // A search with no match yields an empty list, but any exception yields null after a
            // debug log, so callers must handle both.
            return getEntityManager().createQuery("select c from Curve c where c.curveTypeId in :curveTypes", Curve.class)
                    .setParameter("curveTypes", curveTypes.stream().map(CurveTypeEnum::getId).collect(Collectors.toList()))
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for curve types {}", curveTypes);
            return null;
        }
    }

    public List<Curve> findByCurveTypeIds(List<Long> curveTypeIds) {
        try {
            return getEntityManager().createQuery("select c from Curve c where c.curveTypeId in :curveTypes", Curve.class)
                    .setParameter("curveTypes", curveTypeIds)
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for curve type ids {}", curveTypeIds);
            return null;
        }
    }

    public List<Curve> findByDescription(String description) {
        try {
            // The text is wrapped in % wildcards, so "BASE" is bound as "%BASE%", and a null
            // description becomes the literal "%null%".
            return getEntityManager().createNamedQuery("Curve.findByDescription", Curve.class)
                    .setParameter("description", "%"+description+"%")
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for description {}", description);
            return null;
        }
    }

    @Override
    public Curve findById(Long curveId) {
        try {
            // Any failure, including no match, returns null instead of throwing.
            return getEntityManager().createQuery("select c from Curve c where c.id in :curveId", Curve.class)
                    .setParameter("curveId", curveId)
                    .getSingleResult();
        } catch (Exception e) {
            log.debug("No curve found for curve id {}", curveId);
            return null;
        }
    }

    /**
     * Fields are checked in the order start date, end date, curve type id, step, and only the
     * first missing one is reported.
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

    private void setDescription(Curve entity) {
        if (entity.getCurveTypeId() == null) {
            return;
        }

        CurveType curveType = curveTypeService.findById(entity.getCurveTypeId());

        if(curveType == null) {
            return;
        }

        // A null type id or an unknown type leaves the description unchanged; otherwise the label
        // is stored upper-cased.
        entity.setDescription(curveType.getLabel().toUpperCase());
    }

    /**
     * Each value is written without leading zeros and with no separator, so {5, 2} gives "101" +
     * "10" = "10110". A negative value adds its full 64-bit two's-complement form, and a null
     * element fails on unboxing.
     */
    public String convertToBinary(Long[] array) {
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }

}

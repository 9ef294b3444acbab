package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.CurveTypeEnum;
import org.cyberix.service.base.PersistenceService;

/**
 * A Curve Service
 *
 */
@Stateless
public class CurveService extends PersistenceService<Curve> {

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity) throws BusinessException {

        // Delegates with the current user's name so both create paths share one validation and
        // stamping sequence.
        create(entity, currentUser.getUserName());
    }

    /**
     * {@inheritDoc}
     *
     * @param userName the user name
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity, String userName) throws BusinessException {
        // Validation runs first; a curve with no type would otherwise fail below with a
        // NullPointerException on getCurveType.
        validate(entity);

        // The description is always overwritten with the curve type name, so a caller-supplied
        // description is lost.
        entity.setDescription(entity.getCurveType().name());
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        // The binary curve is optional; when present it gets the same audit stamp as its parent.
        if (entity.getBinaryCurve() != null) {
            entity.getBinaryCurve().setCreatedAt(new Date());
            entity.getBinaryCurve().setCreatedBy(userName);
        }

        super.create(entity);
    }

    /**
     * create a new Curve and business and binary at same time
     *
     * @param entity
     * @throws BusinessException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createCurve(Curve entity) throws BusinessException {
        // Same steps as create(entity, userName) but always uses the current user.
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
     * {@inheritDoc}
     *
     * @return the updated entity
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Curve update(Curve entity) throws BusinessException {
        // Delegates with the current user's name; runs in its own new transaction.
        return update(entity, currentUser.getUserName());
    }

    /**
     * {@inheritDoc}
     *
     * @param userName the user name
     * @return the updated entity
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Curve update(Curve entity, String userName) throws BusinessException {
        // Validation precedes the description reset, which relies on getCurveType being non-null.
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


    /**
     * update a Curve and business and binary at same time
     *
     * @param entity
     * @throws BusinessException
     */
    public Curve updateCurve(Curve entity) throws BusinessException {
        // Unlike update, this has no explicit transaction attribute, so it uses the bean's
        // default.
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
     * Find Historical curve by prm reference and business step
     *
     * @param prmReference the prm reference
     * @param businessStep the business step
     * @return the historical curve or null
     */
    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
        try {
            // getSingleResult still throws when several curves match; only the no-result case
            // returns null.
            return getEntityManager().createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
                    .setParameter("reference", prmReference)
                    .setParameter("businessStep", businessStep)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for prm reference {}", prmReference);
            return null;
        }

    }


    /**
     * find curve by curve type id
     *
     * @return the curve or null
     */
    public Curve findByCurveType(CurveTypeEnum curveTypeEnum) {
        try {
            // The query is bound to the type's id, not the enum itself; more than one matching
            // curve throws.
            return getEntityManager().createNamedQuery("Curve.findByCurveType", Curve.class)
                    .setParameter("curveType", curveTypeEnum.getId())
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No curve found for curve type {}", curveTypeEnum);
            return null;
        }
    }


    /**
     * find curve by curve types list
     *
     * @return the curves or null
     */
    public List<Curve> findByCurveTypes(List<CurveTypeEnum> curveTypeEnum) {
        try {
            // Any failure is logged at debug and turned into null, so callers must tell null from
            // an empty list.
            return getEntityManager().createQuery("select c from Curve c where c.curveTypeId in :curveTypes",
                            Curve.class)
                    .setParameter("curveTypes", curveTypeEnum.stream().map(CurveTypeEnum::getId).collect(Collectors.toList()))
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for curve types {}", curveTypeEnum);
            return null;
        }
    }


    /**
     * find curve by curve type ids list
     *
     * @return the curves or null
     */
    public List<Curve> findByCurveTypeIds(List<Long> curveTypeIds) {
        try {
            // Same query as findByCurveTypes, taking raw ids; errors are swallowed and return
            // null.
            return getEntityManager().createQuery("select c from Curve c where c.curveTypeId in :curveTypes",
                            Curve.class)
                    .setParameter("curveTypes", curveTypeIds)
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for curve type ids {}", curveTypeIds);
            return null;
        }
    }


    /**
     * find curve by description ( using LIKE %description%)
     *
     * @return the curves or null
     */
    public List<Curve> findByDescription(String description) {
        try {
            // The value is wrapped in % on both sides, so it matches anywhere in the description;
            // a null input becomes the text "null".
            return getEntityManager().createNamedQuery("Curve.findByDescription", Curve.class)
                    .setParameter("description", "%" + description + "%")
                    .getResultList();
        } catch (Exception e) {
            log.debug("No curve found for description {}", description);
            return null;
        }
    }

    /**
     * find curve by id
     *
     * @param curveId
     * @return the curve or null
     */
    @Override
    public Curve findById(Long curveId) {
        try {
            // Any exception, including no result, is logged and returns null instead of
            // propagating.
            return getEntityManager().createQuery("select c from Curve c where c.id in :curveId", Curve.class)
                    .setParameter("curveId", curveId)
                    .getSingleResult();
        } catch (Exception e) {
            log.debug("No curve found for curve id {}", curveId);
            return null;
        }
    }

    /**
     * Check if the curve is valid
     *
     * @param entity the curve to check
     * @throws BusinessException if the curve is not valid
     */
    public void validate(Curve entity) throws BusinessException {
        // Only presence is checked; the order of start and end dates is not.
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
     * Convert Long[] to binary string
     *
     * @param array the array to convert
     * @return the binary string
     */
    public String convertToBinary(Long[] array) {
        // Each value's binary digits are joined with no padding or separator, so 5 and 2 give
        // "10110", and the result cannot be split back into values.
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            // Long.toBinaryString keeps no leading zeros, so lengths vary per value; a negative
            // value gives 64 digits; a null element throws.
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }

}

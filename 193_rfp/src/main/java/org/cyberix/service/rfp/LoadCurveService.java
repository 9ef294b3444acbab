/*
 * Persists load curves for the current user. create and update validate four required text fields,
 * stamp author and time, then hand off to the base persistence service. createOrUpdate picks
 * between them by whether the id is set, and also stamps the nested curve and its binary curve. A
 * lookup by PRM and business step returns one matching curve or null. Every public method carries
 * REQUIRES_NEW, so a call through the container runs in its own transaction and commits
 * independently of the caller's.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.LoadCurve;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class LoadCurveService extends PersistenceService<LoadCurve> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(LoadCurve entity) throws BusinessException {
        // Validation runs before any stamping, so a rejected entity leaves its audit fields
        // untouched.
        validate(entity);

        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());

        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve update(LoadCurve entity) throws BusinessException {
        validate(entity);

        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return (LoadCurve) super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve createOrUpdate(LoadCurve entity) throws BusinessException {
        // A null id marks a new curve. The nested curve and binary curve are stamped here because
        // create and update only stamp the top-level entity. Calling create and update on this
        // instance bypasses the container proxy, so their REQUIRES_NEW does not open another
        // transaction and both run inside this method's transaction.
        if (entity.getId() == null) {
            if (entity.getCurve() != null) {
                entity.getCurve().setCreatedAt(new Date());
                entity.getCurve().setCreatedBy(currentUser.getUserName());
                if (entity.getCurve().getBinaryCurve() != null) {
                    entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
                    entity.getCurve().getBinaryCurve().setCreatedBy(currentUser.getUserName());
                }
            }
            create(entity);
        } else {
            if (entity.getCurve() != null) {
                entity.getCurve().setUpdatedAt(new Date());
                entity.getCurve().setUpdatedBy(currentUser.getUserName());
                if (entity.getCurve().getBinaryCurve() != null) {
                    entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
                    entity.getCurve().getBinaryCurve().setUpdatedBy(currentUser.getUserName());
                }
            }
            update(entity);
        }
        // Returns the instance passed in, not the value returned by update.
        return entity;
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve findByPrmAndBusinessStep(Prm prm, String businessStep) {
        try {
            // setMaxResults(1) caps the result at one row, so getSingleResult never sees several
            // rows. With no row it throws NoResultException, which is turned into null below.
            return getEntityManager().createNamedQuery("LoadCurve.getLoadCurveByPrmAndBusinessStep", LoadCurve.class)
                    .setParameter("prm", prm)
                    .setParameter("businessStep", businessStep)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No LoadCurve found for Prm {}", prm);
            return null;
        }
    }

    // Validation method for LoadCurve entity
    private void validate(LoadCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        // Every check runs and collects its message, so one exception reports all gaps. For
        // example, a missing mode and unit give "Calculation Mode is required, Unit is required".
        // isEmpty lets whitespace-only values pass.
        if (entity.getCalculationMode() == null || entity.getCalculationMode().isEmpty()) {
            errors.add("Calculation Mode is required");
        }
        if (entity.getBusinessSize() == null || entity.getBusinessSize().isEmpty()) {
            errors.add("Business Size is required");
        }
        if (entity.getPhysicalValue() == null || entity.getPhysicalValue().isEmpty()) {
            errors.add("Physical Value is required");
        }
        if (entity.getUnit() == null || entity.getUnit().isEmpty()) {
            errors.add("Unit is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

}

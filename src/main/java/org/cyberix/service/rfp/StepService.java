/*
 * Persists Rfp entities through a base service typed on Rfp. create and update validate, set the
 * reference to prospect name, a hyphen and supply year when both are present, stamp audit fields
 * and delegate to the base service. findByReference wraps the first match in an Optional.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class StepService extends PersistenceService<Rfp> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Rfp entity) throws BusinessException {
        validate(entity);
        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // New records always start unarchived, whatever flag the incoming entity carries.
        entity.setArchived(false);

        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Rfp update(Rfp entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        // The reference is rebuilt on every update, so changing the prospect name or supply year
        // changes it. A null supply year keeps the old value.
        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        return (Rfp) super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Optional<Rfp> findByReference(String reference) {
        List<Rfp> results = getEntityManager()
                .createNamedQuery("Rfp.findByReference", Rfp.class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList();
        if (results.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(results.get(0));
    }

    /**
     * Checks fail fast in order. The supply year, if present, must be four digits, and then the
     * prospect name must be non-empty.
     */
    public void validate(Rfp entity) throws BusinessException {
        if (entity.getSupplyYear() != null && !entity.getSupplyYear().matches("\\d{4}")) {
            throw new BusinessException("Incorrect format for the supply year");
        }
        if(entity.getProspectName() == null || entity.getProspectName().isEmpty()) {
            throw new BusinessException("Prospect name is required");
        }
    }

}

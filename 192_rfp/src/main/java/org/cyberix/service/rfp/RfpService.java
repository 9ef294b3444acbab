/*
 * Stateless EJB that stores Rfp records, checking each one with validate before create or update
 * and stamping the current user, the time and a reference built from prospect name and supply
 * year. Create, update and reference lookup each run in their own new transaction.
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
public class RfpService extends PersistenceService<Rfp> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Rfp entity) throws BusinessException {
        validate(entity);
        // Validate has already required a non-empty name and year, so this join always runs; for
        // example "North" and "2031" give "North-2031".
        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // New records always start unarchived, whatever the caller set.
        entity.setArchived(false);
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Rfp update(Rfp entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Optional<Rfp> findByReference(String reference) {
        final List<Rfp> resultList = getEntityManager()
                .createNamedQuery("Rfp.findByReference", Rfp.class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList();
        if (resultList.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(resultList.get(0));
    }

    public void validate(Rfp entity) throws BusinessException {
        if (entity.getSupplyYear() != null) {
            // The whole string must be exactly four digits, so an empty year fails here first.
            if (!entity.getSupplyYear().matches("\\d{4}"))
                throw new BusinessException("Incorrect format for the supply year");
        }
        if (entity.getProspectName() != null && !entity.getProspectName().isEmpty()) {
            if (entity.getSupplyYear() != null && !entity.getSupplyYear().isEmpty()) {
                return;
            }
            throw new BusinessException("Supply year is required");
        }
        // Reached only when the prospect name is null or empty.
        throw new BusinessException("Prospect name is required");
    }
}

/*
 * Validates a contractual-data aggregate and persists it through the inherited persistence base.
 * Both create and update call validate first, so a missing required root field stops the save
 * before any audit field is touched. Each then walks the graph from the top down. Time classes,
 * meter information and contractual situations are pointed back at the root, and each situation's
 * TurpeContractualSituation entries are pointed back at that situation. The back-references
 * therefore come from the in-memory graph and not from whatever the caller set.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ContractualSituation;
import org.cyberix.model.rfp.ElectricityMeterInformations;
import org.cyberix.model.rfp.IxnebexContractualData;
import org.cyberix.model.rfp.TimeClass;
import org.cyberix.model.rfp.TurpeContractualSituation;
import org.cyberix.service.base.PersistenceService;

/**
 * Persists an IxnebexContractualData aggregate, stamping audit fields on the root and on every
 * child collection before saving.
 */
@Stateless
public class IxnebexContractualDataService extends PersistenceService<IxnebexContractualData> {

    /**
     * REQUIRES_NEW suspends any caller transaction, so this save commits on its own and a later
     * rollback by the caller does not undo it.
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    @Override
    public void create(IxnebexContractualData entity) throws BusinessException {
        // Validation comes before any mutation, so a rejected entity leaves the passed object
        // unchanged.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // Each child gets its own new Date(), so timestamps across children can differ by a few
        // milliseconds. The back-reference links the child to this root before the save.
        for (TimeClass timeClass : entity.getTimeClasses()) {
            timeClass.setCreatedAt(new Date());
            timeClass.setCreatedBy(currentUser.getUserName());
            timeClass.setIxnebexContractualData(entity);
        }
        for (ElectricityMeterInformations emi : entity.getElectricityMeterInformations()) {
            emi.setCreatedAt(new Date());
            emi.setCreatedBy(currentUser.getUserName());
            emi.setIxnebexContractualData(entity);
        }
        for (ContractualSituation contractualSituation : entity.getContractualSituations()) {
            contractualSituation.setCreatedAt(new Date());
            contractualSituation.setCreatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
            // At this second level each TurpeContractualSituation is linked to its parent
            // situation, not to the root.
            for (TurpeContractualSituation turpeContractualSituation : contractualSituation.getTurpeContractualSituations()) {
                turpeContractualSituation.setCreatedAt(new Date());
                turpeContractualSituation.setCreatedBy(currentUser.getUserName());
                turpeContractualSituation.setContractualSituation(contractualSituation);
            }
        }
        // The base create receives the graph with every audit field and link already in place.
        super.create(entity);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    @Override
    public IxnebexContractualData update(IxnebexContractualData entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        for (TimeClass timeClass : entity.getTimeClasses()) {
            // This fills in creation stamps for children added since the root was created. If
            // either createdAt or createdBy is null, both are overwritten. A child with only
            // createdBy set therefore has it replaced by the current user, while children that
            // have both keep their original creation fields.
            if (timeClass.getCreatedAt() == null || timeClass.getCreatedBy() == null) {
                timeClass.setCreatedAt(new Date());
                timeClass.setCreatedBy(currentUser.getUserName());
            }
            // Update fields are stamped on every child on each call, whether or not that child
            // changed.
            timeClass.setUpdatedAt(new Date());
            timeClass.setUpdatedBy(currentUser.getUserName());
            timeClass.setIxnebexContractualData(entity);
        }
        for (ElectricityMeterInformations emi : entity.getElectricityMeterInformations()) {
            if (emi.getCreatedAt() == null || emi.getCreatedBy() == null) {
                emi.setCreatedAt(new Date());
                emi.setCreatedBy(currentUser.getUserName());
            }
            emi.setUpdatedAt(new Date());
            emi.setUpdatedBy(currentUser.getUserName());
            emi.setIxnebexContractualData(entity);
        }
        for (ContractualSituation contractualSituation : entity.getContractualSituations()) {
            if (contractualSituation.getCreatedAt() == null || contractualSituation.getCreatedBy() == null) {
                contractualSituation.setCreatedAt(new Date());
                contractualSituation.setCreatedBy(currentUser.getUserName());
            }
            contractualSituation.setUpdatedAt(new Date());
            contractualSituation.setUpdatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
            for (TurpeContractualSituation turpeContractualSituation : contractualSituation.getTurpeContractualSituations()) {
                if (turpeContractualSituation.getCreatedAt() == null || turpeContractualSituation.getCreatedBy() == null) {
                    turpeContractualSituation.setCreatedAt(new Date());
                    turpeContractualSituation.setCreatedBy(currentUser.getUserName());
                }
                turpeContractualSituation.setUpdatedAt(new Date());
                turpeContractualSituation.setUpdatedBy(currentUser.getUserName());
                turpeContractualSituation.setContractualSituation(contractualSituation);
            }
        }
        // Returns whatever the base update returns, not the argument itself.
        return super.update(entity);
    }

    /**
     * Only null is checked, so an empty string passes. All failures are gathered into one
     * exception; for example, a missing PRM and street give "PRM is required, Street is required".
     */
    private void validate(IxnebexContractualData entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getPrm() == null) {
            errors.add("PRM is required");
        }
        if (entity.getStreet() == null) {
            errors.add("Street is required");
        }
        if (entity.getPostalCode() == null) {
            errors.add("Postal code is required");
        }
        if (entity.getMunicipality() == null) {
            errors.add("Municipality is required");
        }
        if (entity.getBreakdownTelephoneNumber() == null) {
            errors.add("Breakdown telephone number is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

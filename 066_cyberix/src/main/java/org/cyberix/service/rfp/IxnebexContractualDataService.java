/*
 * Validates an Ixnebex contractual data record and stamps audit fields on it and on every child in
 * its collections, then hands it to the inherited PersistenceService create or update. Each call
 * runs in a new transaction. Both paths walk the time classes, meter informations, production
 * installations and contractual situations, and within each contractual situation its TURPE
 * contractual situations. Each walk sets creator or updater from the inherited currentUser and
 * points the child back at its parent. Validation runs first, so a record missing a required field
 * is rejected before any field on it or its children changes.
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
import org.cyberix.model.rfp.ProductionInstallation;
import org.cyberix.model.rfp.TimeClass;
import org.cyberix.model.rfp.TurpeContractualSituation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IxnebexContractualDataService extends PersistenceService<IxnebexContractualData> {

    /**
     * REQUIRES_NEW suspends any caller transaction, so this insert commits or rolls back on its
     * own, independently of the caller's work.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(IxnebexContractualData entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // Each child takes its own new Date(), so its timestamp can be a few milliseconds later
        // than the parent's rather than equal to it.
        for (TimeClass timeClass : entity.getTimeClasses()) {
            timeClass.setCreatedAt(new Date());
            timeClass.setCreatedBy(currentUser.getUserName());
            // The back-reference is set here so that every child carries its parent link when the
            // graph is handed to super.create.
            timeClass.setIxnebexContractualData(entity);
        }
        for (ElectricityMeterInformations emi : entity.getElectricityMeterInformations()) {
            emi.setCreatedAt(new Date());
            emi.setCreatedBy(currentUser.getUserName());
            emi.setIxnebexContractualData(entity);
        }
        for (ProductionInstallation installation : entity.getProductionInstallations()) {
            installation.setCreatedAt(new Date());
            installation.setCreatedBy(currentUser.getUserName());
            installation.setIxnebexContractualData(entity);
        }
        for (ContractualSituation contractualSituation : entity.getContractualSituations()) {
            contractualSituation.setCreatedAt(new Date());
            contractualSituation.setCreatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
            // TURPE rows are linked to their contractual situation, not to the root record,
            // mirroring the two-level nesting.
            for (TurpeContractualSituation turpeContractualSituation : contractualSituation.getTurpeContractualSituations()) {
                turpeContractualSituation.setCreatedAt(new Date());
                turpeContractualSituation.setCreatedBy(currentUser.getUserName());
                turpeContractualSituation.setContractualSituation(contractualSituation);
            }
        }
        // Persisting comes last so that the stored graph already holds every audit value set
        // above.
        super.create(entity);
    }

    /**
     * Update keeps existing creation stamps but gives update stamps to every child in the graph,
     * including children that did not change.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public IxnebexContractualData update(IxnebexContractualData entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        for (TimeClass timeClass : entity.getTimeClasses()) {
            // A child added since the last save has no creation stamp, so it gets createdAt,
            // createdBy, updatedAt and updatedBy all from this call. A child loaded earlier keeps
            // its original creation stamp and only gets new update fields.
            if (timeClass.getCreatedAt() == null || timeClass.getCreatedBy() == null) {
                timeClass.setCreatedAt(new Date());
                timeClass.setCreatedBy(currentUser.getUserName());
            }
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
        for (ProductionInstallation installation : entity.getProductionInstallations()) {
            if (installation.getCreatedAt() == null || installation.getCreatedBy() == null) {
                installation.setCreatedAt(new Date());
                installation.setCreatedBy(currentUser.getUserName());
            }
            installation.setUpdatedAt(new Date());
            installation.setUpdatedBy(currentUser.getUserName());
            installation.setIxnebexContractualData(entity);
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
        // The result of super.update is returned rather than the argument that was passed in.
        return super.update(entity);
    }

    /**
     * Collects every missing field before throwing. For example, a null PRM and a null street give
     * "PRM is required, Street is required". The checks are for null only, so empty strings pass.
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

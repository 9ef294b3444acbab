/*
 * Saves a PRM's contractual data together with its time classes and contractual situations, in a
 * new transaction on each call. Before the parent goes to the base service, create and update
 * stamp every child and point it back at the parent. The parent must have a PRM, street, postal
 * code, municipality and breakdown telephone number.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ContractualSituation;
import org.cyberix.model.rfp.IxnebexContractualData;
import org.cyberix.model.rfp.TimeClass;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IxnebexContractualDataService extends PersistenceService<IxnebexContractualData> {


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(IxnebexContractualData entity) throws BusinessException {
        validate(entity);

        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // Before the parent is saved, each child gets creation stamps and a reference back to this
        // parent.
        for(TimeClass timeClass : entity.getTimeClasses()) {
            timeClass.setCreatedAt(new Date());
            timeClass.setCreatedBy(currentUser.getUserName());
            timeClass.setIxnebexContractualData(entity);
        }
        for(ContractualSituation contractualSituation : entity.getContractualSituations()) {
            contractualSituation.setCreatedAt(new Date());
            contractualSituation.setCreatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
        }
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public IxnebexContractualData update(IxnebexContractualData entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        for(TimeClass timeClass : entity.getTimeClasses()) {
            // A child missing either creation stamp is treated as newly added and stamped as
            // created now; children that already have both keep their original stamps. Every
            // child, old or new, then gets fresh update stamps and the parent link.
            if(timeClass.getCreatedAt() == null || timeClass.getCreatedBy() == null) {
                timeClass.setCreatedAt(new Date());
                timeClass.setCreatedBy(currentUser.getUserName());
            }
            timeClass.setUpdatedAt(new Date());
            timeClass.setUpdatedBy(currentUser.getUserName());
            timeClass.setIxnebexContractualData(entity);
        }
        for(ContractualSituation contractualSituation : entity.getContractualSituations()) {
            if(contractualSituation.getCreatedAt() == null || contractualSituation.getCreatedBy() == null) {
                contractualSituation.setCreatedAt(new Date());
                contractualSituation.setCreatedBy(currentUser.getUserName());
            }
            contractualSituation.setUpdatedAt(new Date());
            contractualSituation.setUpdatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
        }
        return super.update(entity);
    }

    /**
     * Only null is rejected, so an empty string passes. Every missing field is reported in one
     * comma-separated message.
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
        if(entity.getMunicipality() == null){
            errors.add("Municipality is required");
        }
        if(entity.getBreakdownTelephoneNumber() == null){
            errors.add("Breakdown telephone number is required");
        }
        if(!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

/*
 * Saves contractual data records together with their time classes and contractual situations.
 * create and update first run validate, which reports every missing address or contact field at
 * once. They then stamp the parent and each child and point each child back at the parent before
 * the base class persists or merges it.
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

/**
 * Stateless bean for IxnebexContractualData. Create and update stamp the entity and every child
 * time class and contractual situation.
 */
@Stateless
public class IxnebexContractualDataService extends PersistenceService<IxnebexContractualData> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(IxnebexContractualData entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // Each child gets its own new Date(), so its timestamp can differ from the parent's by a
        // few milliseconds. Setting the back-reference makes the child side of the relationship
        // point at this entity. A null collection makes this loop throw NullPointerException.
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
            timeClass.setUpdatedAt(new Date());
            timeClass.setUpdatedBy(currentUser.getUserName());
            // update relinks every child, not only ones added since the last save, so each child
            // ends up pointing at the entity being merged.
            timeClass.setIxnebexContractualData(entity);
        }
        for(ContractualSituation contractualSituation : entity.getContractualSituations()) {
            contractualSituation.setUpdatedAt(new Date());
            contractualSituation.setUpdatedBy(currentUser.getUserName());
            contractualSituation.setIxnebexContractualData(entity);
        }
        return super.update(entity);
    }

    private void validate(IxnebexContractualData entity) throws BusinessException {
        // Every missing field is collected before throwing. With PRM and street absent, the
        // message is "PRM is required, Street is required". Only null is tested, so empty strings
        // pass.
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

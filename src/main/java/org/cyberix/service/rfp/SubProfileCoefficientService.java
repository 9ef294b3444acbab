/*
 * Saves SubProfileCoefficient entities, rejecting any without a name or value and stamping audit
 * fields from the inherited current user before the base service runs.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.SubProfileCoefficient;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SubProfileCoefficientService extends PersistenceService<SubProfileCoefficient> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(SubProfileCoefficient entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    /**
     * Update stamps only the updater fields, and each save runs in its own new transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public SubProfileCoefficient update(SubProfileCoefficient entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    private void validate(SubProfileCoefficient entity) throws BusinessException {

        // Errors are gathered rather than thrown at the first failure, so a null name and a null
        // value give one exception reading "Coefficient Name is required, Coefficient Value is
        // required".
        ArrayList<String> errors = new ArrayList<>();

        // An empty name fails like a null one, but a name of only spaces passes.
        if (entity.getCoefficientName() == null || entity.getCoefficientName().isEmpty()) {
            errors.add("Coefficient Name is required");
        }

        if (entity.getCoefficientValue() == null) {
            errors.add("Coefficient Value is required");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }

    }

}

/*
 * Persists TimeClass entities. Any missing period, contractual-data link or code is rejected
 * before author and time are stamped on create or update and the base service is called.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.TimeClass;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class TimeClassService extends PersistenceService<TimeClass> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(TimeClass entity) throws BusinessException {
        validate(entity);

        // Validation runs first, so a rejected entity is never stamped.
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());

        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public TimeClass update(TimeClass entity) throws BusinessException {
        validate(entity);

        // Updates set only the updated fields; the created fields stay as the entity carries them.
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return (TimeClass) super.update(entity);
    }

    private void validate(TimeClass entity) throws BusinessException {
        // Only null is checked. All missing fields are reported together, joined by commas.
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getPeriod() == null) {
            errors.add("Period is required");
        }
        if (entity.getIxnebexContractualData() == null) {
            errors.add("IxnebexContractualData is required");
        }
        if (entity.getCode() == null) {
            errors.add("Code is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

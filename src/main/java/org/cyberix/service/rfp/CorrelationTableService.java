/*
 * Checks that a correlation table row has both a sub profile and a meter reading type, then stamps
 * audit fields and persists it in its own new transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.CorrelationTable;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CorrelationTableService extends PersistenceService<CorrelationTable> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(CorrelationTable entity) throws BusinessException {
        // Validation comes before the audit stamps, so a rejected entity is left unchanged.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CorrelationTable update(CorrelationTable entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Both checks reject null and empty strings, but a string of spaces passes. Both errors are
     * joined with ", " into one BusinessException.
     */
    private void validate(CorrelationTable entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getSubProfile() == null || entity.getSubProfile().isEmpty()) errors.add("Sub Profile is required");
        if (entity.getMeterReadingType() == null || entity.getMeterReadingType().isEmpty()) errors.add("Meter Reading Type is required");
        if (!errors.isEmpty()) throw new BusinessException(String.join(", ", errors));
    }

}

/*
 * Validates billed curve entities, stamps them with the current user and time, and hands them to
 * the inherited persistence operations, each in its own new transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BilledCurveService extends PersistenceService<BilledCurve> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledCurve entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledCurve update(BilledCurve entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Collects every missing field before throwing, so an entity lacking both gets one
     * BusinessException reading "PRM is required, Curve is required". Create and update call it
     * before any audit field is set.
     */
    private void validate(BilledCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getPrm() == null) errors.add("PRM is required");
        if (entity.getCurve() == null) errors.add("Curve is required");
        if (!errors.isEmpty()) throw new BusinessException(String.join(", ", errors));
    }

}

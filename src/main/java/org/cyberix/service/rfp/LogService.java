/*
 * Persists Log entries that tie a treatment type to a start and an end date, validating them and
 * stamping audit fields on create and update. It also fetches the first row of a named query for a
 * given treatment type.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Log;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class LogService extends PersistenceService<Log> {


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Log entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Log update(Log entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return (Log) super.update(entity);
    }

    /**
     * No transaction attribute is set here, so the EJB default REQUIRED applies and the call joins
     * the caller's transaction, unlike the REQUIRES_NEW writes. Which row counts as last depends
     * on the named query's ordering, and no row yields null.
     */
    public Log findLastByTreatmentTypeId(Long treatmentTypeId) {
        try {
            return getEntityManager()
                    .createNamedQuery("Log.findLastByTreatmentTypeId", Log.class)
                    .setParameter("treatmentTypeId", treatmentTypeId)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No logs found treatment type id {}", treatmentTypeId);
            return null;
        }
    }

    private void validate(Log entity) {
        ArrayList<String> errors = new ArrayList<>();
        // All rules are checked and joined into one message. Equal start and end dates pass. The
        // order check runs only when both dates are present, so a missing date is not also
        // reported as misordered.
        if (entity.getStartDate() == null) {
            errors.add("Start date is required");
        }
        if (entity.getEndDate() == null) {
            errors.add("End date is required");
        }
        if (entity.getStartDate() != null && entity.getEndDate() != null && entity.getStartDate().isAfter(entity.getEndDate())) {
            errors.add("Start date cannot be after end date");
        }
        if (entity.getTreatmentType() == null) {
            errors.add("Treatment type is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

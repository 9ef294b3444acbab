/*
 * Manages inadmissibility reasons attached to a PRM. Create and update validate the two required
 * links and stamp audit fields from the inherited currentUser. Two lookups tell whether a PRM has
 * any reason recorded and fetch the reason that has no end date. Every public method runs in its
 * own new transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.InadmissibilityReason;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class InadmissibilityReasonService extends PersistenceService<InadmissibilityReason> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(InadmissibilityReason entity) throws BusinessException {
        validate(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public InadmissibilityReason update(InadmissibilityReason entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Both PRM and the Ixnebex return request must be set; all missing fields are reported in one
     * message.
     */
    private void validate(InadmissibilityReason entity) throws BusinessException {
        List<String> errors = new ArrayList<>();
        if (entity.getPrm() == null) {
            errors.add("PRM is required");
        }
        if (entity.getIxnebexReturnRequest() == null) {
            errors.add("Ixnebex return request is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    /**
     * Relies on the named query returning one Long. Any count above zero gives true, and zero
     * gives false.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmPresent(Prm prm) {
        return getEntityManager().createNamedQuery("InadmissibilityReason.countByPrm", Long.class)
                .setParameter("prm", prm)
                .getSingleResult() > 0;
    }

    /**
     * A reason counts as active only while its inadmissibility end date is null. A reason with any
     * end date, past or future, is ignored.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public InadmissibilityReason findActiveByPrm(Prm prm) {
        List<InadmissibilityReason> results = getEntityManager()
                .createQuery(
                        "select air from InadmissibilityReason air " +
                                "where air.prm = :prm " +
                                "and air.inadmissibilityEndDate is null",
                        InadmissibilityReason.class
                )
                .setParameter("prm", prm)
                .getResultList();
        // When no open reason exists the result is null. When several match, the first in the
        // result list is returned, and that order is not fixed because the query has no order by.
        return results.isEmpty() ? null : results.get(0);
    }

}

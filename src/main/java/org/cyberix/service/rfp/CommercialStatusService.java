package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.CommercialStatus;
import org.cyberix.service.base.PersistenceService;

/**
 * A Commercial Status Service
 *
 */
@Stateless
public class CommercialStatusService extends PersistenceService<CommercialStatus> {


    /**
     * Create a new Commercial status
     *
     * @param entity the commercial status to create
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void create(CommercialStatus entity) throws BusinessException {
        // A null status is rejected before the audit fields are set, so a failed create leaves the
        // entity untouched.
        if (entity.getStatus() == null) {
            throw new BusinessException("Status is required");
        }
        // Creation time and user come from the server side, overriding any value the caller set.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * Update a Commercial status
     *
     * @param entity the commercial status to update
     * @throws BusinessException if any error occurs
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CommercialStatus update(CommercialStatus entity) throws BusinessException {
        // The same rule as create applies on update, so an update cannot clear the status.
        if (entity.getStatus() == null) {
            throw new BusinessException("Status is required");
        }
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Find a Commercial status by status
     *
     * @param status the status to find
     * @return the commercial status
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CommercialStatus findByStatus(String status) {
        // Zero matches and duplicate matches both yield null, so null does not mean the status is
        // absent.
        List<CommercialStatus> list = getEntityManager().createNamedQuery("CommercialStatus.findByStatus", CommercialStatus.class)
                .setParameter("status", status)
                .getResultList();
        if (list.size() != 1) {
            return null;
        }
        return list.get(0);
    }

}

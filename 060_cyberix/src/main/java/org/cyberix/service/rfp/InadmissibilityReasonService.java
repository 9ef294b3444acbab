/*
 * Stores inadmissibility reasons that link to a PRM and a return request, checks that both links
 * are set and stamps audit fields. It also answers whether a PRM already has any reason recorded.
 * Each public operation runs in its own new transaction.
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
     * Reports both missing references together in one comma-joined message instead of failing on
     * the first.
     */
    private void validate(InadmissibilityReason entity) throws BusinessException {
        List<String> errors = new ArrayList<>();
        if (entity.getPrm() == null) errors.add("PRM is required");
        if (entity.getIxnebexReturnRequest() == null) errors.add("Ixnebex return request is required");
        if (!errors.isEmpty()) throw new BusinessException(String.join(", ", errors));
    }

    /**
     * Counts reasons for the given PRM through a named query. Any count above zero means present,
     * so several reasons for one PRM still give true.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmPresent(Prm prm) {
        return getEntityManager().createNamedQuery("InadmissibilityReason.countByPrm", Long.class)
                .setParameter("prm", prm).getSingleResult() > 0;
    }

}

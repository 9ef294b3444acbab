/*
 * Records request and return XML exchanges. A request type and both XML bodies are required before
 * audit fields are stamped and the record is saved in a new transaction. findByAffaireIf looks up
 * one record by its affaire id and returns null when there is none.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IxnebexReturnRequestService extends PersistenceService<IxnebexReturnRequest> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(IxnebexReturnRequest entity) throws BusinessException {
        // Validation comes first, so the entity is neither stamped nor saved when a field is
        // missing.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public IxnebexReturnRequest update(IxnebexReturnRequest entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Fails on the first null or empty field, checked in the order request type, request XML,
     * return XML.
     */
    private void validate(IxnebexReturnRequest entity) throws BusinessException {
        if (entity.getRequestType() == null || entity.getRequestType().isEmpty()) throw new BusinessException("Request type is required");
        if (entity.getRequestXml() == null || entity.getRequestXml().isEmpty()) throw new BusinessException("Request XML is required");
        if (entity.getReturnXml() == null || entity.getReturnXml().isEmpty()) throw new BusinessException("Return XML is required");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public IxnebexReturnRequest findByAffaireIf(String affaireId) {
        try {
            // Because setMaxResults(1) comes before getSingleResult, several matches return one
            // row instead of a NonUniqueResultException; which row depends on the query's
            // ordering.
            return getEntityManager()
                    .createNamedQuery("IxnebexReturnRequest.findByAffaireId", IxnebexReturnRequest.class)
                    .setParameter("affaireId", affaireId)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No ixnebex_return_request found with affaire id {}", affaireId);
            return null;
        }
    }

}

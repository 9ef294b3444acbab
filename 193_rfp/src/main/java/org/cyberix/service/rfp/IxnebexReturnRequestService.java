/*
 * Saves return requests after checking that the request type, request XML and return XML are all
 * present. It stamps the creation or update time and the inherited current user's name.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.service.base.PersistenceService;

/**
 * Stateless bean that validates IxnebexReturnRequest entities and stamps audit fields on them.
 */
@Stateless
public class IxnebexReturnRequestService extends PersistenceService<IxnebexReturnRequest> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(IxnebexReturnRequest entity) throws BusinessException {
        // Validation runs before any stamping, so a rejected entity is left unmodified.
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
     * Fails on the first field that is null or empty, in the order type, request XML, return XML.
     * A value of only spaces is not empty and passes.
     */
    private void validate(IxnebexReturnRequest entity) throws BusinessException {
        if(entity.getRequestType() == null || entity.getRequestType().isEmpty()) {
            throw new BusinessException("Request type is required");
        }
        if(entity.getRequestXml() == null || entity.getRequestXml().isEmpty()) {
            throw new BusinessException("Request XML is required");
        }
        if(entity.getReturnXml() == null || entity.getReturnXml().isEmpty()) {
            throw new BusinessException("Return XML is required");
        }
    }

}

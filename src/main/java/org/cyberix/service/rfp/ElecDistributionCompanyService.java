/*
 * Saves electricity distribution company records after requiring a non-empty name, and stamps the
 * inherited current user and time. It also looks a company up by name through a named query.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ElecDistributionCompany;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ElecDistributionCompanyService extends PersistenceService<ElecDistributionCompany> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ElecDistributionCompany entity) throws BusinessException {
        // Validation precedes stamping, so a rejected company keeps its audit fields unchanged.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ElecDistributionCompany update(ElecDistributionCompany entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ElecDistributionCompany findByName(String name) {
        try {
            // A missing name returns null without logging, and the lookup runs in its own new
            // transaction. Two companies matching the same name make getSingleResult throw
            // NonUniqueResultException.
            return getEntityManager().createNamedQuery("ElecDistributionCompany.findByName", ElecDistributionCompany.class)
                    .setParameter("name", name)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    private void validate(ElecDistributionCompany entity) throws BusinessException {
        // A null or empty name is rejected; a name of only spaces passes.
        if(entity.getName() == null || entity.getName().isEmpty()) {
            throw new BusinessException("Name is required");
        }
    }

	
}

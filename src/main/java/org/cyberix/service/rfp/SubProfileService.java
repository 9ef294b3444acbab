/*
 * Manages SubProfile records. Create and update each check that a name is present, stamp audit
 * fields from the current user, and run in their own new transaction. Lookups list every
 * sub-profile, fetch one by exact name, or test whether a name exists.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.SubProfile;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SubProfileService extends PersistenceService<SubProfile> {
	
    /**
     * REQUIRES_NEW suspends any caller transaction, so the insert commits or rolls back on its
     * own, whatever the caller's outcome.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void create(SubProfile entity) throws BusinessException {
	    validate(entity);
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
	    super.create(entity);
	}
	
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public SubProfile update(SubProfile entity) throws BusinessException {
	    validate(entity);
		entity.setUpdatedBy(currentUser.getUserName());
		entity.setUpdatedAt(new Date());
	    return super.update(entity);
	}

	public List<SubProfile> listAll() {
		return getEntityManager()
				.createQuery("from SubProfile", SubProfile.class)
				.getResultList();
	}
	
	/**
	 * Fails with a BusinessException unless exactly one row matches, so both a missing name and a
	 * duplicated name are reported as not found.
	 */
	public SubProfile findByName(String name) {
		var result = getEntityManager()
				.createQuery("from SubProfile where name = :name", SubProfile.class)
				.setParameter("name", name)
				.getResultList();
		if (result.size() != 1) {
			throw new BusinessException("SubProfile not found");
		}
		return result.get(0);
	}
	
	public boolean exists(String subProfile) {
	    var result = getEntityManager()
	            .createQuery("select count(sp) from SubProfile sp where sp.name = :name", Long.class) 
	            .setParameter("name", subProfile) 
	            .getSingleResult(); 
	        // A count query always yields a row, so this is true for one or more matches and false
	        // for zero.
	        return result != null && result > 0;
	}
	
	private void validate(SubProfile entity) throws BusinessException {
        // Errors are collected and joined with ", " into one message; the name check is currently
        // their only source.
        List<String> errors = new ArrayList<>();
        if (entity.getName() == null || entity.getName().isEmpty()) {
            errors.add("Sub-profile Name is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

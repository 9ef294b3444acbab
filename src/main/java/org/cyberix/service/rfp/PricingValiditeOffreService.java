/*
 * Stores and looks up PricingValiditeOffre records through the inherited persistence service.
 * Create and update reject any record whose validiteOffre is null, then stamp the current time and
 * the user name from currentUser before delegating. Lookups by a validity string go through a
 * named query and yield at most one record.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.PricingValiditeOffre;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PricingValiditeOffreService extends PersistenceService<PricingValiditeOffre> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(PricingValiditeOffre entity) throws BusinessException {
		// The null check runs before any stamping, so a rejected entity is left unchanged and
		// super.create is never reached.
		if (entity.getValiditeOffre() == null) {
			throw new BusinessException("Type is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PricingValiditeOffre update(PricingValiditeOffre entity) throws BusinessException {
		if (entity.getValiditeOffre() == null) {
			throw new BusinessException("Type is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PricingValiditeOffre findByValidite(String validite) {
		List<PricingValiditeOffre> list = getEntityManager()
				.createNamedQuery("PricingValiditeOffre.findByValidite", PricingValiditeOffre.class)
				.setParameter("validiteOffre", validite).getResultList();
		// Zero matches and duplicates both give null, so two rows with the same validity string
		// read the same as no row.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

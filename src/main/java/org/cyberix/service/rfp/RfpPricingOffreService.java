/*
 * Stores the RfpPricingOffre of an RFP and looks it up again. Create and update reject a null Rfp
 * and then stamp the date and the currentUser name on the relevant audit pair before delegating to
 * the inherited persistence service. findByRfp returns the single pricing offer bound to an RFP.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpPricingOffre;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpPricingOffreService extends PersistenceService<RfpPricingOffre> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpPricingOffre entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		// The audit values are set after validation, just before the inherited create.
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPricingOffre update(RfpPricingOffre entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPricingOffre findByRfp(Rfp rfp) {
		List<RfpPricingOffre> list = getEntityManager().createNamedQuery("RfpPricingOffre.findByRfp", RfpPricingOffre.class)
				.setParameter("rfp", rfp).getResultList();
		// A result exists only when exactly one row matches; zero rows or duplicates both give
		// null.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

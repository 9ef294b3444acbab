/*
 * Manages the RfpPaiement linked to an RFP. Writes are refused when the Rfp is null. Accepted
 * writes get the current time and the currentUser name on the create or update audit fields before
 * the inherited persistence call, and findByRfp looks up the payment record through a named query.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpPaiement;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpPaiementService extends PersistenceService<RfpPaiement> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpPaiement entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPaiement update(RfpPaiement entity) throws BusinessException {
		// Update keeps the same Rfp rule as create, so a payment cannot lose its RFP link on save.
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPaiement findByRfp(Rfp rfp) {
		List<RfpPaiement> list = getEntityManager().createNamedQuery("RfpPaiement.findByRfp", RfpPaiement.class)
				.setParameter("rfp", rfp).getResultList();
		// The list must hold exactly one element; for example, an empty list or two rows both
		// return null.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

/*
 * Saves and finds the RfpContrat attached to an RFP. Create and update refuse an entity with no
 * Rfp, then stamp the creation or update time and the currentUser name before delegating to the
 * inherited persistence methods. findByRfp returns the single matching record.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpContrat;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpContratService extends PersistenceService<RfpContrat> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpContrat entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpContrat update(RfpContrat entity) throws BusinessException {
		// Update repeats the create check, so an existing record cannot be saved after its Rfp has
		// been cleared.
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpContrat findByRfp(Rfp rfp) {
		List<RfpContrat> list = getEntityManager().createNamedQuery("RfpContrat.findByRfp", RfpContrat.class)
				.setParameter("rfp", rfp).getResultList();
		// Returns null both when no contract exists and when several match; for example, two rows
		// for one RFP yield null.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

/*
 * Persists the RfpPrix tied to an RFP and finds it again. Every write first checks for an Rfp and
 * throws a BusinessException without one. A passing write is stamped with the current date and the
 * currentUser name, and findByRfp returns the lone match or null.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpPrix;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpPrixService extends PersistenceService<RfpPrix> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpPrix entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPrix update(RfpPrix entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		// Only the update pair of audit fields is written here, and only after the Rfp check
		// passes.
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpPrix findByRfp(Rfp rfp) {
		List<RfpPrix> list = getEntityManager().createNamedQuery("RfpPrix.findByRfp", RfpPrix.class).setParameter("rfp", rfp)
				.getResultList();
		// Zero matches and duplicates are treated alike and return null.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

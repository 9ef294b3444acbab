/*
 * Validates, audits and looks up the RfpFacturation of an RFP. Create and update both require an
 * Rfp and a typeFacturation, checked in that order, so a record missing both reports only the RFP
 * error. The timestamps and currentUser name are set only after both checks pass, and findByRfp
 * returns the one record for an RFP or null.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpFacturation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpFacturationService extends PersistenceService<RfpFacturation> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpFacturation entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		// This second check applies only once the Rfp is known to be present.
		if (entity.getTypeFacturation() == null) {
			throw new BusinessException("Type facturation is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpFacturation update(RfpFacturation entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		if (entity.getTypeFacturation() == null) {
			throw new BusinessException("Type facturation is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpFacturation findByRfp(Rfp rfp) {
		List<RfpFacturation> list = getEntityManager().createNamedQuery("RfpFacturation.findByRfp", RfpFacturation.class)
				.setParameter("rfp", rfp).getResultList();
		// Any size other than one gives null, so duplicate rows for an RFP look the same as none.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

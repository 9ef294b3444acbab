/*
 * Maintains the RfpSolidarite of an RFP. Create needs both an Rfp and a solidarite type, and
 * update also requires an id, checked first, so an entity that was never saved cannot go through
 * update. The audit fields are stamped only after the checks pass.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpSolidarite;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpSolidariteService extends PersistenceService<RfpSolidarite> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpSolidarite entity) throws BusinessException {
		// One combined condition and message cover both fields, so the error does not say which
		// one was missing.
		if (entity.getRfp() == null || entity.getSolidariteType() == null) {
			throw new BusinessException("Rfp and solidarite type are required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpSolidarite update(RfpSolidarite entity) throws BusinessException {
		// The id check comes before the field check, so an entity with no id and no Rfp reports
		// only the id error.
		if (entity.getId() == null) {
			throw new BusinessException("Id is required");
		}
		if (entity.getRfp() == null || entity.getSolidariteType() == null) {
			throw new BusinessException("Rfp and solidarite type are required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpSolidarite findByRfp(Rfp rfp) {
		List<RfpSolidarite> list = getEntityManager().createNamedQuery("RfpSolidarite.findByRfp", RfpSolidarite.class)
				.setParameter("rfp", rfp).getResultList();
		// Unlike the other RFP lookups here, several matches still return the first list element
		// instead of null, and which one that is depends on the result order.
		if (list.isEmpty())
			return null;
		return list.get(0);
	}

}

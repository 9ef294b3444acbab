/*
 * Keeps the RfpMandat of an RFP. A missing Rfp stops create and update with a BusinessException.
 * Otherwise the create or update date and the currentUser name are filled in and the inherited
 * persistence method does the write, while findByRfp fetches the single mandate for an RFP.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpMandat;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpMandatService extends PersistenceService<RfpMandat> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpMandat entity) throws BusinessException {
		// The check comes first so that no audit field is set on an entity that will be refused.
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpMandat update(RfpMandat entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpMandat findByRfp(Rfp rfp) {
		List<RfpMandat> list = getEntityManager().createNamedQuery("RfpMandat.findByRfp", RfpMandat.class)
				.setParameter("rfp", rfp).getResultList();
		// Exactly one row is required for a result; an RFP with none or with duplicates yields
		// null.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

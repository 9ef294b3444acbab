/*
 * Persists and retrieves the RfpGarantieOrigine belonging to an RFP. Both write paths first demand
 * a non-null Rfp, then record the current date and the currentUser name in the matching audit pair
 * before calling the inherited create or update. findByRfp resolves the record through a named
 * query bound to the Rfp.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpGarantieOrigine;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpGarantieOrigineService extends PersistenceService<RfpGarantieOrigine> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpGarantieOrigine entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("Rfp is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpGarantieOrigine update(RfpGarantieOrigine entity) throws BusinessException {
		// Update requires the Rfp just as create does. It writes only updatedAt and updatedBy and
		// does not touch the creation fields on the entity.
		if (entity.getRfp() == null) {
			throw new BusinessException("Rfp is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpGarantieOrigine findByRfp(Rfp rfp) {
		List<RfpGarantieOrigine> list = getEntityManager().createNamedQuery("RfpGarantieOrigine.findByRfp", RfpGarantieOrigine.class)
				.setParameter("rfp", rfp).getResultList();
		// With two or more rows for one RFP the result is null, the same as with none.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

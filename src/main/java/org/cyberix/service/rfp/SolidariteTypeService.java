/*
 * Manages SolidariteType reference records. Create and update reject an entity whose
 * typeSolidarite is null, then stamp the current time and the currentUser name on the matching
 * audit pair before calling the inherited persistence method. findByType looks a record up by its
 * type string through a named query.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.SolidariteType;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SolidariteTypeService extends PersistenceService<SolidariteType> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(SolidariteType entity) throws BusinessException {
		if (entity.getTypeSolidarite() == null) {
			throw new BusinessException("Type solidarité is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public SolidariteType update(SolidariteType entity) throws BusinessException {
		// Update applies the same required-field rule as create before it writes the update
		// stamps.
		if (entity.getTypeSolidarite() == null) {
			throw new BusinessException("Type solidarité is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public SolidariteType findByType(String type) {
		List<SolidariteType> list = getEntityManager().createNamedQuery("SolidariteType.findByType", SolidariteType.class)
				.setParameter("type", type).getResultList();
		// An empty result gives null. With duplicate type values, the first returned row wins
		// rather than null.
		if (list.isEmpty())
			return null;
		return list.get(0);
	}

}

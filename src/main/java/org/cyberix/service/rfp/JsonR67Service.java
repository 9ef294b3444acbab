/*
 * Stores JsonR67 records, stamping user and time on create and update, and changes the status of
 * many records at once. updateStatus sets status, treatmentCode and the update stamp in one bulk
 * JPQL statement that matches j.id against the given list, bypassing entity callbacks and the
 * persistence context. listJsonToProcess runs the named query JsonR67.listJsonToProcess.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.JsonR67;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class JsonR67Service extends PersistenceService<JsonR67> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(JsonR67 entity) throws BusinessException {
		// There is no create overload with a user argument; the user here always comes from
		// currentUser.
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public JsonR67 update(JsonR67 entity) throws BusinessException {
		return update(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public JsonR67 update(JsonR67 entity, String user) throws BusinessException {
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(user);
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateStatus(List<Long> prmIds, String status, String treatmentCode, String user) throws BusinessException {
		// Sets updatedBy and updatedAt itself, because a bulk update does not pass through
		// update(entity).
		getEntityManager()
				.createQuery("update JsonR67 j set j.status = :status, j.treatmentCode = :treatmentCode, j.updatedBy = :by, j.updatedAt = :at where j.id in :ids")
				.setParameter("status", status)
				.setParameter("treatmentCode", treatmentCode)
				.setParameter("by", user)
				.setParameter("at", new Date())
				.setParameter("ids", prmIds)
				.executeUpdate();
	}
	public List<JsonR67> listJsonToProcess() {
		return getEntityManager().createNamedQuery("JsonR67.listJsonToProcess").getResultList();
	}
}

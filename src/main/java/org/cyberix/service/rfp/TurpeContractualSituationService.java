/*
 * Saves contractual situation records and stamps the current user and time on every create and
 * update, each in its own new transaction. A lookup by cosId returns a single record. Two bulk
 * methods apply the same stamping to each entry in a list, all within one new transaction.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.TurpeContractualSituation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class TurpeContractualSituationService extends PersistenceService<TurpeContractualSituation> {
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(TurpeContractualSituation entity) throws BusinessException {
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public TurpeContractualSituation update(TurpeContractualSituation entity) throws BusinessException {
		entity.setUpdatedBy(currentUser.getUserName());
		entity.setUpdatedAt(new Date());
		return super.update(entity);
	}

	/**
	 * Both no match and several matches end up as null, so callers cannot tell these cases apart.
	 */
	public TurpeContractualSituation findByCosId(Long cosId) {
		try {
			return getEntityManager()
					.createQuery("SELECT t FROM TurpeContractualSituation t WHERE t.cosId = :cosId", TurpeContractualSituation.class)
					.setParameter("cosId", cosId)
					.getSingleResult();
		} catch (Exception e) {
			return null; // Return null if no result is found or if an exception occurs
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void massUpdate(List<TurpeContractualSituation> entities) {
		// Calls the parent update directly rather than this class's update, so the stamping is
		// repeated here. The first entity that fails stops the loop and is rethrown with its id,
		// and later entries are left unprocessed.
		for (TurpeContractualSituation entity : entities) {
			try {
				entity.setUpdatedBy(currentUser.getUserName());
				entity.setUpdatedAt(new Date());
				super.update(entity);
			} catch (Exception e) {
				throw new BusinessException("Failed to update entity: " + entity.getId(), e);
			}
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void massCreation(List<TurpeContractualSituation> entities) {
		// Works like massUpdate: an empty list does nothing, and the first failure ends the loop.
		for (TurpeContractualSituation entity : entities) {
			try {
				entity.setCreatedBy(currentUser.getUserName());
				entity.setCreatedAt(new Date());
				super.create(entity);
			} catch (Exception e) {
				throw new BusinessException("Failed to create entity: " + entity.getId(), e);
			}
		}
	}

}

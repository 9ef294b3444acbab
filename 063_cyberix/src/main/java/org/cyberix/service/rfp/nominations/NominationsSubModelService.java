/*
 * Persists NominationsSubModel entities in the same way, rejecting a missing name and setting
 * audit time and user name before calling the inherited create or update, and fetches a single
 * entity by name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.NominationsSubModel;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationsSubModelService extends PersistenceService<NominationsSubModel> {

	@Override
	public void create(NominationsSubModel entity) throws BusinessException {
		validate(entity);
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	public NominationsSubModel update(NominationsSubModel entity) throws BusinessException {
		// Validation precedes the update stamps, so a rejected entity keeps its previous updatedAt
		// and updatedBy values and super.update is never reached.
		validate(entity);
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	public NominationsSubModel findByName(String name) {
		// getResultList yields an empty list instead of throwing when nothing matches, which the
		// size check below turns into a BusinessException.
		List<NominationsSubModel> resultList = getEntityManager().createQuery("from NominationsSubModel where name=:name", NominationsSubModel.class).setParameter("name", name).getResultList();
		if (resultList.size() != 1) {
			throw new BusinessException("NominationsSubModel not found");
		}
		return resultList.get(0);
	}

	private void validate(NominationsSubModel entity) throws BusinessException {
		if (entity == null) {
			throw new BusinessException("NominationsSubModel is null");
		} else if (entity.getName() == null || entity.getName().isEmpty()) {
			throw new BusinessException("NominationsSubModel name is required");
		}
	}
}

/*
 * Persists NominationsModel entities through the inherited persistence service, checking the name
 * and stamping creation or update time and user before delegating, and looks one entity up by
 * exact name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.NominationsModel;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationsModelService extends PersistenceService<NominationsModel> {

	@Override
	public void create(NominationsModel entity) throws BusinessException {
		// Runs first, so a null or unnamed entity throws before any audit field is set or anything
		// is persisted.
		validate(entity);
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	public NominationsModel update(NominationsModel entity) throws BusinessException {
		validate(entity);
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	public NominationsModel findByName(String name) {
		List<NominationsModel> resultList = getEntityManager().createQuery("from NominationsModel where name=:name", NominationsModel.class).setParameter("name", name).getResultList();
		// Exactly one row is required: no match and duplicates alike (two rows with the same name)
		// throw the same not-found error.
		if (resultList.size() != 1) {
			throw new BusinessException("NominationsModel not found");
		}
		return resultList.get(0);
	}

	private void validate(NominationsModel entity) throws BusinessException {
		if (entity == null) {
			throw new BusinessException("NominationsModel is null");
		} else if (entity.getName() == null || entity.getName().isEmpty()) {
			throw new BusinessException("NominationsModel name is required");
		}
	}
}

/*
 * Manages Poste records. Create and update require a non-empty name and stamp audit fields with
 * the current user before persisting, and findByName fetches one Poste by exact name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.Poste;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PosteService extends PersistenceService<Poste> {

	@Override
	public void create(Poste entity) throws BusinessException {
		validate(entity);
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	} 
	
	@Override
	public Poste update(Poste entity) throws BusinessException {
		validate(entity);
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}
	
	public Poste findByName(String name) {
		var resultList = getEntityManager()
				.createQuery("from Poste where name=:name", Poste.class) 
				.setParameter("name", name)
				.getResultList();
		// Throws unless exactly one row matches, so zero matches and duplicate names both surface
		// as "Poste not found".
		if (resultList.size() != 1) {
			throw new BusinessException("Poste not found");
		}
		
		return resultList.get(0);
	}
	
	private void validate(Poste entity) throws BusinessException {
		// A null entity and a null or empty name are each rejected with their own message.
		if (entity == null)
			throw new BusinessException("Poste is null");
		if (entity.getName() == null || entity.getName().isEmpty()) {
			throw new BusinessException("Poste name is required");
		}
	}
}

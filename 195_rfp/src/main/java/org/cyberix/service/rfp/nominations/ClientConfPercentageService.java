/*
 * Persists client configuration percentages tied to a Poste. Each entity is validated, and its
 * audit fields are stamped with the current user's name and the time, before it is handed to the
 * base PersistenceService. findByPoste reads back every configuration attached to a given Poste.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.ClientConfPercentage;
import org.cyberix.model.rfp.nominations.Poste;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ClientConfPercentageService extends PersistenceService<ClientConfPercentage> {
	
	@Override
	public void create(ClientConfPercentage entity) throws BusinessException {
		// Validation runs before any audit field is set, so a rejected entity is left untouched.
		validate(entity);
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}
	
	@Override
	public ClientConfPercentage update(ClientConfPercentage entity) throws BusinessException {
		validate(entity);
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}
	
	/**
	 * Matches on the Poste entity itself; returns an empty list when none match, and every match
	 * when several exist.
	 */
	public List<ClientConfPercentage> findByPoste(Poste poste) {
		return getEntityManager()
				.createQuery("from ClientConfPercentage acp where acp.poste = :poste", ClientConfPercentage.class)
				.setParameter("poste", poste)
				.getResultList();
	}
		
	private void validate(ClientConfPercentage entity) throws BusinessException {
		if (entity == null)
			throw new BusinessException("ClientConfPercentage is null");
		if (entity.getPoste() == null)
			throw new BusinessException("Poste is null");
		// Bounds are inclusive: 0 and 100 pass, while -1 or 101 fail, and a missing value fails
		// the same way.
		if (entity.getPourcentageSite() == null || entity.getPourcentageSite() < 0 || entity.getPourcentageSite() > 100) {
			throw new BusinessException("PourcentageSite must be between 0 and 100");
		}
	}
	
	

}

/*
 * Persistence service for LastBilledPeriodPdl that adds audit fields. On create it records the
 * creation date and creator, and on update the update date and updator, before passing the entity
 * to the base class.
 */
package org.cyberix.billing.impl;

import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.LastBilledPeriodPdl;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class LastBilledPeriodPdlService extends PersistenceService<LastBilledPeriodPdl> {
	@Override
	public void create(LastBilledPeriodPdl entity) throws BusinessException {
		entity.setCreated(new Date());
		// currentUser is not declared here, so it is inherited from PersistenceService and must be
		// available when create runs.
		entity.setCreator(currentUser.getUserName());
		super.create(entity);
	}
	
    @Override
    public LastBilledPeriodPdl update(LastBilledPeriodPdl entity) throws BusinessException {
    	entity.setUpdated(new Date());
		entity.setUpdator(currentUser.getUserName());
		return super.update(entity);
    }

}

/*
 * Persistence service for SimulatedPortalView that fills in audit fields. On create it stores the
 * current date and the user name from the inherited currentUser. On update it stores the update
 * date and updator, then delegates to PersistenceService.
 */
package org.cyberix.billing.impl;

import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedPortalView;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedPortalViewService extends PersistenceService<SimulatedPortalView> {
	
	@Override
	public void create(SimulatedPortalView entity) throws BusinessException {		
		entity.setCreated(new Date());
		// The creator comes from currentUser, so create relies on a user being present in the
		// current context.
		entity.setCreator(currentUser.getUserName());
		super.create(entity);
	}
	
    @Override
    public SimulatedPortalView update(SimulatedPortalView entity) throws BusinessException {
    	entity.setUpdated(new Date());
		entity.setUpdator(currentUser.getUserName());
		return super.update(entity);
    }
    
}

/*
 * Persistence service for SimulatedProvision that fills in audit fields. On create it sets the
 * creation date and creator from the inherited currentUser. On update it sets the update date and
 * updator, then delegates to the base class.
 */
package org.cyberix.billing.impl;

import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedProvision;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedProvisionService extends PersistenceService<SimulatedProvision> {
	
	@Override
	public void create(SimulatedProvision entity) throws BusinessException {		
		entity.setCreated(new Date());
		entity.setCreator(currentUser.getUserName());
		super.create(entity);
	}
	
    @Override
    public SimulatedProvision update(SimulatedProvision entity) throws BusinessException {
    	entity.setUpdated(new Date());
		// The updator is overwritten on every update with the current user name, so it records the
		// last user who changed the entity.
		entity.setUpdator(currentUser.getUserName());
		return super.update(entity);
    }
    
}

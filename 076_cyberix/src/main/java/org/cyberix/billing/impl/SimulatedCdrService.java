/*
 * Stateless persistence service for SimulatedCdr entities. It sets the creation date before create
 * and the update date before update, then hands the entity to the generic PersistenceService
 * operation.
 */
package org.cyberix.billing.impl;

import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedCdr;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedCdrService extends PersistenceService<SimulatedCdr> {

    @Override
    public void create(SimulatedCdr entity) throws BusinessException {
        // The timestamp is set before super.create, so the stored row already carries it.
        entity.setCreated(new Date());
        super.create(entity);
    }

    @Override
    public SimulatedCdr update(SimulatedCdr entity) throws BusinessException {
        entity.setUpdated(new Date());
        return super.update(entity);
    }

}

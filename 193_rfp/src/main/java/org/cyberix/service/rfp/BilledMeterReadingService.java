/*
 * Persists BilledMeterReading rows without any field checks. Before handing each entity to the
 * PersistenceService base, it stamps the creation or update time and the inherited current user's
 * name. addBmrList saves a whole list by calling create for each element in turn.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledMeterReading;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BilledMeterReadingService extends PersistenceService<BilledMeterReading> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledMeterReading entity) throws BusinessException {
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledMeterReading update(BilledMeterReading entity) throws BusinessException {
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public List<BilledMeterReading> findAll() {
        return getEntityManager().createNamedQuery("BilledMeterReading.findAll").getResultList();
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void addBmrList(List<BilledMeterReading> bmrList) {
    	try {
    		// The loop calls create through this rather than through the container. So every row
    		// joins the single transaction opened for addBmrList. The first failure stops the loop
    		// and is rethrown as a BusinessException that carries only the cause's message.
    		for(BilledMeterReading bmr: bmrList) {
    			this.create(bmr);
    		}
		} catch (Exception e) {
			throw new BusinessException("Failed to create BilledMeterReading list "+ e.getMessage());
		}
    }
}

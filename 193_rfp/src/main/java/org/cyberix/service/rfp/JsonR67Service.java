/*
 * Saves JsonR67 records without any field checks, stamping the inherited current user and time on
 * create or update. It lists records through the JsonR67.listJsonToProcess named query.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.JsonR67;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class JsonR67Service extends PersistenceService<JsonR67> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(JsonR67 entity) throws BusinessException {
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public JsonR67 update(JsonR67 entity) throws BusinessException {
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	
	public List<JsonR67> listJsonToProcess(){
		// The named query is untyped, so its raw result list is returned unchecked as
		// List<JsonR67>.
		return getEntityManager().createNamedQuery("JsonR67.listJsonToProcess").getResultList();
	}

}

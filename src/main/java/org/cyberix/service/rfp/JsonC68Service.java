/*
 * Saves JsonC68 records without any field checks, stamping the inherited current user and time on
 * create or update. It lists records through the JsonC68.listJsonToProcess named query.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.JsonC68;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class JsonC68Service extends PersistenceService<JsonC68> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(JsonC68 entity) throws BusinessException {
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public JsonC68 update(JsonC68 entity) throws BusinessException {
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	
	public List<JsonC68> listJsonToProcess(){
		// The named query is untyped, so its raw result list is returned unchecked as
		// List<JsonC68>.
		return getEntityManager().createNamedQuery("JsonC68.listJsonToProcess").getResultList();
	}

}

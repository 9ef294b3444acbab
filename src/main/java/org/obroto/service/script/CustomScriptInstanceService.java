/*
 * Runs a script instance by code with the given context in a new transaction of its own, so its
 * changes commit or roll back apart from the caller's. A BusinessException passes through
 * unchanged; any other exception is logged with its stack trace and wrapped in a BusinessException
 * carrying the same message.
 */
package org.obroto.service.script;

import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.script.ScriptInstanceService;

@Stateless
public class CustomScriptInstanceService extends BaseService {

	@Inject
	private ScriptInstanceService scriptInstanceService;

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void callScriptWithNewTransaction(String actionScriptCode, Map<String, Object> context) {
		try {
			scriptInstanceService.execute(actionScriptCode, context);

		} catch (BusinessException be) {
			throw be;
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			throw new BusinessException(e.getLocalizedMessage(), e);
		}
	}


}

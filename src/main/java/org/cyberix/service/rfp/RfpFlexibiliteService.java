/*
 * Handles RfpFlexibilite records tied to an RFP, rejecting any with no Rfp on create or update. It
 * then stamps the created or updated date and the currentUser name and hands off to the inherited
 * persistence methods. findByRfp runs a named query and returns a record only when exactly one
 * matches.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpFlexibilite;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpFlexibiliteService extends PersistenceService<RfpFlexibilite> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void create(RfpFlexibilite entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		// Stamping happens after validation, so a rejected entity keeps its earlier audit values.
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpFlexibilite update(RfpFlexibilite entity) throws BusinessException {
		if (entity.getRfp() == null) {
			throw new BusinessException("RFP is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RfpFlexibilite findByRfp(Rfp rfp) {
		List<RfpFlexibilite> list = getEntityManager().createNamedQuery("RfpFlexibilite.findByRfp", RfpFlexibilite.class)
				.setParameter("rfp", rfp).getResultList();
		// Zero or several matches return null, so callers must read null as either absent or
		// ambiguous.
		if (list.size() != 1)
			return null;
		return list.get(0);
	}

}

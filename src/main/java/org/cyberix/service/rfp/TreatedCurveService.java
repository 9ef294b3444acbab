/*
 * Persists TreatedCurve entities, each owning a Curve that may own a BinaryCurve. The public
 * create and update resolve the current user's name. Private overloads then validate the entity
 * and stamp created or updated fields on the curve, on its binary curve when present, and on the
 * treated curve itself before delegating to PersistenceService. Writes and the PRM lookup each run
 * in a new transaction, and the lookups return null when nothing matches.
 */
package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.TreatedCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class TreatedCurveService extends PersistenceService<TreatedCurve> {
		
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(TreatedCurve entity) throws BusinessException {
		// Resolves the user name once, so every audit field in the entity graph gets the same
		// value.
		create(entity, currentUser.getUserName());
	}
	
	private void create(TreatedCurve entity, String userName) throws BusinessException {
		validate(entity);
		// getCurve is dereferenced only after validate has confirmed it is non-null.
		entity.getCurve().setCreatedBy(userName);
		entity.getCurve().setCreatedAt(new Date());
		// The binary curve is optional; when it is absent only the curve and the treated curve are
		// stamped.
		if (entity.getCurve().getBinaryCurve() != null) {
			entity.getCurve().getBinaryCurve().setCreatedBy(userName);
			entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
		}
		entity.setCreatedBy(userName);
		entity.setCreatedAt(new Date());
		super.create(entity);
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public TreatedCurve update(TreatedCurve entity) throws BusinessException {
		return update(entity, currentUser.getUserName());
	}
	
 	private TreatedCurve update(TreatedCurve entity, String userName) throws BusinessException {
		validate(entity);
		entity.getCurve().setUpdatedBy(userName);
		entity.getCurve().setUpdatedAt(new Date());
		if (entity.getCurve().getBinaryCurve() != null) { 
			entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
			entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
		}
		entity.setUpdatedBy(userName);
		entity.setUpdatedAt(new Date());
		return super.update(entity);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public TreatedCurve findByPrm(Prm prm) {
		try {
			return getEntityManager()
					.createNamedQuery("findTreatedCurveByPrm", TreatedCurve.class)
					.setParameter("prm", prm)
					.getSingleResult();
		} catch (NoResultException e) {
			return null;
		} catch (Exception e) {
			throw new BusinessException("Failed to find treated curve by PRM", e);
		}
	}
	
	public TreatedCurve findByPrmRefAndRfpId(String prmReference, Long rfpId) {
		try {
			// Joins only non-archived RfpDetail rows on the PRM id, then filters on the PRM
			// reference and the RFP id.
			return getEntityManager()
					.createQuery("select tc from TreatedCurve tc "
							+ "left join RfpDetail rfd on rfd.prm.id = tc.prm.id and rfd.archived = false "
							+ "where tc.prm.reference = :prmReference and rfd.rfp.id = :rfpId", TreatedCurve.class)
					.setParameter("prmReference", prmReference)
					.setParameter("rfpId", rfpId)
					.getSingleResult();
		} catch (NoResultException e) {
			return null;
		} catch (Exception e) {
			throw new BusinessException("Failed to find treated curve by PRM", e);
		}
	}
	
	public void validate(TreatedCurve entity) throws BusinessException {
		if (entity.getCurve() == null) {
			throw new BusinessException("Curve is required");
		}
		if (entity.getPrm() == null) {
			throw new BusinessException("Prm is required");
		}
	}
	
	
}

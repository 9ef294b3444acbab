/*
 * Manages LoadCurve persistence. Create and update first pass through validate, which requires
 * four text fields, and then stamp the user and date. createOrUpdate chooses between them by
 * whether the id is null, and also stamps the nested curve and its binary curve. Bulk JPQL updates
 * set an AoStatus, looked up from its enum, on the curves of given PRM ids or of one curve id. The
 * select queries join curves to non-archived RFP details. Most public methods run in REQUIRES_NEW,
 * so their work commits or rolls back apart from the caller's transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.AoStatus;
import org.cyberix.model.rfp.AoStatusEnum;
import org.cyberix.model.rfp.LoadCurve;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class LoadCurveService extends PersistenceService<LoadCurve> {

	@Inject
	private AoStatusService aoStatusService;

	/**
	 * create a load curve
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(final LoadCurve entity) throws BusinessException {
		// The call through this does not pass through the container, so it runs in the transaction
		// this method opened rather than in another new one.
		this.create(entity, currentUser.getUserName());
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(final LoadCurve entity, final String userName) throws BusinessException {
		// Validation comes first so that an invalid curve throws before any audit field is set or
		// anything is persisted.
		validate(entity);
		entity.setCreatedBy(userName);
		entity.setCreatedAt(new Date());
		super.create(entity);
	}

	/**
	 *update a load curve
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve update(final LoadCurve entity) throws BusinessException {
		// Delegates with the current user's name; as in create, the call through this joins this
		// method's transaction.
		return this.update(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve update(final LoadCurve entity, final String userName) throws BusinessException {
		validate(entity);
		entity.setUpdatedBy(userName);
		entity.setUpdatedAt(new Date());
		return super.update(entity);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve createOrUpdate(final LoadCurve entity) throws BusinessException {
		return this.createOrUpdate(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve createOrUpdate(final LoadCurve entity, final String userName) throws BusinessException {
		// A null id is treated as a new entity. A curve built in memory goes to create and gets
		// created fields on itself, its curve and the binary curve, while a loaded one gets
		// updated fields. The nested objects are stamped here because create and update only stamp
		// the LoadCurve itself.
		if (entity.getId() == null) {
			if (entity.getCurve() != null) {
				entity.getCurve().setCreatedAt(new Date());
				entity.getCurve().setCreatedBy(userName);
				if (entity.getCurve().getBinaryCurve() != null) {
					entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
					entity.getCurve().getBinaryCurve().setCreatedBy(userName);
				}
			}
			this.create(entity, userName);
		} else {
			if (entity.getCurve() != null) {
				entity.getCurve().setUpdatedAt(new Date());
				entity.getCurve().setUpdatedBy(userName);
				if (entity.getCurve().getBinaryCurve() != null) {
					entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
					entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
				}
			}
			// The value returned by update is discarded, so the method hands back the argument it
			// was given.
			this.update(entity, userName);
		}
		return entity;
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve findByPrmAndBusinessStep(Prm prm, String businessStep) {
		try {
			// setMaxResults(1) stops getSingleResult from failing when several curves share the
			// PRM and business step. Which one is returned then depends on the named query's
			// ordering. No match is logged at debug level and yields null.
			return getEntityManager().createNamedQuery("LoadCurve.getLoadCurveByPrmAndBusinessStep", LoadCurve.class)
					.setParameter("prm", prm).setParameter("businessStep", businessStep).setMaxResults(1)
					.getSingleResult();
		} catch (NoResultException e) {
			log.debug("No LoadCurve found for Prm {}", prm);
			return null;
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateAllByPrms(List<Long> prmIds, AoStatusEnum statusEnum, String user) {
		// The status entity is resolved once, then a single bulk update writes it, with the user
		// and the current time, to every curve whose PRM id is in the list. Bulk JPQL bypasses the
		// persistence context, so LoadCurve instances already loaded keep their old values.
		AoStatus status = aoStatusService.findByLabel(statusEnum);
		getEntityManager()
				.createQuery("update LoadCurve lc set lc.locStatus = :status, lc.updatedBy = :by, lc.updatedAt = :at " +
						"where lc.prm.id in :prmReferences")
				.setParameter("status", status)
				.setParameter("by", user)
				.setParameter("at", new Date())
				.setParameter("prmReferences", prmIds)
				.executeUpdate();
	}

	/**
	 * Get all Load Curve by RFP and status, and belong to prm segment
	 *
	 * @param rfpId
	 * @param statusEnum
	 * @param segments
	 * @return matching load curves
	 */
	public List<LoadCurve> findByRfpAndStatus(Long rfpId, AoStatusEnum statusEnum, List<String> segments){
		// Keeps curves with the looked-up status whose PRM is not archived, has a non-archived RFP
		// detail for the given RFP, and has a contractual situation whose segment is in the list.
		// With no distinct, a curve matching several such rows can appear more than once.
		AoStatus status = aoStatusService.findByLabel(statusEnum);
		return getEntityManager()
				.createQuery("select lc from LoadCurve lc " +
								"inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false " +
								"inner join IxnebexContractualData ecd on ecd.prm.id = lc.prm.id " +
								"inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id " +
								"where lc.locStatus = :status and lc.prm.archived = false and cos.segment in :segments and rfd.rfp.id in :rfpId",
				LoadCurve.class)
				.setParameter("status", status)
				.setParameter("segments", segments)
				.setParameter("rfpId", rfpId)
				.getResultList();
	}

	/**
	 * Get all Load Curve by RFP and segments, and belong to prm segment
	 * @param rfpId
	 * @param segments
	 * @return matching load curves without status
	 */
	public List<LoadCurve> findByRfpAndSegments(Long rfpId, List<String> segments){
		// Uses the same joins as findByRfpAndStatus, but compares locStatus with null instead of
		// with a looked-up status, so no AoStatus lookup is made.
		return getEntityManager()
				.createQuery("select lc from LoadCurve lc " +
								"inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false " +
								"inner join IxnebexContractualData ecd on ecd.prm.id = lc.prm.id " +
								"inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id " +
								"where lc.locStatus = null and lc.prm.archived = false and cos.segment in :segments and rfd.rfp.id in :rfpId",
								LoadCurve.class)
				.setParameter("segments", segments)
				.setParameter("rfpId", rfpId)
				.getResultList();
	}
	
	/**
	 * Get LoadCurve by PrmRef and RfpId in ActiveDetails  
	 * @param prmReference
	 * @param rfpId
	 * @return matching load curves
	 */
	public List<LoadCurve> findByPrmRefAndRfpId(String prmReference, Long rfpId) {
		// Only the RFP detail join applies here: results are the curves for the PRM reference that
		// have a non-archived detail in the given RFP, with no status or segment filter.
		return getEntityManager()
				.createQuery("select lc from LoadCurve lc " +
								"inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false " +
								"where lc.prm.reference = :prmReference and rfd.rfp.id = :rfpId",
								LoadCurve.class)
				.setParameter("rfpId", rfpId)
				.setParameter("prmReference", prmReference)
				.getResultList();
	}

	/**
	 * Collects every missing field before throwing, so one BusinessException lists them all in
	 * check order. For example, a null business size and an empty unit give "Business Size is
	 * required, Unit is required".
	 */
	private void validate(final LoadCurve entity) throws BusinessException {
		final ArrayList<String> errors = new ArrayList<>();

		if (entity.getCalculationMode() == null || entity.getCalculationMode().isEmpty()) {
			errors.add("Calculation Mode is required");
		}
		if (entity.getBusinessSize() == null || entity.getBusinessSize().isEmpty()) {
			errors.add("Business Size is required");
		}

		if (entity.getPhysicalValue() == null || entity.getPhysicalValue().isEmpty()) {
			errors.add("Physical Value is required");
		}
		if (entity.getUnit() == null || entity.getUnit().isEmpty()) {
			errors.add("Unit is required");
		}
		if (!errors.isEmpty()) {
			throw new BusinessException(String.join(", ", errors));
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateStatusByCurveId(Long curveId, AoStatusEnum newStatusEnum, String user) {
		// Same bulk pattern as updateAllByPrms, matching one curve id; the IN clause with a single
		// value acts as equality, and the count of changed rows is ignored.
		AoStatus newStatus = aoStatusService.findByLabel(newStatusEnum);
		getEntityManager()
				.createQuery("update LoadCurve lc set lc.locStatus = :status, lc.updatedBy = :by, lc.updatedAt = :at " +
						"where lc.curve.id in :curveId")
				.setParameter("status", newStatus)
				.setParameter("by", user)
				.setParameter("at", new Date())
				.setParameter("curveId", curveId)
				.executeUpdate();
	}
}

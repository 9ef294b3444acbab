/*
 * Persists FuuAdjustment records, each linking a SubProfile and an adjustment date to an adjusted
 * curve and an input curve. Create and update first check that the date, the sub-profile and both
 * curves with their binary curves are present. They then stamp audit fields on the adjustment,
 * both curves and their binary curves before delegating to PersistenceService. Create also gives
 * each curve a default type and description when it has none, and the username overloads let
 * callers supply the audit name instead of the current user.
 */
package org.cyberix.service.rfp.nominations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.CurveTypeEnum;
import org.cyberix.model.rfp.nominations.FuuAdjustment;
import org.cyberix.model.rfp.nominations.SubProfile;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class FuuAdjustmentService extends PersistenceService<FuuAdjustment> {
	
	@Override
	public void create(FuuAdjustment entity) throws BusinessException {
		create(entity, currentUser.getUserName());
	}
	
	/**
	 * Public, so callers can pass a user name directly rather than reading it from currentUser.
	 */
	public void create(FuuAdjustment entity, String username) throws BusinessException {		
		validate(entity);
		
		entity.setCreatedBy(username);
		entity.setCreatedAt(new Date());
		if (entity.getAdjustedCurve() != null) {
			entity.getAdjustedCurve().setCreatedBy(username);
			entity.getAdjustedCurve().setCreatedAt(new Date());
			
			if (entity.getAdjustedCurve().getBinaryCurve() != null) {
				entity.getAdjustedCurve().getBinaryCurve().setCreatedBy(username);
				entity.getAdjustedCurve().getBinaryCurve().setCreatedAt(new Date());
			}
			
			// A curve without a type gets FUU_ADJUSTED_CRV, and its description becomes that
			// constant's name, "FUU_ADJUSTED_CRV"; a curve that already has a type keeps both its
			// type and its description.
			if (entity.getAdjustedCurve().getCurveType() == null) {
				entity.getAdjustedCurve().setCurveType(CurveTypeEnum.FUU_ADJUSTED_CRV);
				entity.getAdjustedCurve().setDescription(entity.getAdjustedCurve().getCurveType().name());
			}
		}
		if (entity.getInputCurve() != null) {
			entity.getInputCurve().setCreatedBy(username);
			entity.getInputCurve().setCreatedAt(new Date());
			
			if (entity.getInputCurve().getBinaryCurve() != null) {
				entity.getInputCurve().getBinaryCurve().setCreatedBy(username);
				entity.getInputCurve().getBinaryCurve().setCreatedAt(new Date());
			}
			
			// Same defaulting for the input curve, using INPUT_ADJUSTED_VALUE as both type and
			// description.
			if (entity.getInputCurve().getCurveType() == null) {
				entity.getInputCurve().setCurveType(CurveTypeEnum.INPUT_ADJUSTED_VALUE);
				entity.getInputCurve().setDescription(entity.getInputCurve().getCurveType().name());
			}
		}
		
		// These helpers set the created fields of both curves and their binary curves again, so
		// the stored timestamps come from this later call.
		setCurveCreateAudit(entity.getAdjustedCurve(), username);
		setCurveCreateAudit(entity.getInputCurve(), username);
		
		super.create(entity);
	}
	
	@Override
	public FuuAdjustment update(FuuAdjustment entity) throws BusinessException {
		return update(entity, currentUser.getUserName());
	}
	
	/**
	 * Only updated fields are stamped here; curve types and descriptions are not defaulted on
	 * update.
	 */
	public FuuAdjustment update(FuuAdjustment entity, String username) throws BusinessException {
		validate(entity);
		
		entity.setUpdatedBy(username);
		entity.setUpdatedAt(new Date());
		
		setCurveUpdateAudit(entity.getAdjustedCurve(), username);
		setCurveUpdateAudit(entity.getInputCurve(), username);
		
		return super.update(entity);
	}
	
	public FuuAdjustment findBySubProfileAndDate(SubProfile subProfile, Date adjustmentDate) {
		List<FuuAdjustment> list = getEntityManager()
				.createNamedQuery("FuuAdjustment.findBySubProfileAndDate", FuuAdjustment.class)
				.setParameter("subProfile", subProfile) 
				.setParameter("date", adjustmentDate)
				.getResultList();
		// When several rows match, the first is returned in whatever order the named query yields;
		// no match gives null.
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);	
	}
	
	private void validate(FuuAdjustment entity) throws BusinessException {
		// Every missing field is collected, so one exception lists all problems, e.g.
		// "AdjustmentDate is required, InputCurve is required".
		List<String> errors = new ArrayList<>();
		
		if (entity.getAdjustmentDate() == null) {
			errors.add("AdjustmentDate is required");
		}
		if (entity.getSubProfile() == null) {
			errors.add("SubProfile is required");
		}
		if (entity.getAdjustedCurve() == null) {
			errors.add("AdjustedCurve is required");
		}
		else if (entity.getAdjustedCurve().getBinaryCurve() == null) {
			errors.add("AdjustedCurve BinaryCurve is required");
		}
		if (entity.getInputCurve() == null) {
			errors.add("InputCurve is required");
		}
		else if (entity.getInputCurve().getBinaryCurve() == null) {
			errors.add("InputCurve BinaryCurve is required");
		}
		
		if (!errors.isEmpty()) {
			throw new BusinessException(String.join(", ", errors));
		}
	}
	
	/**
	 * A null curve is skipped, and a null binary curve leaves only the curve stamped.
	 */
	private void setCurveCreateAudit(Curve curve, String username) {
		if (curve == null) {
			return;
		}
		
		curve.setCreatedBy(username);
		curve.setCreatedAt(new Date());
		
		if (curve.getBinaryCurve() != null) {
			curve.getBinaryCurve().setCreatedBy(username);
			curve.getBinaryCurve().setCreatedAt(new Date());
		}
	}
	
	private void setCurveUpdateAudit(Curve curve, String username) {
		if (curve == null) {
			return;
		}
		
		curve.setUpdatedBy(username);
		curve.setUpdatedAt(new Date());

		if (curve.getBinaryCurve() != null) {
			curve.getBinaryCurve().setUpdatedBy(username);
			curve.getBinaryCurve().setUpdatedAt(new Date());
		}
	}
}

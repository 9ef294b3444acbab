/*
 * Persists Curve entities after checking that start date, end date, curve type id and step are
 * set, and stamps audit user and time on the curve and on its attached binary curve; it also looks
 * curves up by named or inline JPQL queries. Create and update each come in two forms: a
 * REQUIRES_NEW pair, where the one-argument overload takes the name from currentUser and delegates
 * to the two-argument one, and createCurve/updateCurve, which do the same work without that
 * attribute. Every write path replaces the description with the curve type's enum name before
 * saving.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.CurveTypeEnum;
import org.cyberix.service.base.PersistenceService;

/**
 * {@link Curve} service implementation.
 *
 */
@Stateless
public class CurveService extends PersistenceService<Curve> {

   
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity) throws BusinessException {
        // Delegates so the audit user is the logged-in user; a caller running in another context
        // can pass a name to the two-argument overload instead.
        create(entity, currentUser.getUserName());
    }

    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Curve entity, String userName) throws BusinessException {
    	// Validation runs first, so a missing field throws BusinessException before any audit
    	// field is touched and nothing is saved.
    	validate(entity);
    	// The description is derived: whatever value was passed in is overwritten by the enum
    	// constant name of the curve type.
    	entity.setDescription(entity.getCurveType().name());
		entity.setCreatedBy(userName);
		entity.setCreatedAt(new Date());
		// The binary curve is optional; when present it gets the same creator, but its own new
		// Date, so the two timestamps can differ slightly.
		if(entity.getBinaryCurve() != null) {
			entity.getBinaryCurve().setCreatedAt(new Date());
			entity.getBinaryCurve().setCreatedBy(userName);
		}
		super.create(entity);
    }
    
    /**
     * Same steps as create(entity, userName) with the current user, but without REQUIRES_NEW, so
     * it runs under the EJB default REQUIRED and joins a caller's transaction.
     */
    public void createCurve(Curve entity) throws BusinessException {
    	validate(entity);
    	entity.setDescription(entity.getCurveType().name());
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
		if(entity.getBinaryCurve() != null) {
			entity.getBinaryCurve().setCreatedAt(new Date());
			entity.getBinaryCurve().setCreatedBy(currentUser.getUserName());
		}
		super.create(entity);
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Curve update(Curve entity) throws BusinessException {
		return this.update(entity, currentUser.getUserName());
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Curve update(Curve entity, String userName) throws BusinessException {
		// Only updatedBy and updatedAt are set; the created fields are saved as they arrive on the
		// entity.
		validate(entity);
		entity.setDescription(entity.getCurveType().name());
		entity.setUpdatedBy(userName);
		entity.setUpdatedAt(new Date());
		if (entity.getBinaryCurve() != null) {
			entity.getBinaryCurve().setUpdatedAt(new Date());
			entity.getBinaryCurve().setUpdatedBy(userName);
		}
		return super.update(entity);
	}

	public Curve updateCurve(Curve entity) throws BusinessException {
		validate(entity);
		entity.setDescription(entity.getCurveType().name());
		entity.setUpdatedBy(currentUser.getUserName());
		entity.setUpdatedAt(new Date());
		if (entity.getBinaryCurve() != null) {
			entity.getBinaryCurve().setUpdatedAt(new Date());
			entity.getBinaryCurve().setUpdatedBy(currentUser.getUserName());
		}
		return super.update(entity);
	}
    
    /**
     * Returns null instead of throwing when no row matches; more than one match still makes
     * getSingleResult throw NonUniqueResultException.
     */
    public Curve findHistoricalCurveByPrmRefAndBusinessStep(String prmReference, String businessStep) {
    	Curve curve = null;
    	try {
    		curve = getEntityManager().createNamedQuery("Curve.findHistoricalCurveByPrmRefAndBusinessStep", Curve.class)
		    	.setParameter("reference", prmReference)
		    	.setParameter("businessStep", businessStep)
		    	.getSingleResult();
    	}catch(NoResultException nre) {
    		log.debug("No curve found for prm reference {}", prmReference);
    	}
    	return curve;
    }
    
    public Curve findByCurveType(CurveTypeEnum curveType) {
    	Curve curve = null;
    	try {
    		curve = getEntityManager().createNamedQuery("Curve.findByCurveType", Curve.class)
		    	.setParameter("curveType", curveType.getId())
		    	.getSingleResult();
    	}catch(NoResultException nre) {
    		log.debug("No curve found for curve type {}", curveType);
    	}
    	
    	return curve;
    }

	public List<Curve> findByCurveTypes(List<CurveTypeEnum> curveTypes) {
		List<Curve> curves = null;
		try {
			// Any exception here is logged at debug level and null is returned, so callers can get
			// null as well as an empty list.
			curves = getEntityManager().createQuery("select c from Curve c where c.curveTypeId in :curveTypes", Curve.class)
					.setParameter("curveTypes", curveTypes.stream().map(CurveTypeEnum::getId).collect(Collectors.toList()))
					.getResultList();
        } catch (Exception e) {
			log.debug("No curve found for curve types {}", curveTypes);
        }
		return curves;
	}

	/**
	 * Fields are checked in a fixed order and the first missing one throws, so only one message is
	 * reported even when several are null.
	 */
	public void validate(Curve entity) throws BusinessException {
        if (Objects.isNull(entity.getStartDate())) {
            throw new BusinessException("Start date is required");
        }
        if (Objects.isNull(entity.getEndDate())) {
            throw new BusinessException("End date is required");
        }
        if (Objects.isNull(entity.getCurveTypeId())) {
            throw new BusinessException("Curve type is required");
        }
        if(Objects.isNull(entity.getStep())) {
        	throw new BusinessException("Step is required");
        }
    }
	
	/**
	 * Concatenates each value's binary form with no padding or separator; Long.toBinaryString
	 * drops leading zeros, so {5, 2} gives "101" + "10" = "10110".
	 */
	public String convertToBinary(Long[] array) {
        StringBuilder binary = new StringBuilder();
        for (Long l : array) {
            binary.append(Long.toBinaryString(l));
        }
        return binary.toString();
    }
	
	


}

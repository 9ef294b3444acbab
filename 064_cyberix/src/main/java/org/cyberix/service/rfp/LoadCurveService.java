/*
 * Validates and saves LoadCurve entities with audit stamps, and finds one by Prm and business
 * step. createOrUpdate picks create or update by whether the id is null. It first stamps the
 * nested curve and that curve's binary curve, then passes the entity to the user-name overloads.
 * Those overloads validate the load curve and stamp it. The one-argument variants take the user
 * from currentUser.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.LoadCurve;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class LoadCurveService extends PersistenceService<LoadCurve> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(LoadCurve entity) throws BusinessException {
		create(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(LoadCurve entity, String userName) throws BusinessException {
		// validate runs before any stamp is set, so a rejected entity is left unchanged by this
		// method.
		validate(entity);
		entity.setCreatedBy(userName);
		entity.setCreatedAt(new Date());
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve update(LoadCurve entity) throws BusinessException {
		return update(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve update(LoadCurve entity, String userName) throws BusinessException {
		validate(entity);
		entity.setUpdatedBy(userName);
		entity.setUpdatedAt(new Date());
		return super.update(entity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve createOrUpdate(LoadCurve entity) throws BusinessException {
		return createOrUpdate(entity, currentUser.getUserName());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve createOrUpdate(LoadCurve entity, String userName) throws BusinessException {
		// A null id is the only test for a new entity; any entity whose id is set always goes to
		// update.
		if (entity.getId() == null) {
			if (entity.getCurve() != null) {
				entity.getCurve().setCreatedAt(new Date());
				entity.getCurve().setCreatedBy(userName);
				if (entity.getCurve().getBinaryCurve() != null) {
					entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
					entity.getCurve().getBinaryCurve().setCreatedBy(userName);
				}
			}
			create(entity, userName);
		} else {
			if (entity.getCurve() != null) {
				entity.getCurve().setUpdatedAt(new Date());
				entity.getCurve().setUpdatedBy(userName);
				if (entity.getCurve().getBinaryCurve() != null) {
					entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
					entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
				}
			}
			// The instance that update returns is not used; the method returns the argument it was
			// given.
			update(entity, userName);
		}
		return entity;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public LoadCurve findByPrmAndBusinessStep(Prm prm, String businessStep) {
		try {
			// setMaxResults(1) stops getSingleResult from failing when several rows match. Which
			// row comes back depends on the named query's order, and no match gives null.
			return getEntityManager().createNamedQuery("LoadCurve.getLoadCurveByPrmAndBusinessStep", LoadCurve.class)
					.setParameter("prm", prm).setParameter("businessStep", businessStep).setMaxResults(1)
					.getSingleResult();
		} catch (NoResultException e) {
			log.debug("No LoadCurve found for Prm {}", prm);
			return null;
		}
	}

	/**
	 * Every missing field is collected before throwing, so one message lists all problems: with
	 * mode and unit both empty it reads "Calculation Mode is required, Unit is required".
	 */
	private void validate(LoadCurve entity) throws BusinessException {
		ArrayList<String> errors = new ArrayList<>();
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
}

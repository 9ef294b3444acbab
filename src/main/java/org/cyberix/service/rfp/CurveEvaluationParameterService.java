/*
 * Persists CurveEvaluationParameter entities. Any create or update whose test code is null or
 * empty is rejected; otherwise the date and the current user's name are stamped into the creation
 * or update fields before the base service is called. Entities can also be looked up by one test
 * code or by a list of codes.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.CurveEvaluationParameter;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CurveEvaluationParameterService extends PersistenceService<CurveEvaluationParameter> {

	@Override
	public void create(final CurveEvaluationParameter entity) throws BusinessException {
		// The check runs before the audit fields are set, so an entity rejected for a missing test
		// code is left unstamped and is never passed to the base create.
		if (entity.getTestCode() == null || entity.getTestCode().isEmpty()) {
			throw new BusinessException("Test code is required");
		}
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}

	@Override
	public CurveEvaluationParameter update(final CurveEvaluationParameter entity) throws BusinessException {
		if (entity.getTestCode() == null || entity.getTestCode().isEmpty()) {
			throw new BusinessException("Test code is required");
		}
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}
	
	/**
	 * Returns null when the named query finds no row. Any other failure, including the
	 * NonUniqueResultException that getSingleResult throws when two entities share the code, is
	 * rethrown as a BusinessException naming the test code.
	 */
	public CurveEvaluationParameter findByTestCode(String testCode) {
		try {
			return getEntityManager().createNamedQuery("CurveEvaluationParameter.findByTestCode", CurveEvaluationParameter.class)
					.setParameter("testCode", testCode).getSingleResult();

		} catch (NoResultException e1) {
			return null;
		} catch (Exception e2) {
			throw new BusinessException("Failed to find CurveEvaluationParameter by test code: " + testCode, e2);
		}
	}
	
	/**
	 * The list is bound to the IN clause, so a code with no matching entity adds no row and no
	 * error is raised for it.
	 */
	public List<CurveEvaluationParameter> findByTestCodes(List<String> testCodes) {
		
		return getEntityManager()
				.createQuery(
						"select cep from CurveEvaluationParameter cep where cep.testCode in :testCodes",
						CurveEvaluationParameter.class)
				.setParameter("testCodes", testCodes)
				.getResultList();
	}
}

package org.cyberix.service.rfp;

import java.util.Date;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.CurveEvaluationParameter;
import org.cyberix.service.base.PersistenceService;

/**
 * Service for managing CurveEvaluationParameter entities
 */
@Stateless
public class CurveEvaluationParameterService extends PersistenceService<CurveEvaluationParameter> {

    /**
     * Rejects null or empty test codes before stamping creation user and date; the timestamps are
     * set on the passed entity even if the parent create later fails.
     */
    @Override
    public void create(CurveEvaluationParameter entity) throws BusinessException {
        // Validate required fields
        if (entity.getTestCode() == null || entity.getTestCode().isEmpty()) {
            throw new BusinessException("Test code is required");
        }

        // Set creation timestamp
        entity.setCreatedAt(new Date());
        // The user name comes from currentUser, so this must run inside a context where a current
        // user is available.
        entity.setCreatedBy(currentUser.getUserName());
        
        // Call parent create method
        super.create(entity);
    }

    /**
     * Applies the same test-code rule as create, then stamps update user and date on the passed
     * entity.
     */
    @Override
    public CurveEvaluationParameter update(CurveEvaluationParameter entity) throws BusinessException {
        // Validate required fields
        if (entity.getTestCode() == null || entity.getTestCode().isEmpty()) {
            throw new BusinessException("Test code is required");
        }

        // Set update timestamp
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        
        // Call parent update method
        return super.update(entity);
    }

    /**
     * Find CurveEvaluationParameter by test code
     * 
     * @param testCode the test code to search for
     * @return the CurveEvaluationParameter or null if not found
     */
    public CurveEvaluationParameter findByTestCode(String testCode) {
        // No match yields null; any other failure, including several rows for one test code, is
        // wrapped in a BusinessException.
        try {
            return getEntityManager()
                    .createNamedQuery("CurveEvaluationParameter.findByTestCode", CurveEvaluationParameter.class)
                    .setParameter("testCode", testCode)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            throw new BusinessException("Failed to find CurveEvaluationParameter by test code: " + testCode, e);
        }
    }
}

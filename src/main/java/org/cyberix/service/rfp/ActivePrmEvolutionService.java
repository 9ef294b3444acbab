/*
 * Saves evolution rows of an RFP after checking that they carry an RFP, a curve and a temporal
 * class, and stamps who saved them and when. create and update have no transaction attribute, so
 * they join the caller's transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ActivePrmEvolution;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ActivePrmEvolutionService extends PersistenceService<ActivePrmEvolution> {


    @Override
    public void create(ActivePrmEvolution entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    public ActivePrmEvolution update(ActivePrmEvolution entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Collects every failure before throwing. For example, a missing RFP plus a blank temporal
     * class gives "Rfp is required, Temporal class is required".
     */
    private void validate(ActivePrmEvolution entity){
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getRfp() == null) {
            errors.add("Rfp is required");
        }
        if (entity.getCurve() == null) {
            errors.add("Curve is required");
        }
        if(entity.getTemporalClass() == null || entity.getTemporalClass().isBlank()) {
            errors.add("Temporal class is required");
        }
        if(!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    /**
     * Filters by the RFP entity itself. An RFP with no rows gives an empty list.
     */
    public List<ActivePrmEvolution> findByRfp(Rfp rfp) {
        return getEntityManager().createQuery("select a from ActivePrmEvolution a where a.rfp = :rfp", ActivePrmEvolution.class)
                .setParameter("rfp", rfp)
                .getResultList();
    }
}

/*
 * Saves average curves of an RFP together with their curve. Each save validates the parent first.
 * It then writes the curve through CurveService, creating it when it is transient and updating it
 * otherwise. Only after that does it stamp and write the average curve, and all of this runs in
 * the caller's transaction.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.AverageCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class AverageCurveService extends PersistenceService<AverageCurve> {

    /**
     * Calls go through the container, so createCurve and updateCurve use the default attribute and
     * share this bean's transaction.
     */
    @Inject
    private CurveService curveService;

    @Override
    public void create(AverageCurve entity) throws BusinessException {
        validate(entity);
        // validate has already rejected a null curve, so getCurve() is non-null here. The curve is
        // written before the average curve that refers to it.
        if(entity.getCurve().isTransient()){
            curveService.createCurve(entity.getCurve());
        } else {
            curveService.updateCurve(entity.getCurve());
        }
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    public AverageCurve update(AverageCurve entity) throws BusinessException {
        validate(entity);
        if(entity.getCurve().isTransient()){
            curveService.createCurve(entity.getCurve());
        } else {
            curveService.updateCurve(entity.getCurve());
        }
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    private void validate(AverageCurve entity){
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

}

/*
 * Creates, updates and looks up forecast temperature curves, each of which holds a curve that in
 * turn holds a binary curve. Both write paths stamp the same user and a new time onto all three
 * objects and run one shared validation before saving through the parent service. The lookup
 * matches model, sub-model and generation time exactly.
 */
package org.cyberix.service.rfp.nominations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.ForecastTemperatureCurve;
import org.cyberix.service.base.PersistenceService;

public class ForecastTemperatureService extends PersistenceService<ForecastTemperatureCurve> {

    /**
     * Uses the logged-in user's name; code that has no current user can pass a username to the
     * overload below.
     */
    @Override
    public void create(ForecastTemperatureCurve entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    /**
     * Each of the three objects gets its own new Date, so their timestamps can differ by a few
     * milliseconds.
     */
    public void create(ForecastTemperatureCurve entity, String username) throws BusinessException {
        entity.setCreatedBy(username);
        entity.setCreatedAt(new Date());
        // Validation requires createdBy and createdAt, so it runs once they are set here.
        validate(entity);

        // This runs only if validate passed, which means the curve and its binary curve are not
        // null here.
        entity.getCurve().setCreatedBy(username);
        entity.getCurve().setCreatedAt(new Date());

        entity.getCurve().getBinaryCurve().setCreatedBy(username);
        entity.getCurve().getBinaryCurve().setCreatedAt(new Date());

        super.create(entity);
    }

    @Override
    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity, String username) throws BusinessException {
        // Validation runs before the update stamps and still checks createdBy and createdAt, so an
        // entity whose creation fields were never filled is rejected on update.
        validate(entity);
        entity.setUpdatedBy(username);
        entity.setUpdatedAt(new Date());

        entity.getCurve().setUpdatedBy(username);
        entity.getCurve().setUpdatedAt(new Date());

        entity.getCurve().getBinaryCurve().setUpdatedBy(username);
        entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());

        return super.update(entity);
    }

    /**
     * Returns null when nothing matches and throws when two or more rows share the same model,
     * sub-model and generation time.
     */
    public ForecastTemperatureCurve findByModalAndSubModelAndDate(String model, String subModel, Date generatedAt) {
        List<ForecastTemperatureCurve> ftcList = getEntityManager()
                .createQuery("select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and ftc.subModel = :subModel and ftc.generatedAt = :generatedAt", ForecastTemperatureCurve.class)
                .setParameter("model", model)
                .setParameter("subModel", subModel)
                .setParameter("generatedAt", generatedAt)
                .getResultList();

        if (ftcList.isEmpty()) {
            return null;
        }
        if (ftcList.size() > 1) {
            throw new BusinessException("Multiple ForecastTemperatureCurve found for model: " + model + ", subModel: " + subModel + ", generatedAt: " + generatedAt);
        }

        return ftcList.get(0);
    }

    /**
     * Collects every failure instead of stopping at the first, then throws one exception with the
     * messages joined by commas in check order; for example, a model of 11 spaces and a null
     * sub-model give "Model is required, Model must not exceed 10 characters, SubModel is
     * required".
     */
    private void validate(ForecastTemperatureCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();

        if(entity.getCurve() == null){
            errors.add("Curve is required");
        }
        // Checked only when the curve exists, so a missing curve reports one error rather than
        // two.
        if(entity.getCurve() != null && entity.getCurve().getBinaryCurve() == null){
            errors.add("BinaryCurve is required");
        }

        if(entity.getModel() == null||entity.getModel().isBlank()){
            errors.add("Model is required");
        }
        if(entity.getModel() != null  && entity.getModel().length() > 10){
            errors.add("Model must not exceed 10 characters");
        }
        if(entity.getSubModel() != null && entity.getSubModel().length() > 10){
            errors.add("SubModel must not exceed 10 characters");
        }
        if(entity.getSubModel() == null||entity.getSubModel().isBlank()){
            errors.add("SubModel is required");
        }

        if(entity.getGeneratedAt() == null){
            errors.add("GeneratedAt is required");
        }

        if(entity.getCreatedBy() == null||entity.getCreatedBy().isBlank()){
            errors.add("CreatedBy is required");
        }
        if(entity.getCreatedAt() == null){
            errors.add("CreatedAt is required");
        }

        if(!errors.isEmpty()){
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

/*
 * Stores forecast temperature curves as an upsert keyed on model and subModel, and looks one up by
 * model, subModel and generation time. create validates the entity and fetches any stored curve
 * with the same model and subModel. If one exists, it overwrites that curve's binary data, dates
 * and generatedAt and sends it through update. If none exists, it stamps creation audit fields on
 * the entity, its curve and its binary curve, then inserts it. The single-argument overrides take
 * the user name from currentUser and delegate to the two-argument forms.
 */
package org.cyberix.service.rfp.nominations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.ForecastTemperatureCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ForecastTemperatureService extends PersistenceService<ForecastTemperatureCurve> {

    @Override
    public void create(ForecastTemperatureCurve entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    public void create(ForecastTemperatureCurve entity, String username) throws BusinessException {
        validate(entity);

        // The lookup ignores generatedAt, so a newer forecast for the same model and subModel
        // replaces the stored one instead of adding a row. At most one match is fetched.
        List<ForecastTemperatureCurve> resList = getEntityManager()
            .createQuery(
                "select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and ftc.subModel = :subModel",
                ForecastTemperatureCurve.class)
            .setParameter("model", entity.getModel())
            .setParameter("subModel", entity.getSubModel())
            .setMaxResults(1)
            .getResultList();

        // Only the binary data, the curve start and end dates and generatedAt are copied onto the
        // existing row. Its other curve fields and its creation audit stay as stored.
        if (!resList.isEmpty()) {
            resList.get(0).getCurve().getBinaryCurve().setData(entity.getCurve().getBinaryCurve().getData());
            resList.get(0).getCurve().setStartDate(entity.getCurve().getStartDate());
            resList.get(0).getCurve().setEndDate(entity.getCurve().getEndDate());
            resList.get(0).setGeneratedAt(entity.getGeneratedAt());
            // this.update validates the stored row again and stamps updatedBy and updatedAt at all
            // three levels.
            this.update(resList.get(0), username);
            return;
        }

        // A new curve gets createdBy and createdAt on the entity, its curve and its binary curve
        // before the insert.
        entity.setCreatedBy(username);
        entity.setCreatedAt(new Date());
        entity.getCurve().setCreatedBy(username);
        entity.getCurve().setCreatedAt(new Date());
        entity.getCurve().getBinaryCurve().setCreatedBy(username);
        entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity) throws BusinessException {
        return this.update(entity, currentUser.getUserName());
    }

    /**
     * Validation runs before any audit field is set, and the creation fields are left unchanged.
     */
    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity, String username) throws BusinessException {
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
     * All three values must match exactly, including the full generatedAt timestamp. The method
     * returns null when no row matches and throws a BusinessException naming the three values when
     * more than one matches, so a non-null result is the single matching row.
     */
    public ForecastTemperatureCurve findByModalAndSubModelAndDate(String model, String subModel, Date generatedAt) {
        var ftcList = getEntityManager()
            .createQuery("select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and "
                         + "ftc.subModel = :subModel and ftc.generatedAt = :generatedAt",
                ForecastTemperatureCurve.class)
            .setParameter("model", model)
            .setParameter("subModel", subModel)
            .setParameter("generatedAt", generatedAt)
            .getResultList();

        if (ftcList.isEmpty()) {
            return null;
        } else if (ftcList.size() > 1) {
            throw new BusinessException(
                "Multiple ForecastTemperatureCurve found for model: " + model + ", subModel: " + subModel
                + ", generatedAt: " + generatedAt);
        }

        return ftcList.get(0);
    }

    /**
     * Every failed rule is collected before one BusinessException is thrown, with the messages
     * joined by a comma and space.
     */
    private void validate(ForecastTemperatureCurve entity) throws BusinessException {
        var errors = new ArrayList<String>();
        if (entity.getCurve() == null) {
            errors.add("Curve is required");
        }

        if (entity.getCurve() != null && entity.getCurve().getBinaryCurve() == null) {
            errors.add("BinaryCurve is required");
        }

        if(entity.getModel() == null || entity.getModel().isBlank()) {
            errors.add("Model is required");
        }
        // This length check also runs for blank values, so a model of eleven spaces gives both
        // "Model is required" and "Model must not exceed 10 characters".
        if(entity.getModel() != null && entity.getModel().length() > 10) {
            errors.add("Model must not exceed 10 characters");
        }
        // SubModel's length message is added before its required message. A null subModel produces
        // only "SubModel is required".
        if(entity.getSubModel() != null && entity.getSubModel().length() > 10) {
            errors.add("SubModel must not exceed 10 characters");
        }
        if (entity.getSubModel() == null || entity.getSubModel().isBlank()) {
            errors.add("SubModel is required");
        }
        if (entity.getGeneratedAt() == null) {
            errors.add("GeneratedAt is required");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

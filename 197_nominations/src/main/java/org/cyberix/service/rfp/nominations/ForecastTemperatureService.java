/*
 * Stores forecast temperature curves keyed by model, sub-model and source, and sets audit fields
 * on three levels: the record, its curve and the curve's binary data. The two-argument create
 * validates the entity and looks for a record with the same key. If one exists, it copies the new
 * data, dates and generation time into it and saves it through update; otherwise it sets creation
 * fields and persists the entity. The one-argument create and update use the current user's name.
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

    public void create(ForecastTemperatureCurve entity, String username) throws BusinessException  {
        validate(entity);
        // A null source has to be matched with "is null", because "= :source" bound to null
        // matches no row. This default query covers that case, and the query below replaces it
        // when a source is given.
        var query =  getEntityManager().createQuery("select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and ftc.subModel = :subModel and ftc.source is null", ForecastTemperatureCurve.class)
                .setParameter("model", entity.getModel())
                .setParameter("subModel", entity.getSubModel());
                    if(entity.getSource() != null) {
                         query = getEntityManager().createQuery("select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and ftc.subModel = :subModel and ftc.source = :source", ForecastTemperatureCurve.class)
                             .setParameter("model", entity.getModel())
                             .setParameter("subModel", entity.getSubModel())
                             .setParameter("source", entity.getSource());
                    }
        // Only the first match is read, so if several rows share the key, the rest stay unchanged.
        final List<ForecastTemperatureCurve> resList = query.setMaxResults(1).getResultList();
        // An existing curve for the same model, sub-model and source is updated instead of creating a new one
        if(!resList.isEmpty()) {
            // Only the binary data, start and end dates and generatedAt are carried over. The
            // incoming entity's other fields are dropped and it is never persisted itself.
            resList.get(0).getCurve().getBinaryCurve().setData(entity.getCurve().getBinaryCurve().getData());
            resList.get(0).getCurve().setStartDate(entity.getCurve().getStartDate());
            resList.get(0).getCurve().setEndDate(entity.getCurve().getEndDate());
            resList.get(0).setGeneratedAt(entity.getGeneratedAt());
            update(resList.get(0), username);
        } else {
            // Each new Date() is a separate call, so the three creation timestamps can differ by a
            // few milliseconds.
            entity.setCreatedBy(username);
            entity.setCreatedAt(new Date());
            entity.getCurve().setCreatedBy(username);
            entity.getCurve().setCreatedAt(new Date());
            entity.getCurve().getBinaryCurve().setCreatedBy(username);
            entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
            super.create(entity);
        }
    }

    @Override
    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    public ForecastTemperatureCurve update(ForecastTemperatureCurve entity, String username) throws BusinessException  {
        // Validation runs first, so a missing curve or binary curve raises BusinessException
        // before the nested setters below could dereference null.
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
     * The match is on the exact generatedAt value and ignores source. Two curves with different
     * sources but the same model, sub-model and time make this throw rather than pick one.
     */
    public ForecastTemperatureCurve findByModalAndSubModelAndDate(final String model, final String subModel, final Date generatedAt) {
        final List<ForecastTemperatureCurve> resultList = getEntityManager().createQuery("select ftc from ForecastTemperatureCurve ftc where ftc.model = :model and ftc.subModel = :subModel and ftc.generatedAt = :generatedAt", ForecastTemperatureCurve.class)
                .setParameter("model", model)
                .setParameter("subModel", subModel)
                .setParameter("generatedAt", generatedAt)
                .getResultList();

        if(resultList.isEmpty()) {
            return null;
        }
        if(resultList.size() > 1) {
            throw new BusinessException("Multiple ForecastTemperatureCurve found for model: " + model + ", subModel: " + subModel + ", generatedAt: " + generatedAt);
        }
        return resultList.get(0);
    }

    private void validate(ForecastTemperatureCurve entity) throws BusinessException {
        // Every failed rule is collected before a single throw, with the messages joined by ", ".
        // For example, an 11-character model plus a null generatedAt (with a valid curve and
        // sub-model) gives "Model must not exceed 10 characters, GeneratedAt is required".
        ArrayList<String> errors = new ArrayList<>();
        if(entity.getCurve() == null) {
            errors.add("Curve is required");
        }
        // The binary curve is checked only when a curve exists, so a missing curve yields one
        // message instead of two.
        if(entity.getCurve() != null && entity.getCurve().getBinaryCurve() == null) {
            errors.add("BinaryCurve is required");
        }
        if(entity.getModel() == null || entity.getModel().isBlank()) {
            errors.add("Model is required");
        }

        if(entity.getModel() != null &&  entity.getModel().length() > 10) {
            errors.add("Model must not exceed 10 characters");
        }
        if(entity.getSubModel() != null && entity.getSubModel().length() > 10) {
            errors.add("SubModel must not exceed 10 characters");
        }

        if(entity.getSubModel() == null || entity.getSubModel().isBlank()) {
            errors.add("SubModel is required");
        }

        if(entity.getGeneratedAt() == null) {
            errors.add("GeneratedAt is required");
        }
        if(!errors.isEmpty())  {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

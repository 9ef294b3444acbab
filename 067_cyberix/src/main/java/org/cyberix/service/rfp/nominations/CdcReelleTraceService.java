/*
 * Saves CdcReelleTrace records as an upsert keyed on profil and date, and stamps audit user and
 * time on the record, its curve and the curve's binary curve. create validates the entity and
 * looks for a stored row with the same profil and date. If one exists, it copies the new curve
 * data and coefficient fields onto it and sends it through update. If none exists, it stamps the
 * creation fields and inserts the entity. The single-argument overrides take the user name from
 * currentUser and delegate to the two-argument forms, which let a caller pass a name directly.
 */
package org.cyberix.service.rfp.nominations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.CdcReelleTrace;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CdcReelleTraceService extends PersistenceService<CdcReelleTrace> {

    @Override
    public void create(CdcReelleTrace entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    public void create(CdcReelleTrace entity, String username) throws BusinessException {
        // Validation runs before the lookup, so a null profil or date never reaches the query. A
        // missing curve or binary curve fails here instead of causing a null dereference in the
        // copy steps below.
        validate(entity);

        // setMaxResults(1) fetches at most one match, so if several rows share a profil and date,
        // only the first one returned is updated.
        List<CdcReelleTrace> resList = getEntityManager()
            .createQuery("select crt from CdcReelleTrace crt where crt.profil = :profil and crt.date = :date ",
                CdcReelleTrace.class)
            .setParameter("profil", entity.getProfil())
            .setParameter("date", entity.getDate())
            .setMaxResults(1)
            .getResultList();

        // When a matching row exists, the incoming entity is never persisted and its values are
        // copied onto that row. The row keeps its profil, date and creation audit fields.
        if (!resList.isEmpty()) {
            var existing = resList.get(0);
            existing.getCurve()
                .getBinaryCurve()
                .setData(entity.getCurve().getBinaryCurve().getData());
            existing.getCurve().setStartDate(entity.getCurve().getStartDate());
            existing.getCurve().setEndDate(entity.getCurve().getEndDate());
            existing.getCurve().setStepId(entity.getCurve().getStepId());
            existing.setCoeffType(entity.getCoeffType());
            existing.setFujValue(entity.getFujValue());
            existing.setFujAge(entity.getFujAge());
            existing.setFujVersion(entity.getFujVersion());
            existing.setCoeffStepId(entity.getCoeffStepId());
            existing.setCoeffAvg(entity.getCoeffAvg());
            // This calls this class's two-argument update, which validates the existing row again
            // and stamps updatedBy and updatedAt on the row, its curve and its binary curve.
            update(existing, username);
            return;
        }

        // A new row gets creation audit at all three levels. Each new Date() is a separate call,
        // so the three timestamps can differ by a few milliseconds.
        entity.setCreatedBy(username);
        entity.setCreatedAt(new Date());
        entity.getCurve().setCreatedBy(username);
        entity.getCurve().setCreatedAt(new Date());
        entity.getCurve().getBinaryCurve().setCreatedBy(username);
        entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    public CdcReelleTrace update(CdcReelleTrace entity) throws BusinessException {
        return this.update(entity, currentUser.getUserName());
    }

    /**
     * Validation comes first, so an invalid entity is rejected before any audit field changes.
     * createdBy and createdAt are never touched here.
     */
    public CdcReelleTrace update(CdcReelleTrace entity, String username) throws BusinessException {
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
     * Every rule is checked and each message is collected, so one BusinessException reports all
     * problems joined by a comma and space. For example, a null profil and a null date give
     * "Profil is required, Date is required". The BinaryCurve check runs only when a curve is
     * present, so a null curve yields just the curve message.
     */
    private void validate(CdcReelleTrace entity) throws BusinessException {
        var errors = new ArrayList<String>();
        if (entity.getCurve() == null) {
            errors.add("Curve is required");
        }

        if (entity.getCurve() != null && entity.getCurve().getBinaryCurve() == null) {
            errors.add("BinaryCurve is required");
        }

        if (entity.getProfil() == null || entity.getProfil().isBlank()) {
            errors.add("Profil is required");
        } else {
            // Length limits apply only to non-blank values, so a blank profil produces the
            // required message alone.
            if (entity.getProfil().length() > 50) {
                errors.add("Profil must not exceed 50 characters");
            }
        }

        if (entity.getDate() == null) {
            errors.add("Date is required");
        }

        if (entity.getCoeffType() == null || entity.getCoeffType().isBlank()) {
            errors.add("CoeffType is required");
        } else {
            if (entity.getCoeffType().length() > 10) {
                errors.add("CoeffType must not exceed 10 characters");
            }
        }

        if (entity.getFujValue() == null) {
            errors.add("FujValue is required");
        }

        if (entity.getFujAge() == null || entity.getFujAge().isBlank()) {
            errors.add("FujAge is required");
        } else {
            // FujAge and FujVersion allow at most three characters: "123" passes and "1234" fails.
            if (entity.getFujAge().length() > 3) {
                errors.add("FujAge must not exceed 3 characters");
            }
        }

        if (entity.getFujVersion() == null || entity.getFujVersion().isBlank()) {
            errors.add("FujVersion is required");
        } else {
            if (entity.getFujVersion().length() > 3) {
                errors.add("FujVersion must not exceed 3 characters");
            }
        }

        if (entity.getCoeffStepId() == null) {
            errors.add("CoeffStepId is required");
        }

        if (entity.getCoeffAvg() == null) {
            errors.add("CoeffAvg is required");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}

/*
 * Stores CdcReelleTrace records keyed by profil and date, with create acting as an upsert. If a
 * row with the same profil and date already exists, create copies the new curve data and trace
 * fields onto it and updates it instead of inserting. Create and update each have an overload that
 * takes an explicit user name, and the no-name overloads fill it from the current user. Both paths
 * stamp audit fields on the trace, its curve and the curve's binary curve. Validation collects
 * every problem into one exception, and findBetweenDates reads traces in a date range.
 */
package org.cyberix.service.rfp.nominations;

import java.time.LocalDate;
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

    /**
     * Validation runs before the lookup, so the getCurve() and getBinaryCurve() calls below are
     * known to return non-null.
     */
    public void create(CdcReelleTrace entity, String username) throws BusinessException {
        validate(entity);
        // setMaxResults(1) keeps at most one match, so if several rows share the profil and date,
        // only the first one returned is overwritten.
        List<CdcReelleTrace> resList = this.getEntityManager()
                .createQuery("select crt from CdcReelleTrace crt where crt.profil = :profil and crt.date = :date ", CdcReelleTrace.class)
                .setParameter("profil", entity.getProfil())
                .setParameter("date", entity.getDate())
                .setMaxResults(1)
                .getResultList();
        if (!resList.isEmpty()) {
            CdcReelleTrace existing = resList.get(0);
            // Only the binary data, the curve's start, end and step, and the six trace fields are
            // copied; the existing row keeps its own created stamps.
            existing.getCurve().getBinaryCurve().setData(entity.getCurve().getBinaryCurve().getData());
            existing.getCurve().setStartDate(entity.getCurve().getStartDate());
            existing.getCurve().setEndDate(entity.getCurve().getEndDate());
            existing.getCurve().setStepId(entity.getCurve().getStepId());
            existing.setCoeffType(entity.getCoeffType());
            existing.setFujValue(entity.getFujValue());
            existing.setFujAge(entity.getFujAge());
            existing.setFujVersion(entity.getFujVersion());
            existing.setCoeffStepId(entity.getCoeffStepId());
            existing.setCoeffAvg(entity.getCoeffAvg());
            // The merged row goes through update, which validates it again and stamps the updated
            // fields on all three levels with the same user name.
            this.update(existing, username);
        } else {
            // A new trace gets created stamps on the trace, the curve and the binary curve before
            // insertion.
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
    public CdcReelleTrace update(CdcReelleTrace entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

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

    private void validate(CdcReelleTrace entity) throws BusinessException {
        // The checks do not stop at the first failure; every failing rule adds a message, so a
        // blank profil and a null date yield "Profil is required, Date is required".
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getCurve() == null) {
            errors.add("Curve is required");
        }
        // The binary-curve check is skipped when the curve itself is missing, so a null curve
        // reports only "Curve is required".
        if (entity.getCurve() != null && entity.getCurve().getBinaryCurve() == null) {
            errors.add("BinaryCurve is required");
        }
        if (entity.getProfil() == null || entity.getProfil().isBlank()) {
            errors.add("Profil is required");
        } else if (entity.getProfil().length() > 50) {
            errors.add("Profil must not exceed 50 characters");
        }
        if (entity.getDate() == null) {
            errors.add("Date is required");
        }
        if (entity.getCoeffType() == null || entity.getCoeffType().isBlank()) {
            errors.add("CoeffType is required");
        } else if (entity.getCoeffType().length() > 10) {
            errors.add("CoeffType must not exceed 10 characters");
        }
        if (entity.getFujValue() == null) {
            errors.add("FujValue is required");
        }
        if (entity.getFujAge() == null || entity.getFujAge().isBlank()) {
            errors.add("FujAge is required");
        } else if (entity.getFujAge().length() > 3) {
            errors.add("FujAge must not exceed 3 characters");
        }
        if (entity.getFujVersion() == null || entity.getFujVersion().isBlank()) {
            errors.add("FujVersion is required");
        } else if (entity.getFujVersion().length() > 3) {
            errors.add("FujVersion must not exceed 3 characters");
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

    public List<CdcReelleTrace> findBetweenDates(LocalDate startDate, LocalDate endDate) {
        // Both bounds are inclusive and results come oldest first; a start after the end gives an
        // empty list.
        return this.getEntityManager()
                .createQuery("select crt from CdcReelleTrace crt where crt.date >= :startDate and crt.date <= :endDate order by crt.date asc", CdcReelleTrace.class)
                .setParameter("startDate", startDate)
                .setParameter("endDate", endDate)
                .getResultList();
    }

}

/*
 * Validates and persists FuuAdjustment records with their input and adjusted curves, stamping
 * audit fields on the adjustment, on each curve and on each curve's binary payload. The inherited
 * create and update take the current user's name and forward it to overloads that accept a user
 * name directly, so both paths run the same validation and stamping. The lookup by sub-profile and
 * adjustment date treats that pair as unique: it returns null when nothing matches and throws when
 * more than one record matches.
 */
package org.cyberix.service.rfp.nominations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.nominations.FuuAdjustment;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class FuuAdjustmentService extends PersistenceService<FuuAdjustment> {

    @Override
    public void create(FuuAdjustment entity) throws BusinessException {
        // Callers that already have a user name can call the two-argument overload and get the
        // same behaviour.
        create(entity, currentUser.getUserName());
    }

    public void create(FuuAdjustment entity, String username) throws BusinessException {
        // Validation runs before stamping, so both curves and their binary payloads are non-null
        // by the time the audit helpers run.
        validate(entity);
        entity.setCreatedBy(username);
        entity.setCreatedAt(new Date());

        setCurveCreateAudit(entity.getAdjustedCurve(), username);
        setCurveCreateAudit(entity.getInputCurve(), username);

        super.create(entity);
    }

    @Override
    public FuuAdjustment update(FuuAdjustment entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    /**
     * No creation fields are filled in here; the adjustment's creation stamps stay as supplied.
     */
    public FuuAdjustment update(FuuAdjustment entity, String username) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(username);
        entity.setUpdatedAt(new Date());

        setCurveUpdateAudit(entity.getAdjustedCurve(), username);
        setCurveUpdateAudit(entity.getInputCurve(), username);

        return super.update(entity);
    }

    public FuuAdjustment findBySubProfileAndDate(Long subProfileId, Date adjustmentDate) {
        // Fetching the full result list, instead of a single result, lets the duplicate case be
        // reported with both key values.
        List<FuuAdjustment> list = getEntityManager().createQuery("select fa from FuuAdjustment fa " + "where fa.subProfile.id = :subProfileId and fa.adjustmentDate = :adjustmentDate", FuuAdjustment.class)
                .setParameter("subProfileId", subProfileId)
                .setParameter("adjustmentDate", adjustmentDate)
                .getResultList();

        if (list.isEmpty()) {
            return null;
        }

        // BusinessException is thrown here with no throws clause, which Java allows only for an
        // unchecked exception.
        if (list.size() > 1) {
            throw new BusinessException("Multiple FuuAdjustment found for subProfileId: " + subProfileId + ", adjustmentDate: " + adjustmentDate);
        }

        return list.get(0);
    }

    private void validate(FuuAdjustment entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();

        if (entity.getAdjustmentDate() == null) {
            errors.add("AdjustmentDate is required");
        }
        if (entity.getSubProfile() == null) {
            errors.add("SubProfile is required");
        }
        if (entity.getAdjustedCurve() == null) {
            errors.add("AdjustedCurve is required");
        } else if (entity.getAdjustedCurve().getBinaryCurve() == null) {
            errors.add("AdjustedCurve BinaryCurve is required");
        }
        if (entity.getInputCurve() == null) {
            errors.add("InputCurve is required");
        } else if (entity.getInputCurve().getBinaryCurve() == null) {
            errors.add("InputCurve BinaryCurve is required");
        }
        // Length is checked first. Over 50 characters gives only the length message; otherwise a
        // null, empty or whitespace-only value gives the required message. For example, 51
        // characters give the length error and "  " gives the required error.
        if (entity.getCalculMethod() != null && entity.getCalculMethod().length() > 50) {
            errors.add("CalculMethod must not exceed 50 characters");
        } else {
            if (entity.getCalculMethod() == null || entity.getCalculMethod().isBlank()) {
                errors.add("CalculMethod is required");
            }
        }

        // Every collected message is reported together, joined by ", ".
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    private void setCurveCreateAudit(Curve curve, String username) {
        // The null guard lets the helper take any curve, though after validate both curves passed
        // in are non-null.
        if (curve == null) return;
        curve.setCreatedBy(username);
        curve.setCreatedAt(new Date());
        // The binary payload carries its own audit fields, so it is stamped separately from the
        // curve.
        if (curve.getBinaryCurve() != null) {
            curve.getBinaryCurve().setCreatedBy(username);
            curve.getBinaryCurve().setCreatedAt(new Date());
        }
    }

    /**
     * Marks only update fields and never fills in missing creation fields, unlike
     * IxnebexContractualDataService.update.
     */
    private void setCurveUpdateAudit(Curve curve, String username) {
        if (curve == null) return;
        curve.setUpdatedBy(username);
        curve.setUpdatedAt(new Date());
        if (curve.getBinaryCurve() != null) {
            curve.getBinaryCurve().setUpdatedBy(username);
            curve.getBinaryCurve().setUpdatedAt(new Date());
        }
    }
}

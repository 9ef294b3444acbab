/*
 * Saves per-temporal-class totals of an RFP and merges a batch of manual values into the stored
 * totals. updateActivePrmTotals loads the RFP's rows once and matches each incoming total by
 * temporal class. A match is patched; an unmatched total is created. Both paths use this class's
 * validating, stamping create and update.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ActivePrmTotal;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ActivePrmTotalService extends PersistenceService<ActivePrmTotal> {

    @Override
    public void create(ActivePrmTotal entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    public ActivePrmTotal update(ActivePrmTotal entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Only the RFP and a non-blank temporal class are required, and all failures are joined into
     * one message.
     */
    private void validate(ActivePrmTotal entity){
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getRfp() == null) {
            errors.add("Rfp is required");
        }
        if(entity.getTemporalClass() == null || entity.getTemporalClass().isBlank()) {
            errors.add("Temporal class is required");
        }
        if(!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    public List<ActivePrmTotal> findByRfp(Rfp rfp){
        return getEntityManager().createQuery("select a from ActivePrmTotal a where a.rfp = :rfp", ActivePrmTotal.class).setParameter("rfp", rfp).getResultList();
    }

    /**
     * Only the two manual fields are copied, and only when they are non-null, so an incoming null
     * never clears a stored value. Example: with HP and HC stored, an incoming HP and a new P
     * update HP, leave HC untouched and create P. The stored list is not reloaded, so two incoming
     * totals with the same new class are both created.
     */
    public void updateActivePrmTotals(Rfp rfp, List<ActivePrmTotal> activePrmTotals) {
        List<ActivePrmTotal> existingActivePrmTotals = findByRfp(rfp);
        for(ActivePrmTotal activePrmTotal : activePrmTotals){
            ActivePrmTotal existingActivePrmTotal = existingActivePrmTotals.stream().filter(a -> a.getTemporalClass().equals(activePrmTotal.getTemporalClass())).findFirst().orElse(null);
            if(existingActivePrmTotal != null){
                if(activePrmTotal.getConsommationDateManual() != null)
                    existingActivePrmTotal.setConsommationDateManual(activePrmTotal.getConsommationDateManual());
                if(activePrmTotal.getActivePrmTotalManual() != null)
                    existingActivePrmTotal.setActivePrmTotalManual(activePrmTotal.getActivePrmTotalManual());
                update(existingActivePrmTotal);
            } else {
                create(activePrmTotal);
            }
        }
    }
}

/*
 * Stores billed meter readings with audit stamps taken from the injected current user, and imports
 * batches as upserts. addBmrList checks each incoming reading against the database through
 * findUnique. A match lends the reading its id and creation stamps, so the stored row is
 * overwritten. Otherwise a new row is inserted.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledMeterReading;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BilledMeterReadingService extends PersistenceService<BilledMeterReading> {

    /**
     * REQUIRES_NEW suspends any caller transaction, so this row commits or rolls back on its own.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledMeterReading entity) throws BusinessException {
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledMeterReading update(BilledMeterReading entity) throws BusinessException {
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    /**
     * Uses the named query declared on the entity and returns an empty list when there are no
     * rows.
     */
    public List<BilledMeterReading> findAll() {
        return getEntityManager().createNamedQuery("BilledMeterReading.findAll").getResultList();
    }

    /**
     * A reading is treated as the same one when its PRM id, calendar, temporal class, reason,
     * business step, both dates, measure name and measure status all match. No row gives null.
     * Several matching rows, or a reading with no PRM, reach the generic catch and come back as a
     * BusinessException.
     */
    public BilledMeterReading findUnique(BilledMeterReading bmr) {
        try {

            BilledMeterReading bmrFound = (BilledMeterReading) getEntityManager()
                    .createQuery("SELECT bmr " +
                            "FROM BilledMeterReading bmr " +
                            "WHERE bmr.prm.id = :prmId " +
                            "AND bmr.calendar = :calendar " +
                            "AND bmr.temporalClass = :temporalClass " +
                            "AND bmr.reason = :reason " +
                            "AND bmr.businessStep = :businessStep " +
                            "AND bmr.startDate = :startDate " +
                            "AND bmr.endDate = :endDate " +
                            "AND bmr.measureName = :measureName " +
                            "AND bmr.measureStatus = :measureStatus "
                            , BilledMeterReading.class)
                    .setParameter("prmId", bmr.getPrm().getId())
                    .setParameter("calendar", bmr.getCalendar())
                    .setParameter("temporalClass", bmr.getTemporalClass())
                    .setParameter("reason", bmr.getReason())
                    .setParameter("businessStep", bmr.getBusinessStep())
                    .setParameter("startDate", bmr.getStartDate())
                    .setParameter("endDate", bmr.getEndDate())
                    .setParameter("measureName", bmr.getMeasureName())
                    .setParameter("measureStatus", bmr.getMeasureStatus())
                    .getSingleResult();

            return bmrFound;
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            throw new BusinessException("Failed to find BilledMeterReading " + e.getMessage(), e);
        }
    }

    /**
     * Writes go through super rather than this class's create and update, so no extra transactions
     * are opened and the whole list shares this one.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void addBmrList(List<BilledMeterReading> bmrList) {
        try {
            for (BilledMeterReading bmr : bmrList) {
                bmr.setCreatedAt(new Date());
                bmr.setCreatedBy(currentUser.getUserName());

                BilledMeterReading bmrFound = findUnique(bmr);
                if (bmrFound != null) {
                    // Copying the found id makes the write update the existing row instead of
                    // adding a second row with the same business key. The stored creation stamps
                    // replace the ones set just above.
                    bmr.setId(bmrFound.getId());
                    bmr.setCreatedAt(bmrFound.getCreatedAt());
                    bmr.setCreatedBy(bmrFound.getCreatedBy());
                    bmr.setUpdatedAt(new Date());
                    bmr.setUpdatedBy(currentUser.getUserName());
                    super.update(bmr);
                } else {
                    super.create(bmr);
                }
            }
        } catch (Exception e) {
            // BusinessException is thrown without a throws clause, so it is unchecked.
            throw new BusinessException("Failed to create BilledMeterReading list " + e.getMessage());
        }
    }
}

/*
 * Persists BilledMeterReading rows with creator and updater audit fields, and loads them by a
 * natural key of nine fields. The one-argument create and update take the user name from
 * currentUser and delegate to the two-argument forms. Those forms stamp the time and the user
 * before calling the base service. addBmrList upserts a batch: each reading is matched through
 * findUnique and then either updated in place of the stored row or created.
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
public class BilledMeterReadingService extends PersistenceService<BilledMeterReading>{
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledMeterReading entity) throws BusinessException {
        // This call on this does not pass through the EJB container, so the REQUIRES_NEW on the
        // two-argument form is not applied again and both run in this method's transaction.
        this.create(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledMeterReading entity, String userName) throws BusinessException {
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(userName);
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledMeterReading update(BilledMeterReading entity) throws BusinessException {
        return this.update(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public BilledMeterReading update(BilledMeterReading entity, String userName) throws BusinessException {
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(userName);
        return super.update(entity);
    }

    public List<BilledMeterReading> findAll() {
        return getEntityManager().createNamedQuery("BilledMeterReading.findAll").getResultList();
    }

    /**
     * Matches the PRM id plus eight reading fields by equality, so a null field never matches a
     * stored NULL and such a reading is not found. bmr and its Prm must be non-null; otherwise the
     * resulting exception is wrapped below.
     */
    public BilledMeterReading findUnique(BilledMeterReading bmr) {
        try {
            return getEntityManager().createQuery("SELECT bmr FROM BilledMeterReading bmr WHERE bmr.prm.id = :prmId AND " +
                            "bmr.calendar = :calendar AND bmr.temporalClass = :temporalClass AND bmr.reason = :reason AND " +
                            "bmr.businessStep = :businessStep AND bmr.startDate = :startDate AND bmr.endDate = :endDate AND " +
                            "bmr.measureName = :measureName AND bmr.measureStatus = :measureStatus ",
                            BilledMeterReading.class).setParameter("prmId", bmr.getPrm().getId())
                    .setParameter("calendar", bmr.getCalendar()).setParameter("temporalClass", bmr.getTemporalClass())
                    .setParameter("reason", bmr.getReason()).setParameter("businessStep", bmr.getBusinessStep())
                    .setParameter("startDate", bmr.getStartDate()).setParameter("endDate", bmr.getEndDate())
                    .setParameter("measureName", bmr.getMeasureName())
                    .setParameter("measureStatus" , bmr.getMeasureStatus())
                    .getSingleResult();
        } catch (NoResultException ex) {
            // No match returns null. Several matches or any other failure become a
            // BusinessException.
            return null;
        }
        catch (Exception e){
            throw new BusinessException("Failed to find BilledMeterReading " + e.getMessage(),e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void addBmrList(List<BilledMeterReading> bmrList) {
        // The whole list runs in one new transaction, and an empty list does nothing. Any failure,
        // including a null list or element, is rethrown as a BusinessException that carries only
        // the message.
        try {
            for (BilledMeterReading bmr : bmrList) {
                // Creation stamps are set first and are replaced below when a stored reading
                // exists.
                bmr.setCreatedAt(new Date());
                bmr.setCreatedBy(currentUser.getUserName());
                BilledMeterReading bmrFound = findUnique(bmr);
                if (bmrFound != null) {
                    // Existing reading: keep its identity and creation data, update the rest
                    bmr.setId(bmrFound.getId());
                    bmr.setCreatedAt(bmrFound.getCreatedAt());
                    bmr.setCreatedBy(bmrFound.getCreatedBy());
                    bmr.setUpdatedAt(new Date());
                    bmr.setUpdatedBy(currentUser.getUserName());
                    // Calling super skips this class's update and create, whose stamps this loop
                    // has already applied by hand.
                    super.update(bmr);
                } else super.create(bmr);
            }
        }
        catch (Exception e){throw new BusinessException("Failed to create BilledMeterReading list " + e.getMessage());}
    }
}

/*
 * Stores billed meter readings, stamping the creating or updating user and time before delegating
 * to PersistenceService. The single-argument create and update take the user from currentUser and
 * call the two-argument forms. A reading is identified by its PRM id together with eight other
 * fields, and findUnique checks that key either against the database or against an already loaded
 * list. addBmrList uses the list form to upsert a batch: it loads every stored reading of the
 * batch's PRMs in one query, then updates the matches and creates the rest within one new
 * transaction.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledMeterReading;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BilledMeterReadingService extends PersistenceService<BilledMeterReading> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(BilledMeterReading entity) throws BusinessException {
        // This is a plain call inside the bean, so the container starts no second transaction for
        // the overload; both run in the transaction opened for this method.
        create(entity, currentUser.getUserName());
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
        return update(entity, currentUser.getUserName());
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
     * Requires bmr.getPrm() to be non-null. No match gives null, while more than one match makes
     * getSingleResult throw, which is rethrown as BusinessException. The comparisons use JPQL '=',
     * so a null field in bmr does not match a stored null.
     */
    public BilledMeterReading findUnique(BilledMeterReading bmr) {
        try {
            return getEntityManager()
                    .createQuery("SELECT bmr FROM BilledMeterReading bmr " +
                                    "WHERE bmr.prm.id = :prmId " +
                                    "AND bmr.calendar = :calendar " +
                                    "AND bmr.temporalClass = :temporalClass " +
                                    "AND bmr.reason = :reason " +
                                    "AND bmr.businessStep = :businessStep " +
                                    "AND bmr.startDate = :startDate " +
                                    "AND bmr.endDate = :endDate " +
                                    "AND bmr.measureName = :measureName " +
                                    "AND bmr.measureStatus = :measureStatus ",
                            BilledMeterReading.class)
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
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            throw new BusinessException("Failed to find BilledMeterReading " + e.getMessage(), e);
        }
    }

    /**
     * In-memory twin of the query version that compares the same nine fields with Objects.equals,
     * so two nulls count as equal here. It returns the first match or null, and a reading with a
     * null PRM in either argument throws and is wrapped.
     */
    public BilledMeterReading findUnique(List<BilledMeterReading> prmBmrList, BilledMeterReading bmr) {
        try {
            return prmBmrList.stream()
                    .filter(b -> Objects.equals(b.getPrm().getId(), bmr.getPrm().getId()))
                    .filter(b -> Objects.equals(b.getCalendar(), bmr.getCalendar()))
                    .filter(b -> Objects.equals(b.getTemporalClass(), bmr.getTemporalClass()))
                    .filter(b -> Objects.equals(b.getReason(), bmr.getReason()))
                    .filter(b -> Objects.equals(b.getBusinessStep(), bmr.getBusinessStep()))
                    .filter(b -> Objects.equals(b.getStartDate(), bmr.getStartDate()))
                    .filter(b -> Objects.equals(b.getEndDate(), bmr.getEndDate()))
                    .filter(b -> Objects.equals(b.getMeasureName(), bmr.getMeasureName()))
                    .filter(b -> Objects.equals(b.getMeasureStatus(), bmr.getMeasureStatus()))
                    .findFirst().orElse(null);
        } catch (Exception e) {
            throw new BusinessException("Failed to find BilledMeterReading " + e.getMessage(), e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void addBmrList(List<BilledMeterReading> bmrList, String user) {
        try {
            // One query for all distinct PRM ids of the batch replaces a separate lookup per
            // reading.
            List<BilledMeterReading> prmBmrList = getEntityManager()
                    .createQuery("select bmr from BilledMeterReading bmr where bmr.prm.id in :prmIds", BilledMeterReading.class)
                    .setParameter("prmIds", bmrList.stream().map(bmr -> bmr.getPrm().getId()).distinct().collect(Collectors.toList()))
                    .getResultList();

            for (BilledMeterReading bmr : bmrList) {
                // Stamped before matching; on a match these values are overwritten with the stored
                // ones, so the original creation data survive the update.
                bmr.setCreatedAt(new Date());
                bmr.setCreatedBy(user);
                // prmBmrList is not extended with readings created in this loop, so two equal
                // readings in one bmrList both take the create path.
                BilledMeterReading bmrFound = findUnique(prmBmrList, bmr);
                if (bmrFound != null) {
                    // Copying the stored id makes update overwrite that row instead of inserting a
                    // new one.
                    bmr.setId(bmrFound.getId());
                    bmr.setPrm(bmrFound.getPrm());
                    bmr.setCreatedAt(bmrFound.getCreatedAt());
                    bmr.setCreatedBy(bmrFound.getCreatedBy());
                    bmr.setUpdatedAt(new Date());
                    bmr.setUpdatedBy(user);
                    super.update(bmr);
                } else {
                    super.create(bmr);
                }
            }
        } catch (Exception e) {
            // Any failure, including one from a single reading, becomes a BusinessException that
            // carries only the message.
            throw new BusinessException("Failed to create BilledMeterReading list " + e.getMessage());
        }
    }
}

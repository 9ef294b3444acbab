/*
 * Validates, stamps and persists Rfp records, and runs lookups and a status update over an Rfp and
 * its detail rows. create and update each call validate first, then rebuild the reference from
 * prospect name and supply year and record the current user and time before handing off to the
 * inherited persistence methods. The finders return only the first match, or an empty Optional or
 * null when nothing is found. updateLoadCurveIntegration sets one status column on every detail
 * row of a given Rfp through native SQL, each call in its own new transaction.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpService extends PersistenceService<Rfp> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Rfp entity) throws BusinessException {
        // Once validate returns, both fields are non-null, so the reference is always set;
        // prospect "Alpha" with year "1234" gives "Alpha-1234".
        validate(entity);

        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        // A newly created record always starts unarchived, whatever the caller passed.
        entity.setArchived(false);

        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Rfp update(Rfp entity) throws BusinessException {
        validate(entity);

        // Only the updater fields are stamped; the created fields stay as they were, while the
        // reference is rebuilt so it follows edits to name or year.
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())) {
            entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
        }
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Optional<Rfp> findByReference(String reference) {
        // setMaxResults(1) means that when several rows share a reference, only one is fetched.
        List<Rfp> results = getEntityManager()
                .createNamedQuery("Rfp.findByReference", Rfp.class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList();

        if (results.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(results.get(0));
    }

    public void validate(Rfp entity) throws BusinessException {
        // The format check runs before the required checks, so a year of "24" or "" fails here;
        // "Supply year is required" is only reached for a null year.
        if (entity.getSupplyYear() != null && !entity.getSupplyYear().matches("\\d{4}")) {
            throw new BusinessException("Incorrect format for the supply year");
        }

        if (entity.getProspectName() == null || entity.getProspectName().isEmpty()) {
            throw new BusinessException("Prospect name is required");
        }
        if (entity.getSupplyYear() == null || entity.getSupplyYear().isEmpty()) {
            throw new BusinessException("Supply year is required");
        }
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Rfp findRfpWithLoadCurveStatusToTreat(Long rfpId) {
        // The inner join returns the Rfp only if at least one of its detail rows has status id 3.
        String jpql = "SELECT rfp FROM Rfp rfp INNER JOIN RfpDetail rfd ON rfd.rfp = rfp " +
                "WHERE rfp.id = :rfpId " +
                "AND rfd.loadCurveIntegrationStatusId = 3 ";

        try {
            List<Rfp> results = getEntityManager()
                    .createQuery(jpql, Rfp.class)
                    .setParameter("rfpId", rfpId)
                    .setMaxResults(1)
                    .getResultList();
            // On an empty list, get(0) throws, and the catch turns that into a null result.
            return results.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Object[]> findArchivedStatusForRfpDetails(Long rfpId) {
        // Each row is an Object[] of the detail's archived flag and its prm's archived flag.
        String jpql = "SELECT rfd.archived, prm.archived FROM RfpDetail rfd " +
                "JOIN rfd.rfp rfp " +
                "JOIN rfd.prm prm " +
                "WHERE rfp.id = :rfpId";
        try {
            return getEntityManager().createQuery(jpql, Object[].class)
                    .setParameter("rfpId", rfpId)
                    .getResultList();
        } catch (Exception e) {
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLoadCurveIntegration(Long rfpId) {
        try {
            // Sets status 4 on all detail rows of the Rfp.
            getEntityManager().createNativeQuery("UPDATE ao_rfp_detail " +
                            "SET rfd_load_curve_integration_status_id = 4 " +
                            "FROM ao_rfp " +
                            "WHERE ao_rfp_detail.rfd_rfp_id = ao_rfp.rfp_id " +
                            "AND ao_rfp.rfp_id = :rfpId ")
                    .setParameter("rfpId", rfpId)
                    .executeUpdate();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller is not told the update failed.
            log.error("Error updating load curve integration status for reference: " + rfpId, e);
        }
    }

}

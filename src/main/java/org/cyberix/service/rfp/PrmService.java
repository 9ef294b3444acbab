/*
 * Stores and checks Prm records, and runs bulk updates on Prm rows and on their rfp detail rows.
 * create and update share the same pipeline: setSirenInfo fills or clears the SIREN, validate
 * checks the identifiers, resolveElecDistributionCompany swaps in the stored company, and then the
 * audit fields are stamped before persisting. Measure counters are computed from billed meter
 * readings that use the "Fournisseur" calendar. This is done either in bulk through native SQL
 * (updateMeasureStatus) or for one Prm through JPQL and update (calculateMeasureStatus). The
 * remaining native updates change load curve status, archive flags and the public lighting flag on
 * ao_rfp_detail rows.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ElecDistributionCompany;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PrmService extends PersistenceService<Prm> {

    /**
     * After trimming, a SIREN equal to this value is cleared to null by setSirenInfo rather than
     * validated.
     */
    private static final String DELETE_OPERATOR = "-";

    /**
     * Used to look up a company by name so that the Prm references the stored row.
     */
    @Inject
    private ElecDistributionCompanyService elecDistributionCompanyService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Prm entity) throws BusinessException {
        // setSirenInfo must run before validate so that a SIREN derived from the SIRET, or cleared
        // by the delete operator, is what gets checked; company resolution runs only after the
        // identifiers pass.
        setSirenInfo(entity);
        validate(entity);
        resolveElecDistributionCompany(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    /**
     * Swaps the entity's company for the persisted row
     * with the same name. A null company, or one with a null or blank name, is left untouched.
     */
    private void resolveElecDistributionCompany(Prm entity) {
        ElecDistributionCompany elecDistributionCompany = entity.getElecDistributionCompany();
        if (elecDistributionCompany != null &&
                elecDistributionCompany.getName() != null &&
                !elecDistributionCompany.getName().isBlank()) {
            elecDistributionCompany = elecDistributionCompanyService.findByName(elecDistributionCompany.getName());
            // If no stored company has the given name, a BusinessException is thrown and the Prm
            // is not saved.
            if (elecDistributionCompany == null) {
                throw new BusinessException("L'entreprise ne figure pas dans la liste définie dans la table “ao_elec_distribution_company");
            } else {
                entity.setElecDistributionCompany(elecDistributionCompany);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Prm update(Prm entity) throws BusinessException {
        setSirenInfo(entity);
        validate(entity);
        resolveElecDistributionCompany(entity);
        // Only the updated audit fields are stamped; the created fields and the archived flag keep
        // the values the entity already carries.
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    public Optional<Prm> findByReference(String reference) {
        // setMaxResults(1) with no ordering means that if several rows share a reference,
        // whichever row the database returns first is used.
        List<Prm> results = getEntityManager()
                .createNamedQuery("Prm.findByReference", Prm.class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList();
        if (results.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(results.get(0));
    }

    public Optional<Object[]> findPrmWithSegmentByReference(String reference) {
        // The inner joins drop any Prm that has no contractual data or no contractual situation,
        // and such a Prm gives an empty Optional. When present, element 0 is the Prm and element 1
        // is the segment.
        return getEntityManager()
                .createQuery(
                        "select prm, cos.segment from Prm prm "
                                + "inner join IxnebexContractualData ecd on ecd.prm.id = prm.id "
                                + "inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id "
                                + "where prm.reference = :reference",
                        Object[].class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList()
                .stream()
                .findFirst();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void archiveByRfp(Rfp rfp, boolean archive) {
        // Sets the archived flag on every rfp detail row of the given rfp in a transaction of its
        // own. As a bulk native update, it does not refresh entities already loaded in a
        // persistence context.
        getEntityManager().createNativeQuery("update ao_rfp_detail set rfd_archived = :archive where rfd_rfp_id = :rfpId")
                .setParameter("rfpId", rfp.getId())
                .setParameter("archive", archive)
                .executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateMeasureStatus(List<Long> prmIds, String user) {
        try {
            // For each listed Prm, the subquery counts readings on the calendar whose status is
            // canceled and, separately, those whose name is regularized; a reading matching both
            // is counted in both. For example, two canceled readings plus one regularized reading
            // give 2 and 1. A listed Prm with no reading on that calendar has no subquery row, so
            // it keeps its old counters.
            getEntityManager().createNativeQuery("""
                                                 update ao_prm p
                                                 set
                                                   prm_canceled_measure = sub.canceled_count,
                                                   prm_regularized_measure = sub.regularized_count,
                                                   prm_updated_by = :user, prm_updated_at = :at
                                                 from (
                                                   select
                                                     bmr.bmr_prm_id AS prm_id,
                                                     sum(case when bmr.bmr_measure_status = :canceled then 1 else 0 end) as canceled_count,
                                                     sum(case when bmr.bmr_measure_name = :regularized then 1 else 0 end) as regularized_count
                                                   from ao_billed_meter_readings bmr
                                                   where bmr.bmr_calendar = :calendar
                                                     and bmr.bmr_prm_id in :prmIds
                                                   group by bmr.bmr_prm_id
                                                 ) sub
                                                 where p.prm_id = sub.prm_id""")
                    .setParameter("calendar", "Fournisseur")
                    .setParameter("canceled", "Annulé")
                    .setParameter("regularized", "Régularisé")
                    .setParameter("user", user)
                    .setParameter("at", new Date())
                    .setParameter("prmIds", prmIds)
                    .executeUpdate();
        } catch (Exception e) {
            // Any database error is rethrown as a BusinessException carrying the original message
            // and cause.
            throw new BusinessException("Erreur lors de l'update prms " + e.getMessage(), e);
        }
    }

    public void calculateMeasureStatus(Prm prm) {
        try {
            // Keeps only readings that are canceled or regularized, grouped by status and name
            // pair. Each row is status, name and a Long count.
            List<Object[]> resultList = getEntityManager().createQuery("select bmr.measureStatus, bmr.measureName, count(*) from BilledMeterReading bmr where bmr.prm.id =:prmId and bmr.calendar = :calendar and (bmr.measureStatus = :canceled or bmr.measureName = :regularized) group by bmr.measureStatus, bmr.measureName", Object[].class)
                    .setParameter("prmId",prm.getId())
                    .setParameter("calendar", "Fournisseur")
                    .setParameter("canceled", "Annulé")
                    .setParameter("regularized", "Régularisé")
                    .getResultList();
            Long countCancelled = 0L;
            Long countRegularized = 0L;
            for (Object[] map : resultList) {
                // A row without exactly three columns ends the method without setting or saving
                // any counter.
                if (map.length != 3) {
                    return;
                }
                String measureStatus = map[0] == null ? null : map[0].toString();
                String measureName = map[1] == null ? null : map[1].toString();
                Long count = (Long) map[2];
                // Both checks run on every row, so a group that is canceled and regularized adds
                // to both totals. For example, rows (Annulé, Régularisé, 2), (Annulé, other, 3)
                // and (other, Régularisé, 1) give 5 canceled and 3 regularized.
                if ("Annulé".equals(measureStatus)) {
                    countCancelled += count;
                }
                if ("Régularisé".equals(measureName)) {
                    countRegularized += count;
                }
            }
            prm.setCanceledMeasure(countCancelled);
            prm.setRegularizedMeasure(countRegularized);
            // Saving goes through update, so the SIREN handling, validation and company lookup
            // apply here too; a failure there surfaces as the BusinessException below.
            update(prm);

        } catch (Exception e) {
            throw new BusinessException("Failed to calculate MeasureStatus " + e.getMessage(), e);
        }
    }

    private void validate(Prm entity) {
        // Errors are collected rather than thrown one at a time, so a single exception reports
        // every problem, joined by ", ". For example, a null reference with SIRET "123" gives
        // "Reference is required, Invalid Siret Number format".
        List<String> errors = new ArrayList<>();
        if (entity.getReference() == null || entity.getReference().isEmpty()) {
            errors.add("Reference is required");
        }
        // Blank SIRET and SIREN values are optional; only a non-blank value must be exactly 14 or
        // 9 digits respectively.
        if (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank()) {
            if (!entity.getSiretNumber().matches("\\d{14}")) {
                errors.add("Invalid Siret Number format");
            }
        }
        if (entity.getSirenNumber() != null && !entity.getSirenNumber().isBlank()) {
            if (!entity.getSirenNumber().matches("\\d{9}")) {
                errors.add("Invalid Siren Number format");
            }
        }
        // An empty reference fails only the required check, and a reference of 26 or more
        // characters fails this one.
        if (entity.getReference() != null && entity.getReference().length() > 25) {
            errors.add("Reference exceeds maximum length");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    private void setSirenInfo(Prm entity) {
        // Clears the SIREN when it is the delete operator. Otherwise, a missing or blank SIREN is
        // taken from the first nine characters of the SIRET, so "12345678901234" gives
        // "123456789". The derived value is not checked here; it is validated next.
        if (entity.getSirenNumber() != null && DELETE_OPERATOR.equals(entity.getSirenNumber().trim())) {
            entity.setSirenNumber(null);
        } else if ((entity.getSirenNumber() == null || entity.getSirenNumber().isBlank()) &&
                entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && entity.getSiretNumber().length() >= 9) {
            // A SIRET shorter than 9 characters is not derived from and is left for validate to
            // report with the format error.
            entity.setSirenNumber(entity.getSiretNumber().substring(0, 9));
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Object[]> findArchivedStatusForPrmDetails(Long prmId) {
        // Returns one row per rfp detail of the Prm, holding the detail's archived flag and then
        // the Prm's archived flag.
        String jpql = "SELECT rfd.archived, prm.archived " +
                "FROM RfpDetail rfd " +
                "JOIN rfd.prm prm " +
                "WHERE prm.id = :prmId";

        try {
            return getEntityManager().createQuery(jpql, Object[].class)
                    .setParameter("prmId", prmId)
                    .getResultList();
        } catch (Exception e) {
            // On any query failure this returns null rather than an empty list, so callers must
            // check for null.
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLoadCurveIntegrationByPrm(Long prmId, int statusNumber) {
        try {
            // Sets the status on every rfp detail row of the Prm, whatever its archived flags,
            // without touching the updated audit columns. Errors are only logged, so the caller is
            // not told that the update failed.
            getEntityManager()
                    .createNativeQuery(
                            "UPDATE ao_rfp_detail SET " +
                                    "rfd_load_curve_integration_status_id = :statusNumber " +
                                    "FROM ao_prm " +
                                    "WHERE ao_rfp_detail.rfd_prm_id = ao_prm.prm_id " +
                                    "AND ao_prm.prm_id = :prmId "
                    )
                    .setParameter("prmId", prmId)
                    .setParameter("statusNumber", statusNumber)
                    .executeUpdate();
        } catch (Exception e) {
            log.error("Error updating load curve integration status for prmId: " + prmId, e);
        }
    }

    public void controlUpdateStatus(List<Long> listPrms,String column, int statusNumber) {
        // Stamps the change with the current user's name.
        selectPrmsAndupdateLoadCurveIntegration(listPrms, column, statusNumber, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void selectPrmsAndupdateLoadCurveIntegration(List<Long> listPrms, String column, int statusNumber, String user) {
        // the column name is concatenated into the SQL, so only plain identifiers are accepted
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            // Rejects the column name before any SQL is built.
            throw new BusinessException("Error updating load curve integration integration curve status: invalid column name " + column);
        }
        // A name with a space, dot, quote or leading digit fails the identifier pattern above.
        try {
            // Only rfp details where both the detail and its Prm are unarchived are changed.
            // Errors are logged and rethrown.
            getEntityManager()
                    .createNativeQuery(
                            "UPDATE ao_rfp_detail SET " +
                                    column + " = :statusNumber, " +
                                    "    rfd_updated_at = :updatedAt, " +
                                    "    rfd_updated_by = :updatedBy " +
                                    "FROM ao_prm prm " +
                                    "WHERE prm.prm_id = ao_rfp_detail.rfd_prm_id " +
                                    "AND prm.prm_archived = false " +
                                    "AND  ao_rfp_detail.rfd_archived = false " +
                                    "AND ao_rfp_detail.rfd_prm_id IN :listPrms "
                    )
                    .setParameter("listPrms", listPrms)
                    .setParameter("statusNumber", statusNumber)
                    .setParameter("updatedAt", new Date())
                    .setParameter("updatedBy", user)
                    .executeUpdate();
        } catch (Exception e) {
            log.error("Error updating load curve integration integration curve status", e);
            throw new BusinessException("Error updating load curve integration integration curve status " + e.getMessage(), e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateEclairagePublicFlag(List<Long> listPrms, String user) {
        try {
            // Sets the public lighting flag to true on the unarchived rfp details of unarchived
            // listed Prms; nothing here ever sets it back to false. Errors are logged without the
            // exception and are not rethrown.
            getEntityManager()
                    .createNativeQuery(
                            "UPDATE ao_rfp_detail SET " +
                                    "rfd_public_lighting_reconstitution = true, " +
                                    "    rfd_updated_at = :updatedAt, " +
                                    "    rfd_updated_by = :updatedBy " +
                                    "FROM ao_prm prm " +
                                    "WHERE prm.prm_id = ao_rfp_detail.rfd_prm_id " +
                                    "AND prm.prm_archived = false " +
                                    "AND  ao_rfp_detail.rfd_archived = false " +
                                    "AND ao_rfp_detail.rfd_prm_id IN :listPrms "
                    )
                    .setParameter("listPrms", listPrms)
                    .setParameter("updatedAt", new Date())
                    .setParameter("updatedBy", user)
                    .executeUpdate();
        } catch (Exception e) {
            log.error("Error updating load curve integration integration curve status");
        }
    }
}

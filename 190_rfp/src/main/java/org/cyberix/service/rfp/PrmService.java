/*
 * Persists and maintains PRM records and runs bulk status updates on them and their RFP detail
 * rows. Create and update both run the same pipeline: normalise the SIREN from the SIRET, validate
 * the formats, then swap the attached distribution company for the stored one with the same name
 * before stamping the audit fields. Read methods look a PRM up by reference, optionally with its
 * contractual segment. Native SQL statements recount cancelled and regularised meter readings and
 * set load-curve integration status columns on ao_rfp_detail rows; several of these run in their
 * own new transaction.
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
     * A SIREN equal to this value, after trimming, is the signal in setSirenInfo to clear the
     * stored SIREN to null.
     */
    private static final String DELETE_OPERATOR = "-";

    @Inject
    private ElecDistributionCompanyService elecDistributionCompanyService;

    /**
     * The order matters: the SIREN is derived before validate so that a derived value is
     * format-checked too, and validate runs before the company lookup, so format errors are
     * reported before a missing company. The audit fields are stamped only after all checks pass,
     * and archived is forced to false on every new PRM.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Prm entity) throws BusinessException {
        setSirenInfo(entity);
        validate(entity);
        getElecDistributionCompany(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    /**
     * Replaces the detached company on the PRM with the persisted one found by name. It does
     * nothing when there is no company or its name is null or blank, and it throws a
     * BusinessException when no stored company has that name.
     */
    private void getElecDistributionCompany(Prm entity) {
        ElecDistributionCompany elecDistributionCompany = entity.getElecDistributionCompany();
        if (elecDistributionCompany != null && elecDistributionCompany.getName() != null && !elecDistributionCompany.getName().isBlank()) {
            elecDistributionCompany = elecDistributionCompanyService.findByName(elecDistributionCompany.getName());
            if (elecDistributionCompany == null) {
                throw new BusinessException("L'entreprise ne figure pas dans la liste définie dans la table “ao_elec_distribution_company");
            }
            entity.setElecDistributionCompany(elecDistributionCompany);
        }
    }

    /**
     * Runs the same SIREN, validation and company steps as create, but it stamps the updated
     * fields and leaves createdBy, createdAt and archived as they are.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Prm update(Prm entity) throws BusinessException {
        setSirenInfo(entity);
        validate(entity);
        getElecDistributionCompany(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * If several PRMs share the reference, only the first row the database returns is kept,
     * because there is no ordering and the result is capped at one.
     */
    public Optional<Prm> findByReference(String reference) {
        List<Prm> results = getEntityManager().createNamedQuery("Prm.findByReference", Prm.class).setParameter("reference", reference).setMaxResults(1).getResultList();
        if (results.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(results.get(0));
    }
    
    /**
     * Each element is a two-item array of the Prm and its contractual segment. The inner joins
     * mean a PRM with no contractual data or contractual situation gives an empty Optional, even
     * when the reference exists.
     */
    public Optional<Object[]> findPrmWithSegmentByReference(String reference) {
        
        return getEntityManager().createQuery("select prm, cos.segment from Prm prm " +
                                              "inner join IxnebexContractualData ecd on ecd.prm.id = prm.id " +
                                              "inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id " +
                                              "where prm.reference = :reference", Object[].class).setParameter("reference", reference).setMaxResults(1).getResultList().stream().findFirst();
        
    }

    /**
     * Sets rfd_archived on every ao_rfp_detail row of the RFP in one native statement; the PRM
     * rows' own archived flags are not touched here.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void archiveByRfp(Rfp rfp, boolean archive) {
        getEntityManager().createNativeQuery("update ao_rfp_detail set rfd_archived = :archive where rfd_rfp_id = :rfpId").setParameter("rfpId", rfp.getId()).setParameter("archive", archive).executeUpdate();
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateMeasureStatus(List<Long> prmIds, String user) {
        
        try {
        // The UPDATE ... FROM form joins each PRM to a per-PRM aggregate of its readings in the
        // "Fournisseur" calendar. Example: PRM 7 has three readings there, two with status Annulé
        // and one named Régularisé, which gives canceled 2 and regularized 1. A PRM in prmIds with
        // no reading in that calendar has no sub row, so its counters stay unchanged rather than
        // being reset to zero.
        getEntityManager().createNativeQuery("update ao_prm p\n" +
                                                "           set " +
                                                "              prm_canceled_measure = sub.canceled_count, " +
                                                "              prm_regularized_measure = sub.regularized_count, " +
                                                "             prm_updated_by = :user, prm_updated_at = :at " +
                                                "            from (\n" +
                                                "              select \n" +
                                                "                bmr.bmr_prm_id AS prm_id,\n" +
                                                "                sum(case when bmr.bmr_measure_status = :canceled then 1 else 0 end) as canceled_count,\n" +
                                                "                sum(case when bmr.bmr_measure_name = :regularized then 1 else 0 end) as regularized_count\n" +
                                                "              from ao_billed_meter_readings bmr " +
                                                "              where bmr.bmr_calendar = :calendar " +
                                                "                and bmr.bmr_prm_id in :prmIds " +
                                                "              group by bmr.bmr_prm_id )" +
                                                " sub " +
                                                "            where p.prm_id = sub.prm_id")
                .setParameter("calendar", "Fournisseur")
                .setParameter("canceled", "Annulé")
                .setParameter("regularized", "Régularisé")
                .setParameter("user", user)
                .setParameter("at", new Date())
                .setParameter("prmIds", prmIds)
                .executeUpdate();
        } catch (Exception e) {
           // Any failure, including a database error, reaches the caller as a BusinessException
           // that wraps the cause.
           throw new BusinessException("Erreur lors de l'update prms " + e.getMessage(), e);
        }
    }
    
    /**
     * This is the single-PRM counterpart of updateMeasureStatus, computed in JPQL. It saves the
     * counts through update, so the PRM also goes through SIREN handling, validation and the
     * company lookup.
     */
    public void calculateMeasureStatus(Prm prm) {
        try {
            // The rows are grouped by the (status, name) pair and filtered to those where either
            // side matches, so one group can add to both counters. Example: a group (Annulé,
            // Régularisé, 2) adds 2 to countCancelled and 2 to countRegularized.
            List<Object[]> resultList = getEntityManager()
                    .createQuery("select bmr.measureStatus, bmr.measureName, count(*) " +
                            "from BilledMeterReading bmr " +
                            "where bmr.prm.id = :prmId " +
                            "and bmr.calendar = :calendar " +
                            "and (bmr.measureStatus = :canceled or bmr.measureName = :regularized) " +
                            "group by bmr.measureStatus, bmr.measureName", Object[].class)
                    .setParameter("prmId", prm.getId())
                    .setParameter("calendar", "Fournisseur")
                    .setParameter("canceled", "Annulé")
                    .setParameter("regularized", "Régularisé")
                    .getResultList();
            // Both counters start at zero, so a PRM with no matching readings is saved with 0 for
            // both values.
            Long countCancelled = 0L;
            Long countRegularized = 0L;

            for (Object[] row : resultList) {
                if (row.length == 3) {
                    String measureStatus = row[0] == null ? null : row[0].toString();
                    String measureName = row[1] == null ? null : row[1].toString();
                    // The count(*) aggregate comes back as a Long, which is why this cast holds.
                    Long count = (Long) row[2];
                    if ("Annulé".equals(measureStatus)) {
                        countCancelled += count;
                    }
                    if ("Régularisé".equals(measureName)) {
                        countRegularized += count;
                    }
                } else {
                    // A row without exactly three columns ends the method without setting the
                    // counters or saving the PRM.
                    return;
                }
            }
            prm.setCanceledMeasure(countCancelled);
            prm.setRegularizedMeasure(countRegularized);
            this.update(prm);
        } catch (Exception e) {
            // Exceptions from the query and from update, including validation errors, are
            // rewrapped with this message.
            throw new BusinessException("Failed to calculate MeasureStatus " + e.getMessage(), e);
        }
    }

    /**
     * All the checks run before anything is thrown, so the caller sees every problem at once,
     * joined by ", ". Example: a 30-character reference with SIRET "123" gives "Invalid Siret
     * Number format, Reference exceeds maximum length". A blank but non-empty reference passes the
     * required check.
     */
    private void validate(Prm entity) {
        ArrayList<String> errors = new ArrayList<>();

        if (entity.getReference() == null || entity.getReference().isEmpty()) {
            errors.add("Reference is required");
        }
        // A null or blank SIRET or SIREN is accepted, because these numbers are optional; only a
        // value that is present must be exactly 14 or 9 digits.
        if (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && !entity.getSiretNumber().matches("\\d{14}")) {
            errors.add("Invalid Siret Number format");
        }
        if (entity.getSirenNumber() != null && !entity.getSirenNumber().isBlank() && !entity.getSirenNumber().matches("\\d{9}")) {
            errors.add("Invalid Siren Number format");
        }
        if (entity.getReference() != null && entity.getReference().length() > 25) {
            errors.add("Reference exceeds maximum length");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    private void setSirenInfo(Prm entity) {
        // When the SIREN is "-", it is cleared and the derivation branch is skipped for this call,
        // so the SIREN stays null even if a SIRET is present.
        if (entity.getSirenNumber() != null && DELETE_OPERATOR.equals(entity.getSirenNumber().trim())) {
            entity.setSirenNumber(null);
        } else if ((entity.getSirenNumber() == null || entity.getSirenNumber().isBlank()) && (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && entity.getSiretNumber().length() >= 9)) {
            // The SIREN is derived as the first nine characters of the SIRET, e.g. SIRET
            // 12345678900012 gives SIREN 123456789. This runs before validate, so a SIRET shorter
            // than nine characters is not derived from and is left for validate to report with
            // the format error.
            entity.setSirenNumber(entity.getSiretNumber().substring(0, 9));
        }
    }

    /**
     * With SUPPORTS, the query joins the caller's transaction when there is one and runs without
     * one otherwise.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Object[]> findArchivedStatusForPrmDetails(Long prmId) {
        String jpql = "SELECT rfd.archived, prm.archived FROM RfpDetail rfd JOIN rfd.prm prm WHERE prm.id = :prmId";
        try {
            // Each row is [rfd.archived, prm.archived], one for each RFP detail that references
            // the PRM.
            return getEntityManager().createQuery(jpql, Object[].class).setParameter("prmId", prmId).getResultList();
        } catch (Exception e) {
            // On any query failure the caller gets null, not an empty list, so callers must check
            // for null.
            return null;
        }
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLoadCurveIntegrationByPrm(Long prmId, int statusNumber) {
        try {
            // Sets the status on every ao_rfp_detail row of the PRM, whatever their archived
            // flags.
            getEntityManager().createNativeQuery("UPDATE ao_rfp_detail SET rfd_load_curve_integration_status_id = :statusNumber FROM ao_prm WHERE ao_rfp_detail.rfd_prm_id = ao_prm.prm_id AND ao_prm.prm_id = :prmId ").setParameter("prmId", prmId).setParameter("statusNumber", statusNumber).executeUpdate();
        } catch (Exception e) {
            // The error is only logged and not rethrown, so the caller cannot tell whether the
            // update happened.
            log.error("Error updating load curve integration status for prmId: " + prmId, e);
        }
    }

    /**
     * Fills in the current user's name as the audit user for the bulk status update.
     */
    public void controlUpdateStatus(List<Long> listPrms, String column, int statusNumber) {
        this.selectPrmsAndupdateLoadCurveIntegration(listPrms, column, statusNumber, this.currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void selectPrmsAndupdateLoadCurveIntegration(List<Long> listPrms, String column, int statusNumber, String user) {
        try {
            // the column name is concatenated into the SQL, so only plain identifiers are accepted
            if (!column.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + column);
            }
            // Only detail rows where both the detail and its PRM are not archived are changed, and
            // each changed row gets the update timestamp and user.
            getEntityManager().createNativeQuery("UPDATE ao_rfp_detail "
                    + "SET " + column + " = :statusNumber, "
                    + " rfd_updated_at = :updatedAt, "
                    + " rfd_updated_by = :updatedBy "
                    + "FROM ao_prm prm "
                    + "WHERE prm.prm_id = ao_rfp_detail.rfd_prm_id "
                    + "AND prm.prm_archived = false AND  ao_rfp_detail.rfd_archived = false "
                    + "AND ao_rfp_detail.rfd_prm_id IN :listPrms ")
                    .setParameter("listPrms", listPrms)
                    .setParameter("statusNumber", statusNumber)
                    .setParameter("updatedAt", new java.util.Date())
                    .setParameter("updatedBy", user)
                    .executeUpdate();
        } catch (Exception e) {
            // The column-name check sits inside the try, so a rejected name also reaches the
            // caller as a BusinessException.
            log.error("Error updating load curve integration integration curve status", e);
            throw new BusinessException("Error updating load curve integration integration curve status " + e.getMessage(), e);
        }
    }

}

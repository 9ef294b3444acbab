/*
 * Creates and updates PRM records in a fixed order: fill the SIREN from the SIRET, check the
 * reference and number formats, then replace the referenced distribution company with the stored
 * one found by name. Audit fields are set last, and new records start unarchived. Lookup by
 * reference returns an Optional. archiveByRfp sets the archived flag on every detail row of a
 * given RFP in one native update.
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
     * Used only to resolve the distribution company by its name.
     */
    @Inject
    private ElecDistributionCompanyService elecDistributionCompanyService;
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Prm entity) throws BusinessException {
        // Runs before validate so that a derived SIREN is also checked against the nine-digit
        // format.
        setSirenInfo(entity);
        validate(entity);
        getElecDistributionCompany(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }


    /**
     * A missing company, or one with a null or blank name, is left untouched. Otherwise the stored
     * company with that name replaces it, and an unknown name aborts with a BusinessException.
     */
    private void getElecDistributionCompany(Prm entity) {
        ElecDistributionCompany elecDistributionCompany = entity.getElecDistributionCompany();

        if (elecDistributionCompany != null && elecDistributionCompany.getName()!= null && !elecDistributionCompany.getName().isBlank()) {
            elecDistributionCompany = elecDistributionCompanyService.findByName(elecDistributionCompany.getName());
            if (elecDistributionCompany == null){
                throw new BusinessException("L'entreprise ne figure pas dans la liste définie dans la table “ao_elec_distribution_company");
            }
            entity.setElecDistributionCompany(elecDistributionCompany);
        }
    }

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

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Optional<Prm> findByReference(String reference) {
        // Because setMaxResults(1) is used with getResultList, duplicate references never throw;
        // the first row returned is used.
        List<Prm> results = getEntityManager()
                .createNamedQuery("Prm.findByReference", Prm.class)
                .setParameter("reference", reference)
                .setMaxResults(1)
                .getResultList();

        if (results.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(results.get(0));
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void archiveByRfp(Rfp rfp, boolean archive){
        // The native bulk update goes straight to the table, so Prm instances already loaded in
        // the persistence context keep their old archived value until they are reloaded.
        getEntityManager()
                .createNativeQuery("update ao_rfp_detail set rfd_archived = :archive where rfd_rfp_id = :rfpId")
                .setParameter("rfpId", rfp.getId()).setParameter("archive", archive)
                .executeUpdate();
    }

    /**
     * Collects all errors. When given, a SIRET must be exactly 14 digits and a SIREN exactly 9
     * digits; null or blank values pass. The reference must be 1 to 25 characters long.
     */
    private void validate(Prm entity) {
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getReference() == null || entity.getReference().isEmpty()) errors.add("Reference is required");
        if (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && !entity.getSiretNumber().matches("\\d{14}"))errors.add("Invalid Siret Number format");
        if (entity.getSirenNumber() != null && !entity.getSirenNumber().isBlank() && !entity.getSirenNumber().matches("\\d{9}")) {
            errors.add("Invalid Siren Number format");
        }
        if (entity.getReference() != null && entity.getReference().length() > 25) errors.add("Reference exceeds maximum length");
        if (!errors.isEmpty()) throw new BusinessException(String.join(", ", errors));
    }

    /** Derives the SIREN number from the first 9 characters of the SIRET number when it is not set. */
    private void setSirenInfo(Prm entity) {
        if ((entity.getSirenNumber() == null || entity.getSirenNumber().isBlank()) && entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank()
                && entity.getSiretNumber().length() >= 9) {
            entity.setSirenNumber(entity.getSiretNumber().substring(0, 9));
        }
    }

}

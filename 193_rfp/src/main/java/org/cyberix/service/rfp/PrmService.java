/*
 * Persists Prm entities and checks their identifiers. create and update first fill a missing SIREN
 * from the SIRET, then validate formats, then swap the attached distribution company for the
 * stored one of the same name, and only then stamp audit fields. findByReference returns an
 * Optional. archiveByRfp flips the archived flag in bulk, through native SQL, for an RFP's detail
 * rows and their PRMs.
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

    @Inject
    private ElecDistributionCompanyService elecDistributionCompanyService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(Prm entity) throws BusinessException {
        // setSirenInfo must come before validate so that a SIREN derived from the SIRET is
        // format-checked too.
        setSirenInfo(entity);
        validate(entity);
        getElecDistributionCompany(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    /**
     * Only a non-blank name triggers the lookup; a null company or blank name is kept as given.
     * BusinessException is thrown here without a throws clause, so it is an unchecked exception.
     */
    private void getElecDistributionCompany(Prm entity) {
        ElecDistributionCompany elecDistributionCompany = entity.getElecDistributionCompany();
        if (elecDistributionCompany != null && elecDistributionCompany.getName() != null && !elecDistributionCompany.getName().isBlank()) {
            elecDistributionCompany = elecDistributionCompanyService.findByName(elecDistributionCompany.getName());
            if(elecDistributionCompany == null) {
                throw new BusinessException("L'entreprise ne figure pas dans la liste définie dans la table “ao_elec_distribution_company");
            }
            // The found instance replaces the incoming one, so the PRM references the stored
            // company.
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
        return (Prm) super.update(entity);
    }


    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Optional<Prm> findByReference(String reference) {
        // Reading a list of at most one row avoids NoResultException, and an empty list maps to
        // Optional.empty.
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


    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void archiveByRfp(Rfp rfp, boolean archive) {
        // The first statement archives every detail row of the RFP. The second archives each PRM
        // that has a detail row for this RFP, whatever other RFPs it is linked to. Both statements
        // bypass the persistence context, so entities already loaded keep their old flag.
        getEntityManager().createNativeQuery("update ao_rfp_detail set rfd_archived = :archive where rfd_rfp_id = :rfpId")
            .setParameter("rfpId", rfp.getId())
            .setParameter("archive", archive)
            .executeUpdate();
        getEntityManager().createNativeQuery("update ao_prm set prm_archived = :archive where prm_id in (select rfd_prm_id from ao_rfp_detail where rfd_rfp_id = :rfpId)")
            .setParameter("rfpId", rfp.getId())
            .setParameter("archive", archive)
            .executeUpdate();
    }

    private void validate(Prm entity) {
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getReference() == null || entity.getReference().isEmpty()) {
            errors.add("Reference is required");
        }
        // SIRET and SIREN are optional, but when non-blank they must be exactly 14 and 9 digits. A
        // null reference reports only the required error, because the length check guards against
        // null.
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
        // Copies the first nine characters of the SIRET only when the SIREN is blank and the SIRET
        // has at least nine. For example, SIRET 12345678900012 gives SIREN 123456789. Non-digit
        // characters are copied as is and then rejected by validate.
        if((entity.getSirenNumber() == null || entity.getSirenNumber().isBlank())
            && entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank()
            && entity.getSiretNumber().length() >= 9
        ) {
            entity.setSirenNumber(entity.getSiretNumber().substring(0, 9));
        }
    }
}

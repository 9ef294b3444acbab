/*
 * Saves PRM records after filling in the SIREN from the SIRET, checking the reference and number
 * formats, and replacing the submitted distribution company with the stored one found by its name.
 * Create and update follow that same order, and each runs in its own new transaction. Other
 * methods find a PRM by reference, bulk-set the archived flag on one RFP's detail rows, and total
 * the cancelled and regularized billed meter readings into a PRM before saving it through update.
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
		// SIREN is derived before validate, so a derived value is format-checked too. The company
		// lookup comes after validation, so format errors are reported before any database query.
		setSirenInfo(entity);
		validate(entity);
		getElecDistributionCompany(entity);
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
		entity.setArchived(false);
		super.create(entity);
	}

	/**
	 * Swaps the attached company for the stored row with the same name. No company, or a blank
	 * name, leaves the field as it is. A name with no match throws BusinessException.
	 */
	private void getElecDistributionCompany(Prm entity) {
		ElecDistributionCompany elecDistributionCompany = entity.getElecDistributionCompany();
		if (elecDistributionCompany == null || elecDistributionCompany.getName() == null || elecDistributionCompany.getName().isBlank()) {
			return;
		}
		elecDistributionCompany = elecDistributionCompanyService.findByName(elecDistributionCompany.getName());
		if (elecDistributionCompany == null) {
			throw new BusinessException("L'entreprise ne figure pas dans la liste définie dans la table “ao_elec_distribution_company");
		}
		entity.setElecDistributionCompany(elecDistributionCompany);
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

	/**
	 * With setMaxResults(1), a reference held by several PRMs returns the first row the query
	 * yields and raises no error.
	 */
	public Optional<Prm> findByReference(String reference) {
		var results = getEntityManager().createNamedQuery("Prm.findByReference", Prm.class)
				.setParameter("reference", reference)
				.setMaxResults(1)
				.getResultList();
		if (results.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(results.get(0));
	}
	/**
	 * A native update writes to ao_rfp_detail for every detail row of the RFP at once. RfpDetail
	 * instances already loaded keep their old archived value.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void archiveByRfp(Rfp rfp, boolean archive) {
		getEntityManager().createNativeQuery("update ao_rfp_detail set rfd_archived = :archive where rfd_rfp_id = :rfpId")
		.setParameter("rfpId", rfp.getId())
		.setParameter("archive", archive)
		.executeUpdate();
	}

	public void calculateMeasureStatus(Prm prm) {
		try {
			// Only readings that are cancelled or regularized are grouped, and a reading that is
			// both counts toward both totals. Example: the groups (Annulé, Régularisé, 2) and
			// (Annulé, X, 3) give 5 cancelled and 2 regularized.
			List<Object[]> resultList = getEntityManager().createQuery(
							"select bmr.measureStatus, bmr.measureName, count(*) " +
									"from BilledMeterReading bmr " +
									"where bmr.prm.id = :prmId " +
									"and (bmr.measureStatus = :canceled or bmr.measureName = :regularized) " +
									"group by bmr.measureStatus, bmr.measureName", Object[].class)
					.setParameter("prmId", prm.getId())
					.setParameter("canceled", "Annulé")
					.setParameter("regularized", "Régularisé")
					.getResultList();
			Long countCancelled =0l;
			Long countRegularized =0l;
			for (Object[] map : resultList) {
				// An unexpected row shape returns early, leaving the PRM's counters unchanged.
				if(map.length!=3) {
					return;
				}
				String measureStatus = map[0] == null ? null : map[0].toString();
				String measureName = map[1] == null ? null : map[1].toString();
				Long count = (Long) map[2];
				if("Annulé".equals(measureStatus)) {
					countCancelled+=count;
				}
				if("Régularisé".equals(measureName)) {
					countRegularized+=count;
				}
			}
			prm.setCanceledMeasure(countCancelled);
			prm.setRegularizedMeasure(countRegularized);
			// Saving goes through this class's update, so SIREN derivation, validation and the
			// company lookup run again and can make the calculation fail.
			update(prm);
		} catch (Exception e) {
			// Any failure, including a BusinessException from update, is rethrown with its message
			// appended to a fixed prefix.
			throw new BusinessException("Failed to calculate MeasureStatus " + e.getMessage(), e);
		}

	}

	/**
	 * Collects every broken rule and throws one BusinessException joining them with commas. For
	 * example, a missing reference plus a 10-digit SIRET gives "Reference is required, Invalid
	 * Siret Number format". A blank SIRET or SIREN is accepted.
	 */
	private void validate(Prm entity) {
		ArrayList<String> errors=new ArrayList<String>();
		if (entity.getReference() == null || entity.getReference().isEmpty()) {
			errors.add("Reference is required");
		}
		if (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && !entity.getSiretNumber().matches("\\d{14}")) {
			errors.add("Invalid Siret Number format");

		}
		if (entity.getSirenNumber() != null && !entity.getSirenNumber().isBlank() && !entity.getSirenNumber().matches("\\d{9}")) {
			errors.add("Invalid Siren Number format");
		}
		if (entity.getReference() != null && entity.getReference().length() > 25) {
			errors.add("Reference exceeds maximum length");
		}
		if(!errors.isEmpty()) {
			throw new BusinessException(String.join(", ",errors));
		}
	}
	// The SIREN is the first 9 digits of the SIRET. A SIRET shorter than 9 characters is left
	// for validate to report with the format error.
	private void setSirenInfo(Prm entity) {
		if((entity.getSirenNumber() == null || entity.getSirenNumber().isBlank()) && (entity.getSiretNumber() != null && !entity.getSiretNumber().isBlank() && entity.getSiretNumber().length() >= 9) ) {
			entity.setSirenNumber(entity.getSiretNumber().substring(0, 9));
		}
	}


}

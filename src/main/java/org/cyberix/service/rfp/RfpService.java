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
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.service.base.PersistenceService;

/**
 * Stateless service for Rfp entities that stamps audit fields and keeps the reference in step with
 * the prospect name and supply year.
 */
@Stateless
public class RfpService extends PersistenceService<Rfp> {

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(Rfp entity) throws BusinessException {
		// Validation runs first, so both parts of the reference are known to be non-empty when it
		// is built.
		validate(entity);

		if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())){
			// For example, prospect "ProspectA" and supply year "2024" give the reference
			// "ProspectA-2024".
			entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
		}
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
		// A new Rfp always starts unarchived, whatever the caller set.
		entity.setArchived(false);
		super.create(entity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Rfp update(Rfp entity) throws BusinessException {
		// Validation runs before any audit stamping, so an invalid entity is rejected unchanged.
		validate(entity);
		entity.setUpdatedBy(currentUser.getUserName());
		entity.setUpdatedAt(new Date());

		if (Objects.nonNull(entity.getProspectName()) && Objects.nonNull(entity.getSupplyYear())){
			// The reference is rebuilt on every update, so a changed name or year changes it too.
			entity.setReference(entity.getProspectName() + "-" + entity.getSupplyYear());
		}

		return super.update(entity);
	}

	/**
	 * Runs in its own transaction. If several rows share a reference, one of them is returned
	 * without error.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Optional<Rfp> findByReference(String reference) {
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

	public void validate(Rfp entity) throws BusinessException{
		if(entity.getSupplyYear()!=null){
			// The supply year must be exactly four digits: "2024" passes, while "24" or "2024a"
			// fail. A null year skips this check and is rejected by the required check below.
			if(!entity.getSupplyYear().matches("\\d{4}")) throw new BusinessException("Incorrect format for the supply year");
		}
		if(entity.getProspectName()==null || entity.getProspectName().isEmpty()){
			throw new BusinessException("Prospect name is required");
		}
		if(entity.getSupplyYear()==null || entity.getSupplyYear().isEmpty()){
			throw new BusinessException("Supply year is required");
		}
	}

	/**
	 * Find the Rfp associated to an Rfp Detail with a LoadCurveIntegrationStatus to be treated by id
	 *
	 * @param rfpId the id of the rfp
	 * @return the Rfp associated to the filter, or null if none is found
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Rfp findRfpWithLoadCurveStatusToTreat(Long rfpId){
		// Matches only details whose load curve integration status id is 3.
		String jpql = "SELECT rfp FROM Rfp rfp " +
				"INNER JOIN RfpDetail rfd ON rfd.rfp = rfp " +
				"WHERE rfp.id = :rfpId AND rfd.loadCurveIntegrationStatusId = 3 ";
		// When nothing matches, get(0) throws, and the catch turns that into null. Any other query
		// error also gives null.
		try {
			List<Rfp> results = getEntityManager().createQuery(jpql, Rfp.class)
					.setParameter("rfpId", rfpId)
					.setMaxResults(1)
					.getResultList();
			// Return the first result
			return results.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Find the values of the archived status for rfp Details and PRM details associated to an Rfp
	 *
	 * @param rfpId the id of the rfp
	 * @return pairs of (rfp detail archived, PRM archived) values, or null on error
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Object[]> findArchivedStatusForRfpDetails(Long rfpId){
		// Each row is a pair of values: [rfp detail archived, PRM archived]. Details without a PRM
		// are dropped by the inner join.
		String jpql = "SELECT rfd.archived, prm.archived FROM RfpDetail rfd " +
				"JOIN rfd.rfp rfp " +
				"JOIN rfd.prm prm " +
				"WHERE rfp.id = :rfpId";
		try {
			return getEntityManager().createQuery(jpql, Object[].class)
					.setParameter("rfpId", rfpId)
					.getResultList();
		} catch (Exception e) {
			// On error this returns null, not an empty list, so callers must check for null.
			return null;
		}
	}

	/**
	 * Update Load Curve Integration Status for rfpDetails associated to an Rfp Id
	 *
	 * @param rfpId the id of the rfp
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateLoadCurveIntegration(Long rfpId) {
		try {
			// Sets status id 4 on every detail of the Rfp, archived or not. A null user name is
			// stored as an empty string.
			getEntityManager().createNativeQuery(
							"UPDATE ao_rfp_detail SET " +
									"rfd_load_curve_integration_status_id = 4, " +
									"    rfd_updated_at = :updatedAt, " +
									"    rfd_updated_by = :updatedBy " +
									"FROM ao_rfp " +
									"WHERE ao_rfp_detail.rfd_rfp_id = ao_rfp.rfp_id " +
									"AND ao_rfp.rfp_id = :rfpId ")
					.setParameter("rfpId", rfpId)
					.setParameter("updatedAt", new Date())
					.setParameter("updatedBy", currentUser.getUserName() != null ? currentUser.getUserName() : "")
					.executeUpdate();
		} catch (Exception e) {
			// Failures are only logged, so the caller never learns whether the update happened.
			log.error("Error updating load curve integration status for reference: " + rfpId, e);
		}
	}

	/**
	 * Update the given status column for rfpDetails associated to a list of Rfps
	 *
	 * @param listRfps the list of rfps
	 * @param column the name of the column
	 * @param statusNumber the value of the new status
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void selectRfpsAndupdate(List<Long> listRfps, String column, int statusNumber) {
		// The column name is inserted into the SQL text, so only plain identifiers are accepted
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			// An unusable column name is logged, and nothing is updated.
			log.error("Error updating load curve integration integration curve status");
			return;
		}
		try {
			// The same column is both filtered and set. Only non-archived rows still at TO_TREAT
			// in the listed Rfps change, so a repeat call does nothing.
			getEntityManager().createNativeQuery(
							"UPDATE ao_rfp_detail SET " +
									column + " = :statusNumber, " +
									"    rfd_updated_at = :updatedAt, " +
									"    rfd_updated_by = :updatedBy " +
									"FROM ao_rfp rfp " +
									"WHERE rfp.rfp_id = ao_rfp_detail.rfd_rfp_id " +
									"AND " + column + " = :avStatus " +
									"AND ao_rfp_detail.rfd_archived = false " +
									"AND ao_rfp_detail.rfd_rfp_id IN :listRfps ")
					.setParameter("listRfps", listRfps)
					.setParameter("statusNumber", statusNumber)
					.setParameter("avStatus", RfpStatusEnum.TO_TREAT.getId())
					.setParameter("updatedAt", new Date())
					.setParameter("updatedBy", currentUser.getUserName())
					.executeUpdate();
		} catch (Exception e) {
			log.error("Error updating load curve integration integration curve status");
		}
	}


}

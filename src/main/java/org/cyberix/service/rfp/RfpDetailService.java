/*
 * Stateless EJB that persists RfpDetail rows, each linking an Rfp to a Prm, and answers queries
 * over those links filtered by RFP id, Prm reference, contractual segment, status columns and
 * archived flags. Ten of its thirteen public methods run under REQUIRES_NEW, so each of those
 * calls commits or rolls back in its own transaction, apart from the caller's. archiveByRfp keeps
 * the link and its Prm in step, saving the Prm through PrmService. validatePrm sorts a Prm
 * reference into a PrmValidatorStatus. listPrmByRfpIdOrStatus builds its JPQL from its arguments
 * and binds only the parameters that text contains.
 */
package org.cyberix.service.rfp;

import static javax.ejb.TransactionAttributeType.REQUIRES_NEW;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpDetail;
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpDetailService extends PersistenceService<RfpDetail> {

    /**
     * Container-injected persistence context used by the named-query lookups; the other queries
     * call getEntityManager() instead.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private PrmService prmService;

    /**
     * Rejects a detail that lacks its Rfp or Prm before any audit field is set, so every link
     * saved here starts unarchived and stamped with the current user and time.
     */
    @Override
    @TransactionAttribute(REQUIRES_NEW)
    public void create(RfpDetail entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

	private void validate(RfpDetail entity) {
		if (entity.getRfp() == null || entity.getPrm() == null) {
			throw new BusinessException("Rfp and Prm must not be null");
		}
	}

	/**
	 * True when at least one row matches; two or more matches still give true, whereas
	 * findDetailByPrmAndRpf throws on them.
	 */
	@TransactionAttribute(REQUIRES_NEW)
    public boolean isPrmAndRfpLinked(String prmReference, Long rfpId) {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);

        return !typedQuery.getResultList().isEmpty();
    }

	@TransactionAttribute(REQUIRES_NEW)
	public List<RfpDetail> findByRfpId(Long rfpId) {
		TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfpDetail.findByRfpId", RfpDetail.class);
		typedQuery.setParameter("rfpId", rfpId);

		return typedQuery.getResultList();
	}

	/**
	 * Sets the flag on each detail of the RFP and on that detail's Prm, so archiving or restoring
	 * an RFP carries over to its Prms; an RFP without details changes nothing, and rfp must not be
	 * null.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	public void archiveByRfp(Rfp rfp, boolean archived) {
		// A plain this-call does not go through the EJB proxy, so findByRfpId runs in this
		// method's transaction instead of opening another.
		List<RfpDetail> rfpDetails = findByRfpId(rfp.getId());
		for (RfpDetail rfpDetail : rfpDetails) {
			rfpDetail.setArchived(archived);
			update(rfpDetail);

			// The Prm is dereferenced without a null check; create's validation enforces it for
			// details saved through create.
			Prm prm = rfpDetail.getPrm();
			prm.setArchived(archived);
			prmService.update(prm);
		}
	}

	/**
	 * Ids of unarchived Prms linked to the RFP by an unarchived detail, not in excludedPrms, whose
	 * contractual segment is in segments. Because the where clause tests rfd and cos columns, the
	 * left joins behave as inner joins and drop Prms without a detail or situation. Without
	 * distinct, a Prm with several matching situations comes back once per match.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	public List<Long> getPrmsToProject(Long rfpId, List<Long> excludedPrms, List<String> segments) {
		return em.createQuery(
				"select prm.id"
						+ " from Prm prm"
						+ " left join RfpDetail rfd on rfd.prm.id = prm.id and rfd.archived = false"
						+ " left join IxnebexContractualData ecd on ecd.prm.id = prm.id"
						+ " left join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id"
						+ " where prm.archived = false"
						+ " and rfd.rfp.id = :rfpId"
						+ " and prm.id not in (:excludedPrms)"
						+ " and cos.segment in (:segments)", Long.class
				)
				.setParameter("rfpId", rfpId)
				.setParameter("excludedPrms", excludedPrms)
				.setParameter("segments", segments)
				.getResultList();
	}

	/**
	 * The left joins keep the Prm even when it has no detail or situation, with nulls in those
	 * columns. The checks run in a fixed order: not found, not in RFP, bad segment, OK. A segment
	 * only counts on a row whose RFP matches. Example: rows (7, 3, "A") and (7, 4, "B") with rfpId
	 * 4 and segments ["A"] set rfpMatch from the second row, but its segment B is not listed, so
	 * the result is INVALID_SEGMENT even though A exists on the RFP 3 row.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	public PrmValidationResult validatePrm(String prmReference, Long rfpId, List<String> segments) {

		// On récupère toutes les lignes possibles
		List<Object[]> results = em.createQuery(
						"select prm.id, rfd.rfp.id, cos.segment" +
								" from Prm prm" +
								" left join RfpDetail rfd on rfd.prm.id = prm.id and rfd.archived = false" +
								" left join IxnebexContractualData ecd on ecd.prm.id = prm.id" +
								" left join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id" +
								" where prm.archived = false" +
								" and prm.reference = :reference",
						Object[].class
				)
				.setParameter("reference", prmReference)
				.getResultList();

		if (results.isEmpty()) {
			return new PrmValidationResult(null, PrmValidatorStatus.PRM_NOT_FOUND);
		}

		// The id from the first row is returned with every status except PRM_NOT_FOUND.
		Long prmId = (Long) results.get(0)[0];

		boolean rfpMatch = false;
		boolean segmentMatch = false;

		for (Object[] row : results) {
			Long foundRfpId = (Long) row[1];
			String segment = (String) row[2];

			if (foundRfpId != null && foundRfpId.equals(rfpId)) {
				rfpMatch = true;

				if (segment != null && segments.contains(segment)) {
					segmentMatch = true;
				}
			}
		}

		if (!rfpMatch) {
			return new PrmValidationResult(prmId, PrmValidatorStatus.PRM_NOT_IN_RFP);
		}

		if (!segmentMatch) {
			return new PrmValidationResult(prmId, PrmValidatorStatus.INVALID_SEGMENT);
		}

		return new PrmValidationResult(prmId, PrmValidatorStatus.OK);
	}

	/**
	 * Immutable status and Prm id pair; validatePrm passes a null id only with PRM_NOT_FOUND.
	 */
	public static class PrmValidationResult {

		private final Long prmId;
		private final PrmValidatorStatus status;

		public PrmValidationResult(Long prmId, PrmValidatorStatus status) {
			this.prmId = prmId;
			this.status = status;
		}

		public Long getPrmId() {
			return prmId;
		}

		public PrmValidatorStatus getStatus() {
			return status;
		}
	}

	/**
	 * errorMsg holds the message text for each status; OK carries an empty one.
	 */
	public enum PrmValidatorStatus {
		OK(""),
		PRM_NOT_FOUND("prm introuvable"),
		PRM_NOT_IN_RFP("prm existe mais n'est pas dans le RFP"),
		INVALID_SEGMENT("prm existe mais avec un segment invalide");

		public final String errorMsg;

		PrmValidatorStatus(String errorMsg) {
			this.errorMsg = errorMsg;
		}
	}

    /**
     * Uses the same named query as isPrmAndRfpLinked but demands exactly one row. Zero rows throw
     * the not-linked BusinessException, and two or more throw the duplicate one.
     */
    @TransactionAttribute(REQUIRES_NEW)
    public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws BusinessException {
    	TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
    	typedQuery.setParameter("prmReference", prmReference);
    	typedQuery.setParameter("rfpId", rfpId);

    	List<RfpDetail> resultList = typedQuery.getResultList();
    	if (resultList.isEmpty()) {
			throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s", prmReference, rfpId));
		} else if (resultList.size() > 1) {
			throw new BusinessException(String.format("Multiple PRM found with reference %s and RFP %s", prmReference, rfpId));
		} else {
			return resultList.get(0);
		}
    }

	/**
	 * With no transaction attribute it takes the EJB default, REQUIRED, and joins the caller's
	 * transaction.
	 */
	public List<Prm> getPrmsByRfpAndSegment(Long rfpId, String segment) {
		var typedQuery = em.createNamedQuery("RfpDetail.getPrmsByRfpAndSegment", Prm.class);
		typedQuery.setParameter("rfpId", rfpId);
		typedQuery.setParameter("segment", segment);
		return typedQuery.getResultList();
	}

    /**
     * rfpIds must not be null. statusColumn is spliced into the JPQL as an RfpDetail attribute
     * name. Each parameter is bound under the same condition that makes constructLoadCurveQuery
     * write its placeholder, so changing one condition without the other leaves a placeholder
     * unbound or binds an unknown one.
     */
    @TransactionAttribute(REQUIRES_NEW)
	public List<Prm> listPrmByRfpIdOrStatus(List<Long> rfpIds, RfpStatusEnum status, String statusColumn,
			List<String> segments) {

		String jpql = constructLoadCurveQuery(rfpIds, status, statusColumn, segments);
		TypedQuery<Prm> query = getEntityManager().createQuery(jpql, Prm.class);

		if (!rfpIds.isEmpty()) {
			query.setParameter("rfpId", rfpIds);
		}
		if (status != null && status.getId() != null) {
			query.setParameter("statusId", status.getId());
		}
		// A list holding only null selects a null segment, which uses no parameter.
		if (segments != null && !segments.isEmpty() && (segments.size() != 1 || segments.get(0) != null)) {
			query.setParameter("segments", segments);
		}
		return query.getResultList();
	}

	/**
	 * Example: rfpIds [5], a status with id 2, column x and segments ["A"] give the two segment
	 * joins, then "WHERE 1 = 1 AND rfd.rfp.id in (:rfpId) AND rfd.x = :statusId AND cos.segment IN
	 * :segments", the archived filters and "ORDER BY prm.createdAt DESC".
	 */
	private static String constructLoadCurveQuery(List<Long> rfpIds, RfpStatusEnum status, String statusColumn,
			List<String> segments) {
		String jpql = "SELECT prm FROM RfpDetail rfd JOIN rfd.prm prm ";
		if (segments != null && !segments.isEmpty()) {
			jpql = jpql + "left join IxnebexContractualData ecd on ecd.prm = rfd.prm ";
			jpql = jpql + "left join ContractualSituation cos on cos.ixnebexContractualData = ecd ";
		}
		// The always-true clause lets every later condition start with AND.
		jpql = jpql + "WHERE 1 = 1 ";
		if (!rfpIds.isEmpty()) {
			jpql = jpql + "AND rfd.rfp.id in (:rfpId) ";
			if (status != null) {
				if (status.getId() == null) {
					jpql = jpql + "AND rfd." + statusColumn + " IS NULL ";
				} else {
					jpql = jpql + "AND rfd." + statusColumn + " = :statusId ";
				}
			}
		} else if (status != null && status.getId() != null) {
			jpql = jpql + "AND rfd." + statusColumn + " = :statusId ";
		} else {
			jpql = jpql + "AND rfd." + statusColumn + " IS NULL ";
		}
		if (segments != null && !segments.isEmpty() && (segments.size() != 1 || segments.get(0) != null)) {
			jpql = jpql + "AND cos.segment IN :segments ";
		}
		// Null or empty segments add neither the joins nor any segment condition.
		if (segments != null && segments.size() == 1 && segments.get(0) == null) {
			jpql = jpql + "AND cos.segment IS NULL ";
		}
		jpql = jpql + " AND prm.archived != true AND rfd.archived != true ";
		jpql = jpql + " ORDER BY prm.createdAt DESC";
		return jpql;
	}

	/**
	 * PostgreSQL DISTINCT ON keeps one row per (siret, siren) pair; with no ORDER BY, which row
	 * survives is not fixed. Any failure is logged and returns null rather than an empty list.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	@SuppressWarnings("unchecked")
	public List<Prm> findDistinctPrmsBySiretAndSiren(Long rfpId, boolean archived) {
		try {
			return getEntityManager().createNativeQuery("SELECT DISTINCT ON (pr.prm_siret_number, pr.prm_siren_number) pr.* "
					+ "FROM ao_rfp_detail "
					+ "JOIN ao_prm pr ON pr.prm_id = ao_rfp_detail.rfd_prm_id "
					+ "WHERE rfd_rfp_id = :rfpId "
					+ "AND pr.prm_archived = :archived", Prm.class)
					.setParameter("rfpId", rfpId)
					.setParameter("archived", archived)
					.getResultList();
		} catch (Exception e) {
			log.info("Error getting prms:");
			return null;
		}
	}

	/**
	 * Native PostgreSQL UPDATE ... FROM reaches the detail rows through the Prm reference and
	 * changes only those where both the detail and the Prm are unarchived. columnName is spliced
	 * in as a column name. As a bulk statement it leaves entities already loaded in the
	 * persistence context unchanged. Failures are logged with the reference list and rethrown.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	public void updateLoadCurveStatusByPrmReferences(List<String> prmReferences,  int statusId, String columnName ) {
		try {
			getEntityManager().createNativeQuery("update ao_rfp_detail set "	+ columnName + " = :statusId, rfd_updated_at = :updatedAt, rfd_updated_by = :updatedBy from ao_prm where ao_rfp_detail.rfd_prm_id = ao_prm.prm_id and ao_prm.prm_reference in :prmReferences and ao_rfp_detail.rfd_archived != true and ao_prm.prm_archived != true")
					.setParameter("statusId", statusId)
					.setParameter("prmReferences", prmReferences)
					.setParameter("updatedBy", currentUser.getUserName())
					.setParameter("updatedAt", new Date())
					.executeUpdate();
		} catch (Exception e) {
			log.error("Error updating load curve status for reference: " + prmReferences,  e);
			throw e;
		}

	}

	/**
	 * Keeps a Prm only if it has at least one billed reading and none whose calendar differs or
	 * whose measureName equals estimated. Example: readings (X, M) and (X, E) with calendar X and
	 * estimated E exclude the Prm. The inner joins require a contractual situation, and distinct
	 * removes repeats caused by several situations.
	 */
	public List<Prm> getPrmsByRfpAndSegmentAndExactCalendarWithMeasureNameNotEqual(Long rfpId,
			String segment, String calendar, String estimated) throws BusinessException {
		return getEntityManager()
				.createQuery(
						"select distinct rfd.prm from RfpDetail rfd" +
						" inner join IxnebexContractualData ecd on ecd.prm.id = rfd.prm.id" +
						" inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id" +
						" where rfd.archived != true and rfd.prm.archived != true and cos.segment = :segment and rfd.rfp.id = :rfpId" +
						" and exists (select 1 from BilledMeterReading bmr " +
						"            where bmr.prm.id = rfd.prm.id)" +
						" and not exists (select 1 from BilledMeterReading bmr2 " +
						"                where bmr2.prm.id = rfd.prm.id " +
						"                and (bmr2.calendar != :calendar or bmr2.measureName = :estimated))",
						Prm.class)
				.setParameter("segment", segment)
				.setParameter("calendar", calendar)
				.setParameter("estimated", estimated)
				.setParameter("rfpId", rfpId)
				.getResultList();
	}

	/**
	 * Uses the same reading filters as the RFP variant but keys on the Prm reference and the
	 * TO_TREAT reconstitution status, with no RFP restriction. getSingleResult sits inside the
	 * catch, so no match, several matches or any other failure all return null.
	 */
	public Prm getPrmByRefAndSegmentAndExactCalendarWithMeasureNameNotEqual(String prmRef, String segment,
			String calendar, String estimated) throws BusinessException {

		try {
			return getEntityManager()
					.createQuery(
							"select distinct rfd.prm from RfpDetail rfd" +
							" inner join IxnebexContractualData ecd on ecd.prm.id = rfd.prm.id" +
							" inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id" +
							" where rfd.archived != true and rfd.prm.archived != true and cos.segment = :segment and rfd.reconstitutionStatusId = :status and rfd.prm.reference = :prmRef" +
							" and exists (select 1 from BilledMeterReading bmr " +
							"            where bmr.prm.id = rfd.prm.id)" +
							" and not exists (select 1 from BilledMeterReading bmr2 " +
							"                where bmr2.prm.id = rfd.prm.id " +
							"                and (bmr2.calendar != :calendar or bmr2.measureName = :estimated))",
							Prm.class)
					.setParameter("status", RfpStatusEnum.TO_TREAT.getId())
					.setParameter("segment", segment)
					.setParameter("calendar", calendar)
					.setParameter("estimated", estimated)
					.setParameter("prmRef", prmRef)
					.getSingleResult();
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Manages the rows that link RFPs to PRMs. Creation requires both sides and stamps the audit
 * fields. Lookups by PRM reference and RFP id either test whether a link exists or return the
 * single link. Listing builds a JPQL string whose filters depend on which RFP ids, status, status
 * column and segments are supplied. The query text and its parameter binding are chosen by the
 * same conditions in two places, so a change to one must be mirrored in the other, or the query
 * fails on an unset or unknown parameter. Each public method runs in its own new transaction.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.RfpDetail;
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RfpDetailService extends PersistenceService<RfpDetail> {
	/**
	 * This injected manager serves the two link lookups, while listing and the native query use
	 * the inherited getEntityManager().
	 */
	@PersistenceContext
	private EntityManager em;

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void create(RfpDetail entity) throws BusinessException {
		validate(entity);
		entity.setCreatedBy(currentUser.getUserName());
		entity.setCreatedAt(new Date());
		entity.setArchived(false);
		super.create(entity);
	}

	private void validate(RfpDetail entity) {
		if(entity.getRfp()==null || entity.getPrm()==null ) {
			throw new BusinessException("Rfp and Prm must not be null" );
		}

	}
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean isPrmAndRfpLinked(String prmReference, Long rfpId) {
		// This is only an existence test: one or several matching rows both return true.
		TypedQuery<RfpDetail> typedQuery =  em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
		typedQuery.setParameter("prmReference", prmReference);
		typedQuery.setParameter("rfpId", rfpId);
		return !typedQuery.getResultList().isEmpty();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws  BusinessException{
		TypedQuery<RfpDetail> typedQuery =  em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
		typedQuery.setParameter("prmReference", prmReference);
		typedQuery.setParameter("rfpId", rfpId);
		List<RfpDetail> resultList = typedQuery.getResultList();
		// Exactly one link is accepted; zero links or several links each throw a BusinessException
		// naming the reference and the RFP id.
		if (resultList.isEmpty()) {
			throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s",prmReference,rfpId));
		}
		if (resultList.size() > 1) {
			throw new BusinessException(String.format("Multiple PRM found with reference %s and RFP %s",prmReference,rfpId));
		}
		return resultList.get(0);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> listPrmByRfpIdOrStatus(List<Long> rfpIds, RfpStatusEnum status, String statusColumn, List<String> segments) {
		String jpql = constructLoadCurveQuery(rfpIds, status, statusColumn, segments);
        TypedQuery<Prm> query = getEntityManager().createQuery(jpql, Prm.class);

        // Each binding mirrors the condition under which constructLoadCurveQuery adds that
        // parameter.
        if (!rfpIds.isEmpty()) {
            query.setParameter("rfpId", rfpIds);
        }
        if (status != null && status.getId() != null) {
            query.setParameter("statusId", status.getId());
        }
        // A list holding only null is filtered with IS NULL and binds nothing, which matches the
        // test in the builder.
        if (segments != null && !segments.isEmpty() && !(segments.size() == 1 && segments.get(0) == null)) {
            query.setParameter("segments", segments);
        }
        return query.getResultList();
    }

	private static String constructLoadCurveQuery(List<Long> rfpIds, RfpStatusEnum status, String statusColumn, List<String> segments) {
		// statusColumn is concatenated into the query text, so it must name a field of RfpDetail.
		String jpql = "SELECT prm FROM RfpDetail rfd JOIN rfd.prm prm ";
		// The joins are added for any non-empty segment list, including the single-null case,
		// because both segment filters read cos.segment. Since the joins are left joins, a PRM
		// without contractual data gets a null segment.
		if (segments != null && !segments.isEmpty()) {
			jpql += "left join IxnebexContractualData ecd on ecd.prm = rfd.prm ";
			jpql += "left join ContractualSituation cos on cos.ixnebexContractualData = ecd ";
		}

		jpql += "WHERE 1 = 1 ";

		if(!rfpIds.isEmpty()) {
            jpql += "AND rfd.rfp.id in (:rfpId) ";
            // A status without an id selects rows with no status. A status with an id binds
            // :statusId. No status selects rows with no status or with the KO id, which is inlined
            // as a literal. For example, rfpIds [4] with a null status adds "rfd.rfp.id in
            // (:rfpId)" and "(col IS NULL OR col = KO id)".
            if(status != null) {
                if (status.getId() == null) {
                	jpql += "AND rfd." + statusColumn + " IS NULL ";
                } else {
                	jpql += "AND rfd." + statusColumn + " = :statusId ";
                }
            } else {
            	jpql += "AND (rfd." + statusColumn + " IS NULL OR rfd." + statusColumn + " = " + RfpStatusEnum.KO.getId() + ") ";
            }
        } else {
			// Without RFP ids the same status rules apply; only the RFP filter is left out.
			if (status == null) {
				jpql += "AND (rfd." + statusColumn + " IS NULL OR rfd." + statusColumn + " = " + RfpStatusEnum.KO.getId() + ") ";
			} else {
				if (status.getId() == null) {
					jpql += "AND rfd." + statusColumn + " IS NULL ";
				} else {
					jpql += "AND rfd." + statusColumn + " = :statusId ";
				}
			}
		}

		// A single null segment means filtering on PRMs without a segment
		if (segments != null && !segments.isEmpty() && !(segments.size() == 1 && segments.get(0) == null)) {
			jpql += "AND cos.segment IN :segments ";
		}
		if (segments != null && segments.size() == 1 && segments.get(0) == null) {
			jpql += "AND cos.segment IS NULL ";
		}
		// Archived PRMs are excluded and the newest-created PRMs come first.
		jpql += " AND prm.archived != true";
		jpql += " ORDER BY prm.createdAt DESC";
		return jpql;
	}
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<Prm> findDistinctPrmsBySiretAndSiren(Long rfpId, boolean archived) {
		try {
			// DISTINCT ON is PostgreSQL syntax and keeps one PRM per SIRET/SIREN pair. With no
			// ORDER BY, which PRM of a pair is kept is left to the database.
			return getEntityManager().createNativeQuery(
					"SELECT DISTINCT ON (pr.prm_siret_number, pr.prm_siren_number) pr.* FROM ao_rfp_detail " +
							"JOIN ao_prm pr ON pr.prm_id = ao_rfp_detail.rfd_prm_id " +
							"WHERE rfd_rfp_id = :rfpId AND pr.prm_archived = :archived", Prm.class)
					.setParameter("rfpId", rfpId)
					.setParameter("archived", archived)
					.getResultList();	
		} catch (Exception e) {
			// Any failure is logged at info level and the method returns null instead of a list,
			// so callers must handle null.
			log.info("Error getting prms:");
			return null;
		}
	}

}

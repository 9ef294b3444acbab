/*
 * Stores and queries RfpDetail rows, which link an RFP to a PRM, and lists the linked Prm entities
 * by RFP, status and segment. create checks that both sides of the link are set, stamps the
 * creator, the time and a false archived flag, then hands off to the base persistence service. The
 * lookup methods run named, built or native queries, and four of the five run in their own new
 * transaction. listPrmByRfpIdOrStatus builds its JPQL text with constructLoadCurveQuery and must
 * bind exactly the parameters that text contains.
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

    @PersistenceContext
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(RfpDetail entity) throws BusinessException {
        // Validation runs before any audit field is set, so a detail missing its Rfp or Prm is
        // rejected with a BusinessException and nothing is persisted.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    private void validate(RfpDetail entity) {
        if(entity.getRfp() == null || entity.getPrm() == null )
            throw new BusinessException("Rfp and Prm must not be null");
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmAndRfpLinked(String prmReference, Long rfpId){
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        // Any number of matching rows counts as linked, so unlike findDetailByPrmAndRpf this never
        // fails on duplicates.
        return !typedQuery.getResultList().isEmpty();
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws BusinessException {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        List<RfpDetail> resultList = typedQuery.getResultList();
        // Exactly one row is accepted: zero rows and more than one row each raise a
        // BusinessException naming the reference and the RFP id.
        if (resultList.isEmpty()) {
            throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s", prmReference, rfpId));
        }
        if (resultList.size() > 1) {
            throw new BusinessException(String.format("Multiple PRM found with reference %s and RFP %s", prmReference, rfpId));
        }
        return resultList.get(0);
    }
    public List<Prm> getPrmsByRfpAndSegment(Long rfpId, String segment) {
        TypedQuery<Prm> typedQuery = em.createNamedQuery("RfpDetail.getPrmsByRfpAndSegment", Prm.class);
        typedQuery.setParameter("rfpId", rfpId);
        typedQuery.setParameter("segment", segment);
        return typedQuery.getResultList();
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> listPrmByRfpIdOrStatus(List<Long> rfpIds,RfpStatusEnum status, String statusColumn, List<String> segments) {
        String jpql = constructLoadCurveQuery(rfpIds,status,statusColumn,segments);
        TypedQuery<Prm> query = getEntityManager().createQuery(jpql, Prm.class);
        // These bind conditions mirror the clauses constructLoadCurveQuery adds. Binding a name
        // the JPQL lacks, or leaving one unbound, makes the query fail, so both methods must
        // change together. rfpIds must not be null, since isEmpty is called on it.
        if (!rfpIds.isEmpty())
            query.setParameter("rfpId", rfpIds);
        if (status!=null && status.getId()!=null) {
            query.setParameter("statusId", status.getId());
        }
        // A list holding only null is not bound, because the built query then filters with IS NULL
        // instead of IN.
        if (segments!=null && !segments.isEmpty() && !(segments.size() == 1 && segments.get(0) == null)) {
            query.setParameter("segments", segments);
        }
        return query.getResultList();
    }
    private static String constructLoadCurveQuery(List<Long> rfpIds,RfpStatusEnum status, String statusColumn, List<String> segments){
        String jpql = "SELECT prm FROM RfpDetail rfd JOIN rfd.prm prm ";
        // The contractual joins are added for any non-empty segment list, including the
        // single-null case, because both segment filters below refer to cos.
        if (segments!=null && !segments.isEmpty()) {
            jpql += "left join IxnebexContractualData ecd on ecd.prm = rfd.prm ";
            jpql += "left join ContractualSituation cos on cos.ixnebexContractualData = ecd ";
        }
        jpql += "WHERE 1 = 1 ";

        // Without an explicit status, both unprocessed and KO details are selected
        if (!rfpIds.isEmpty()) {
            jpql += "AND rfd.rfp.id in (:rfpId) ";
            // With ids [5], a null status and no segments, the text ends as WHERE 1 = 1 AND
            // rfd.rfp.id in (:rfpId) AND (rfd.<statusColumn> IS NULL OR rfd.<statusColumn> = <KO
            // id>) AND prm.archived != true ORDER BY prm.createdAt DESC. A status whose id is null
            // keeps only the IS NULL test, and one with an id binds :statusId.
            if(status != null)
                if(status.getId() == null)
                    jpql += "AND rfd."+statusColumn+" IS NULL ";
                else
                    jpql += "AND rfd."+statusColumn+" = :statusId ";
            else
                jpql += "AND (rfd."+statusColumn+" IS NULL OR rfd."+statusColumn+" = "+RfpStatusEnum.KO.getId()+") ";
        } else {
            // With no RFP ids the same three status cases apply, but there is no RFP restriction,
            // so the query spans every RfpDetail.
            if(status == null)
                jpql += "AND (rfd."+statusColumn+" IS NULL OR rfd."+statusColumn+" = "+RfpStatusEnum.KO.getId()+") ";
            else
                if(status.getId() == null)
                    jpql += "AND rfd."+statusColumn+" IS NULL ";
                else
                    jpql += "AND rfd."+statusColumn+" = :statusId ";
        }

        // A single null segment selects PRMs without segment
        if (segments!=null && !segments.isEmpty() && !(segments.size() == 1 && segments.get(0) == null))
            jpql += "AND cos.segment IN :segments ";
        if (segments!=null && segments.size() == 1 && segments.get(0) == null)
            jpql += "AND cos.segment IS NULL ";

        // Archived PRMs are excluded and results come newest first, whatever filters were added
        // above.
        jpql += " AND prm.archived != true";
        jpql += " ORDER BY prm.createdAt DESC";
        return jpql;
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> findDistinctPrmsBySiretAndSiren(Long rfpId, boolean archived) {
        try {
            // DISTINCT ON is PostgreSQL syntax that keeps one row per SIRET and SIREN pair. With
            // no ORDER BY, which row of each pair is returned is not fixed.
            return getEntityManager()
                    .createNativeQuery("SELECT DISTINCT ON (pr.prm_siret_number, pr.prm_siren_number) pr.* FROM ao_rfp_detail " +
                            "JOIN ao_prm pr ON pr.prm_id = ao_rfp_detail.rfd_prm_id " +
                            "WHERE rfd_rfp_id = :rfpId AND pr.prm_archived = :archived", Prm.class)
                    .setParameter("rfpId", rfpId).setParameter("archived", archived)
                    .getResultList();
        } catch (Exception e) {
            // Any failure is only logged, and the method then returns null, so callers get null
            // rather than a list or an exception.
            log.info("Error getting prms:");
        }
        return null;
    }}

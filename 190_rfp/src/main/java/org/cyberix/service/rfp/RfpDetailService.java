/*
 * Manages RFP detail rows, each linking one RFP to one PRM, and the queries that select PRMs
 * through those links. Creation validates both links and stamps the audit fields, and archiving
 * cascades the flag to each linked PRM through PrmService. The query methods check whether a PRM
 * reference is linked to an RFP, classify a reference as found, in the RFP or in a valid segment,
 * and build a load-curve PRM list from JPQL assembled from optional filters. A native update sets
 * a chosen load-curve status column on the detail rows of PRMs chosen by reference. Some methods
 * query through the injected em and others through getEntityManager().
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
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
     * Container-injected persistence context, used by the named-query and validation methods.
     */
    @PersistenceContext
    private EntityManager em; 

    
    @Inject
    private PrmService prmService;

    /**
     * Both the RFP and the PRM must be set before any audit field is written; a new detail always
     * starts unarchived.
     */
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
        if (entity.getRfp() == null || entity.getPrm() == null) {
            throw new BusinessException("Rfp and Prm must not be null");
        }
    }

    /**
     * Returns true when at least one detail row matches, so duplicate links still count as linked.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmAndRfpLinked(String prmReference, Long rfpId) {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        return !typedQuery.getResultList().isEmpty();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<RfpDetail> findByRfpId(Long rfpId) {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfpDetail.findByRfpId", RfpDetail.class);
        typedQuery.setParameter("rfpId", rfpId);
        return typedQuery.getResultList();
    }

    /**
     * Each PRM is saved through prmService.update, which repeats the SIREN, validation and company
     * checks. An invalid PRM therefore throws and stops the loop partway through. That update is
     * REQUIRES_NEW, so PRMs already handled keep their new flag.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void archiveByRfp(Rfp rfp,  boolean archived) {
        List<RfpDetail> rfpDetails = findByRfpId(rfp.getId());
        for (RfpDetail rfpDetail : rfpDetails) {
            rfpDetail.setArchived(archived);
            update(rfpDetail);
            
            Prm prm = rfpDetail.getPrm();
            
            prm.setArchived(archived);
            prmService.update(prm);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Long> getPrmsToProject(final Long rfpId, final List<Long> excludedPrms, final List<String> segments) {
        // The WHERE conditions on rfd.rfp.id and cos.segment reject the null rows the left joins
        // produce, so a PRM is returned only if it has an unarchived detail in the RFP and a
        // segment in the list. There is no DISTINCT, so a PRM with several matching contractual
        // situations appears once for each.
        return em.createQuery("select prm.id from Prm prm " +
                              "left join RfpDetail rfd on rfd.prm.id = prm.id and rfd.archived = false " +
                              "left join IxnebexContractualData ecd on ecd.prm.id = prm.id " +
                              "left join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id " +
                              "where prm.archived = false " +
                              "and rfd.rfp.id = :rfpId " +
                              "and prm.id not in (:excludedPrms) " +
                              "and cos.segment in (:segments)",
                              Long.class).setParameter("rfpId", rfpId).setParameter("excludedPrms", excludedPrms).setParameter("segments", segments).getResultList();

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public PrmValidationResult validatePrm(final String prmReference, final Long rfpId, final List<String> segments) {
        // There is one row for each combination of the PRM's unarchived details and its
        // contractual situations. An archived PRM yields no rows and is reported as PRM_NOT_FOUND.
        final List<Object[]> results = em.createQuery("select prm.id, rfd.rfp.id, cos.segment from Prm prm "
                                                              + "left join RfpDetail rfd on rfd.prm.id = prm.id and rfd.archived = false "
                                                              + "left join IxnebexContractualData ecd on ecd.prm.id = prm.id "
                                                              + "left join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id "
                                                              + "where prm.archived = false "
                                                              + "and prm.reference = :reference",
                                                        Object[].class).setParameter("reference", prmReference)
                                            .getResultList();

        if (results.isEmpty()) {
            return new PrmValidationResult(null, PrmValidatorStatus.PRM_NOT_FOUND);
        }

        // The id is taken from the first row; every row for a single matching PRM carries the same
        // id.
        final Long prmId = (Long) results.get(0)[0];
        boolean rfpMatch = false;
        boolean segmentMatch = false;

        for (Object[] row : results) {
            Long foundRfpId = (Long) row[1];
            String segment = (String) row[2];

            // The segment is checked only on rows from the requested RFP. Example: rows (5, 12,
            // "C2") with rfpId 12 and segments ["C4"] set rfpMatch but not segmentMatch, which
            // gives INVALID_SEGMENT.
            if (foundRfpId != null && foundRfpId.equals(rfpId)) {
                rfpMatch = true;
                if (segment != null && segments.contains(segment)) {
                    segmentMatch = true;
                }
            }
        }

        // PRM_NOT_IN_RFP takes precedence over INVALID_SEGMENT when neither matches.
        if (!rfpMatch) {
            return new PrmValidationResult(prmId, PrmValidatorStatus.PRM_NOT_IN_RFP);
        }
        if (!segmentMatch) {
            return new PrmValidationResult(prmId, PrmValidatorStatus.INVALID_SEGMENT);
        }

        return new PrmValidationResult(prmId, PrmValidatorStatus.OK);
    }

    /**
     * Immutable result of validatePrm. prmId is null only together with PRM_NOT_FOUND.
     */
    public static class PrmValidationResult {
        
        private final Long               prmId;
        private final PrmValidatorStatus status;

        public PrmValidationResult(final Long prmId, final PrmValidatorStatus status) {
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
     * Each outcome of validatePrm carries a user-facing message in errorMsg.
     */
    public enum PrmValidatorStatus {
        OK(""), PRM_NOT_FOUND("prm introuvable"), PRM_NOT_IN_RFP("prm existe mais n'est pas dans le RFP"), INVALID_SEGMENT("prm existe mais avec un segment invalide");
        
        public final String errorMsg;
        
        PrmValidatorStatus(String message) {
            this.errorMsg = message;
        }
    }

    /**
     * Uses the same named query as isPrmAndRfpLinked, but requires exactly one match.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws BusinessException {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        List<RfpDetail> resultList = typedQuery.getResultList();
        if (resultList.isEmpty()) {
            throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s", prmReference, rfpId));
        }
        // A PRM linked to the same RFP more than once is an error here rather than an arbitrary
        // pick.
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

    /**
     * Parameters are bound under exactly the conditions that constructLoadCurveQuery uses to add
     * them, so the two must change together or the query will fail on a missing or unknown
     * parameter. rfpIds must not be null.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> listPrmByRfpIdOrStatus(List<Long> rfpIds, RfpStatusEnum status, String statusColumn, List<String> segments) {
        String jpql = constructLoadCurveQuery(rfpIds, status, statusColumn, segments);

        final TypedQuery<Prm> query = getEntityManager().createQuery(jpql, Prm.class);

        if (!rfpIds.isEmpty()) {
            query.setParameter("rfpId", rfpIds);
        }
        if (status != null && status.getId() != null) {
            query.setParameter("statusId", status.getId());
        }
        // A list holding a single null asks for "no segment", which becomes IS NULL in the query,
        // so there is nothing to bind.
        if (segments != null && !segments.isEmpty() && (segments.size() != 1 || segments.get(0) != null)) {
            query.setParameter("segments", (segments));
        }
        return query.getResultList();
    }

    /**
     * statusColumn is pasted in as a field name of RfpDetail. Example: rfpIds [3], a status with
     * id 2, column x and segments ["C4"] give "... WHERE 1 = 1 AND rfd.rfp.id in (:rfpId) AND
     * rfd.x = :statusId AND cos.segment IN :segments AND prm.archived != true AND rfd.archived !=
     * true ORDER BY prm.createdAt DESC".
     */
    private static String constructLoadCurveQuery(List<Long> rfpIds, RfpStatusEnum status, String statusColumn, List<String> segments) {
        String jpql = "SELECT prm FROM RfpDetail rfd JOIN rfd.prm prm ";
        // The contractual joins are added only when segments are given, because cos is referenced
        // only by the segment conditions.
        if (segments != null && !segments.isEmpty()) {
            jpql += "left join IxnebexContractualData ecd on ecd.prm = rfd.prm ";
            jpql += "left join ContractualSituation cos on cos.ixnebexContractualData = ecd ";
        }
        // The always-true condition lets every later filter start with AND, whichever of them are
        // present.
        jpql += "WHERE 1 = 1 ";

        if (!rfpIds.isEmpty()) {
            jpql += "AND rfd.rfp.id in (:rfpId) ";
            // When RFP ids are given, a null status applies no status filter, and a status with a
            // null id selects rows whose column is NULL.
            if (status != null) {
                if (status.getId() == null) {
                    jpql += "AND rfd." + statusColumn + " IS NULL ";
                } else {
                    jpql += "AND rfd." + statusColumn + " = :statusId ";
                }
            }
        }else if (status != null && status.getId() != null) {
                jpql += "AND rfd." + statusColumn + " = :statusId ";
        } else {
            jpql += "AND rfd." + statusColumn + " IS NULL ";
        }
        if (segments != null && !segments.isEmpty() && (segments.size() != 1 || segments.get(0) != null)) {
            jpql += "AND cos.segment IN :segments ";
        }
        // Because of the left joins, IS NULL also matches PRMs that have no contractual situation
        // at all.
        if (segments != null && segments.size() == 1 && segments.get(0) == null) {
            jpql += "AND cos.segment IS NULL ";
        }

        jpql += " AND prm.archived != true AND rfd.archived != true ";
        jpql += " ORDER BY prm.createdAt DESC";

        return jpql;
    }

    /**
     * PostgreSQL DISTINCT ON keeps one PRM for each (SIRET, SIREN) pair. With no ORDER BY, which
     * PRM of a pair is kept is not fixed.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> findDistinctPrmsBySiretAndSiren(Long rfpId, boolean archived) {
        try {
            return getEntityManager()
                    .createNativeQuery("SELECT DISTINCT ON (pr.prm_siret_number, pr.prm_siren_number) pr.* " +
                                               "FROM ao_rfp_detail " +
                                               "JOIN ao_prm pr ON pr.prm_id = ao_rfp_detail.rfd_prm_id " +
                                               "WHERE rfd_rfp_id = :rfpId " +
                                               "AND pr.prm_archived = :archived", Prm.class)
                    .setParameter("rfpId", rfpId)
                    .setParameter("archived", archived)
                    .getResultList();
        } catch (Exception e) {
            // The exception itself is not logged, and the caller receives null instead of a list.
            log.info("Error getting prms:");
            return null;
        }
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLoadCurveStatusByPrmReferences(List<String> prmReferences, int statusId, String columnName) {
        try {
            // the column name is concatenated into the SQL, so only plain identifiers are accepted
            if (!columnName.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + columnName);
            }
            // Detail rows are chosen by the PRM reference rather than by id, and only those where
            // neither the detail nor its PRM is archived are changed.
            getEntityManager().createNativeQuery(
                            "update ao_rfp_detail set " +
                                    columnName + " = :statusId, " +
                                    "rfd_updated_at = :updatedAt, " +
                                    "rfd_updated_by = :updatedBy " +
                                    "from ao_prm " +
                                    "where ao_rfp_detail.rfd_prm_id = ao_prm.prm_id " +
                                    "and ao_prm.prm_reference in :prmReferences " +
                                    "and ao_rfp_detail.rfd_archived != true " +
                                    "and ao_prm.prm_archived != true")
                    .setParameter("statusId", statusId)
                    .setParameter("prmReferences", prmReferences)
                    .setParameter("updatedBy", currentUser.getUserName())
                    .setParameter("updatedAt", new Date())
                    .executeUpdate();
        } catch (Exception e) {
            log.error("Error updating load curve status for reference: " + prmReferences, e);
            // The original exception is rethrown unwrapped, whether it is the
            // IllegalArgumentException from the column check or a persistence error.
            throw e;
        }
    }

}

/*
 * Stores and queries RfpDetail rows, each of which links a Prm to an Rfp. Creation checks both
 * links and stamps the creator, the time and an unarchived flag before the base service runs.
 * Lookups by PRM reference and RFP id share one named query. PRM listing builds JPQL at run time,
 * and the parameters it binds must match the branches the builder chose.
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

    /**
     * REQUIRES_NEW runs the insert in its own transaction and suspends any caller transaction, so
     * a later rollback by the caller does not undo it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(RfpDetail entity) throws BusinessException {
        // Validation runs first, so a detail missing its Rfp or Prm is rejected before any audit
        // field is set.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    private void validate(RfpDetail entity) {
        if (entity.getRfp() != null && entity.getPrm() != null) {
            return;
        }
        throw new BusinessException("Rfp and Prm must not be null");

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmAndRfpLinked(String prmReference, Long rfpId) {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        // At least one row counts as linked, so duplicate links still return true.
        return !typedQuery.getResultList().isEmpty();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws BusinessException {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);

        // Exactly one row is required: no rows and several rows each raise a BusinessException
        // that names the reference and the id.
        List<RfpDetail> resultList = typedQuery.getResultList();
        if (resultList.isEmpty()) {
            throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s", prmReference, rfpId));
        }
        if (resultList.size() > 1) {
            throw new BusinessException(String.format("Multiple PRM found with reference %s and RFP %s", prmReference, rfpId));
        }
        return resultList.get(0);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Prm> listPrmByRfpIdOrStatus(List<Long> rfpIds, RfpStatusEnum status, String statusColumn) {
        String jpql = constructLoadCurveQuery(rfpIds, status, statusColumn);
        TypedQuery<Prm> query = getEntityManager().createQuery(jpql, Prm.class);
        // A parameter is bound only when the builder wrote its placeholder, since JPA rejects a
        // parameter the query does not declare; these checks must mirror constructLoadCurveQuery.
        if (!rfpIds.isEmpty()) {
            query.setParameter("rfpId", rfpIds);
        }
        if (status != null && status.getId() != null) {
            query.setParameter("statusId", status.getId());
        }
        return query.getResultList();
    }

    /**
     * statusColumn is pasted in as a path under rfd. A null status matches an unset status or KO,
     * and a status with a null id matches only an unset one. For example, rfpIds [5], a null
     * status and column x give WHERE 1 = 1 AND rfd.rfp.id in (:rfpId) AND (rfd.x IS NULL OR rfd.x
     * = the KO id) AND prm.archived != true ORDER BY prm.createdAt DESC.
     */
    private static String constructLoadCurveQuery(List<Long> rfpIds, RfpStatusEnum status, String statusColumn) {
        // WHERE 1 = 1 lets every later condition start with AND, whichever branch is taken.
        String jpql = "SELECT prm FROM RfpDetail rfd JOIN rfd.prm prm WHERE 1 = 1 ";
        if (!rfpIds.isEmpty()) {
            jpql += "AND rfd.rfp.id in (:rfpId) ";
            if (status != null) {
                if (status.getId() == null) {
                    jpql += "AND rfd." + statusColumn + " IS NULL ";
                } else {
                    jpql += "AND rfd." + statusColumn + " = :statusId ";
                }
            } else {
                jpql += "AND (rfd." + statusColumn + " IS NULL OR rfd." + statusColumn + " = " + RfpStatusEnum.KO.getId() + ") ";
            }
        } else {
            if (status == null) {
                jpql += "AND (rfd." + statusColumn + " IS NULL OR rfd." + statusColumn + " = " + RfpStatusEnum.KO.getId() + ") ";
            } else {
                if (status.getId() == null) {
                    jpql += "AND rfd." + statusColumn + " IS NULL";
                } else {
                    jpql += "AND rfd." + statusColumn + " = :statusId";
                }
            }
        }
        // The leading space is needed because the branches for an empty rfpIds list end without a
        // trailing space.
        jpql += " AND prm.archived != true";
        jpql += " ORDER BY prm.createdAt DESC";
        return jpql;
    }

}

/*
 * Manages RfpDetail rows, which tie an Rfp to a Prm. Creation requires both sides and stamps audit
 * fields. Two lookups test for or fetch the row for a PRM reference and an RFP id, using the
 * injected em field. A dynamically built JPQL query, run through getEntityManager(), lists PRM
 * references filtered by RFP or by a status column.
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
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        entity.setArchived(false);
        super.create(entity);
    }

    /**
     * Both associations are required, and a detail missing either is rejected before any audit
     * stamping.
     */
    private void validate(RfpDetail entity) {
        if(entity.getRfp() == null || entity.getPrm() == null) {
            throw new BusinessException("Rfp and Prm must not be null");
        }
    }


    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean isPrmAndRfpLinked(String prmReference, Long rfpId) {
        // Any matching row counts as linked, even if there are several.
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        return !typedQuery.getResultList().isEmpty();
    }
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RfpDetail findDetailByPrmAndRpf(String prmReference, Long rfpId) throws BusinessException {
        TypedQuery<RfpDetail> typedQuery = em.createNamedQuery("RfdDetail.findByPrmReferenceAndRfpId", RfpDetail.class);
        typedQuery.setParameter("prmReference", prmReference);
        typedQuery.setParameter("rfpId", rfpId);
        // Exactly one row is expected. No row means the PRM is not linked, and more than one is
        // reported as an error rather than one being picked.
        List<RfpDetail> resultList = typedQuery.getResultList();
        if(resultList.isEmpty()) {
            throw new BusinessException(String.format("PRM with reference %s is not linked to RFP %s", prmReference, rfpId));
        }
        if(resultList.size() > 1) {
            throw new BusinessException(String.format("Multiple PRM found with reference %s and RFP %s", prmReference, rfpId));
        }
        return resultList.get(0);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<String> listPrmByRfpIdOrC2C4Status(Long rfpId, RfpStatusEnum status, String statusColumn) {

        String jpql = constructLoadCurveQuery(rfpId, status, statusColumn);
        TypedQuery<String> query = getEntityManager().createQuery(jpql, String.class);

        // Parameter binding mirrors the branches of constructLoadCurveQuery. Setting a parameter
        // that has no placeholder in the JPQL makes JPA throw IllegalArgumentException, so these
        // conditions must change together with that method.
        if (rfpId != null) {
            query.setParameter("rfpId", rfpId);
        }
        if (rfpId == null && status != null && status.getId() != null) {
            query.setParameter("statusId", status.getId());
        }

        return query.getResultList();
    }
    private static String constructLoadCurveQuery(Long rfpId, RfpStatusEnum status, String statusColumn) {
        // An RFP id takes precedence, and with one, status and statusColumn are ignored. Otherwise
        // statusColumn is inserted as a RfpDetail field name. For example, no status and column c
        // give "AND (rfd.c IS NULL OR rfd.c = <KO id>)", a status with a null id gives IS NULL,
        // and any other status binds :statusId. Without DISTINCT, a PRM can repeat across several
        // details.
        String jpql = "SELECT prm.reference FROM RfpDetail rfd JOIN rfd.prm prm WHERE 1 = 1 ";
        if (rfpId != null) {
            jpql += "AND rfd.rfp.id = :rfpId ";
        } else if (status == null) {
            jpql +=
                    "AND (rfd." + statusColumn + " IS NULL OR rfd." + statusColumn + " = " + RfpStatusEnum.KO.getId() + ") ";
        } else if (status.getId() == null) {
            jpql += "AND rfd." + statusColumn + " IS NULL";
        } else {
            jpql += "AND rfd." + statusColumn + " = :statusId";
        }

        // Newest PRMs come first.
        jpql += " ORDER BY prm.createdAt DESC";
        return jpql;
    }

}

/*
 * Stores JSON R64 payloads and records how their processing ended. The single create and update
 * validate the PRM and payload, stamp audit fields and run in a new transaction. A list overload
 * persists a batch directly through the injected entity manager. listJsonToProcess reads rows
 * through a named query with an optional cap, and updateStatus writes a status and treatment code
 * onto a set of ids in one bulk statement.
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
import org.cyberix.model.rfp.JsonR64;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class JsonR64Service extends PersistenceService<JsonR64> {

    @PersistenceContext
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(JsonR64 entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public JsonR64 update(JsonR64 entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Skips validate and audit stamping for every entry. The flush inside the try makes constraint
     * errors surface here, wrapped in a BusinessException with the same message, instead of at
     * commit.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(List<JsonR64> entityList) throws BusinessException {
        try {
            entityList.forEach(em::persist);
            em.flush();
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
    }

    /**
     * Bulk JPQL update; it skips the persistence context, so entities already loaded in this
     * context keep their old values.
     */
    public void updateStatus(List<Long> ids, String status, String treatmentCode, String user) throws BusinessException {
        // The two statements differ only in the payload assignment. All ids share one status,
        // treatment code, user and timestamp. With no transaction attribute, the bulk update runs
        // under the container default REQUIRED.
        String successQuery =
                "update JsonR64 j " +
                        "set j.status = :status, " +
                        "    j.treatmentCode = :treatmentCode, " +
                        "    j.payload = '{}', " +
                        "    j.updatedBy = :by, " +
                        "    j.updatedAt = :at " +
                        "where j.id in :ids";
        String failureQuery =
                "update JsonR64 j " +
                        "set j.status = :status, " +
                        "    j.treatmentCode = :treatmentCode, " +
                        "    j.updatedBy = :by, " +
                        "    j.updatedAt = :at " +
                        "where j.id in :ids";
        // treated entries also get their payload cleared
        getEntityManager()
                .createQuery("TREATED".equals(status) ? successQuery : failureQuery)
                .setParameter("status", status)
                .setParameter("treatmentCode", treatmentCode)
                .setParameter("by", user)
                .setParameter("at", new Date())
                .setParameter("ids", ids)
                .executeUpdate();
    }

    /**
     * A limit of zero or below means no cap. For example, 50 returns at most 50 rows, and 0
     * returns all the rows the named query yields.
     */
    public List<JsonR64> listJsonToProcess(int limit) {
        TypedQuery<JsonR64> query = em.createNamedQuery("JsonR64.listJsonToProcess", JsonR64.class);
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        return query.getResultList();
    }

    /**
     * Stops at the first failure, with PRM checked before payload. An empty payload string is
     * rejected as well as a null one.
     */
    private void validate(JsonR64 entity) {
        if (entity.getPrm() == null) {
            throw new BusinessException("PRM is required");
        }
        if (entity.getPayload() == null || entity.getPayload().isEmpty()) {
            throw new BusinessException("JSON payload is required");
        }
    }

}

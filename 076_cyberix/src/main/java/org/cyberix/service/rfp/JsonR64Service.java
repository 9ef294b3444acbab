/*
 * Persists JsonR64 payload records tied to a Prm and updates their processing status, and every
 * public method runs in its own new transaction. The single create and update validate the entity
 * and stamp audit fields. The list create persists through the injected em and flushes,
 * updateStatus is a bulk JPQL update, and listJsonToProcess runs a named query.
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

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(List<JsonR64> entityList) throws BusinessException {
        try {
            // Flushing inside the try makes insert errors surface here as BusinessException rather
            // than at commit. Entries in the list skip validate and get no audit stamps.
            entityList.forEach(em::persist);
            em.flush();
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateStatus(List<Long> prmIds, String status, String treatmentCode, String user) throws BusinessException {
     // A bulk update writes straight to the database and bypasses JsonR64 instances already
     // managed in the persistence context. The values in prmIds are matched against the JsonR64
     // id.
     getEntityManager().createQuery("update JsonR64 j set j.status = :status, j.treatmentCode = :treatmentCode, j.updatedBy = :by, j.updatedAt = :at where j.id in :ids")
            .setParameter("status", status)
            .setParameter("treatmentCode", treatmentCode)
            .setParameter("by", user)
            .setParameter("at", new Date())
            .setParameter("ids", prmIds)
            .executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<JsonR64> listJsonToProcess() {
        TypedQuery<JsonR64> query = em.createNamedQuery("JsonR64.listJsonToProcess", JsonR64.class);
        return query.getResultList();
    }

    /**
     * Prm is checked before payload, and an empty payload fails the same as a null one.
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

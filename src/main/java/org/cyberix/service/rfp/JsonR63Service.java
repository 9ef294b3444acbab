/*
 * Stores JSON payload records and writes rows to the maco_d_log table. The single-entity create
 * and update paths reject an entity without a payload and stamp user and time. The REQUIRES_NEW
 * variants run in their own transaction, while createPayload and updateData have no attribute and
 * so join the caller's transaction under the EJB default. The list form of create persists through
 * the injected em without validation or stamping, and saveLogRow inserts a log line through the
 * entity manager of CustomTableService.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.rfp.JsonR63;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class JsonR63Service extends PersistenceService<JsonR63> {

    @PersistenceContext
    private EntityManager em;

    /**
     * Resolved once per bean instance through EjbUtils by simple class name instead of by
     * injection.
     */
    private final transient CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(JsonR63 entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(JsonR63 entity, String userName) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    public void createPayload(JsonR63 entity) throws BusinessException {
        // Runs in the caller's transaction, unlike the REQUIRES_NEW create.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public JsonR63 update(JsonR63 entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public JsonR63 update(JsonR63 entity, String userName) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    public JsonR63 updateData(JsonR63 entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }


    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(List<JsonR63> entityList) throws BusinessException {
        try {
            // Entities are persisted as given, without validate or user and date stamping; flush
            // forces the inserts inside the try, so a constraint error surfaces here as a
            // BusinessException.
            entityList.forEach(em::persist);
            em.flush();
        } catch (Exception e) {

            throw new BusinessException(e.getMessage(), e);
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveLogRow(String flow, String fileName, String errorCode, String status) {
        try {
            // creation_date comes from the database's now(), not from the JVM clock, and the user
            // comes from currentUser.
            Query query = customTableService.getEntityManager().createNativeQuery("insert into maco_d_log (flux, creation_date, user_code,  file_name, status, error_code) values (:flow, now(), :user, :fileName , :status, :error) ");
            query.setParameter("user", currentUser.getUserName());
            query.setParameter("fileName", fileName);
            query.setParameter("error", errorCode);
            query.setParameter("flow", flow);
            query.setParameter("status", status);
            query.executeUpdate();
        } catch (Exception e) {
            throw new BusinessException("Failed to save log row " + e.getMessage());
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveLogRow(String flow, String fileName, String errorCode, String status, String user) {
        try {
            // Same insert as the other saveLogRow, except that the caller supplies the user.
            Query query = customTableService.getEntityManager().createNativeQuery("insert into maco_d_log (flux, creation_date, user_code,  file_name, status, error_code) values (:flow, now(), :user, :fileName , :status, :error) ");
            query.setParameter("user", user);
            query.setParameter("fileName", fileName);
            query.setParameter("error", errorCode);
            query.setParameter("flow", flow);
            query.setParameter("status", status);
            query.executeUpdate();
        } catch (Exception e) {
            throw new BusinessException("Failed to save log row " + e.getMessage());
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<JsonR63> listJsonToProcess() {
        // Reads through the injected em in a new transaction.
        TypedQuery<JsonR63> query = em.createNamedQuery("JsonR63.listJsonToProcess", JsonR63.class);
        return query.getResultList();
    }

    private void validate(JsonR63 entity) {
        // Both a null and an empty payload are rejected.
        if (entity.getPayload() == null || entity.getPayload().isEmpty()) {
            throw new BusinessException("JSON payload is required");
        }
    }
}

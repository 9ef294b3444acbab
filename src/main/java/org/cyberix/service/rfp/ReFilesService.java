/*
 * Saves ReFiles rows with audit stamps, each write in its own transaction, and lists rows by API
 * code and status.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReFiles;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReFilesService extends PersistenceService<ReFiles> {

    /**
     * REQUIRES_NEW commits the new row even if the caller's transaction later rolls back.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReFiles entity) throws BusinessException {
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReFiles update(ReFiles entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }

    /**
     * Runs outside any transaction and never returns null. getResultList gives an empty list when
     * nothing matches. Any failure is logged with its message and replaced by an immutable empty
     * list, so the result cannot be added to on that path.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<ReFiles> findByCodeApiAndStatus(String codeApi, String status) {
        List<ReFiles> reFilesList = null;
        try {
            // Rechercher les ReFiles dans la base de données en fonction du code API et du statut
            reFilesList = getEntityManager().createQuery("SELECT r FROM ReFiles r WHERE r.codeApi = :codeApi AND r.status = :status", ReFiles.class).setParameter("codeApi", codeApi).setParameter("status", status).getResultList();
        } catch (Exception e) {
            // En cas d'erreur, on retourne une liste vide
            log.error("Error finding ReFiles by codeApi {} and status {}: {}", codeApi, status, e.getMessage());
            reFilesList = Collections.emptyList();
        }
        return reFilesList;
    }

}

/*
 * Stateless EJB for ReNbrReFaPP rows identified by profil, plagePuissance and date. Create and
 * update stamp the user and LocalDateTime.now() into the audit fields in a new transaction, then
 * call the inherited persistence methods. The finder runs outside any transaction and returns null
 * when nothing is found. updateNbrPlages archives, in bulk, the rows of one profile and date whose
 * plagePuissance is not in a given list.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReNbrReFaPP;
import org.cyberix.service.base.PersistenceService;

/**
 * Service class for managing ReNbrReFaPP entities.
 */
@Stateless
public class ReNbrReFaPPService extends PersistenceService<ReNbrReFaPP> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReNbrReFaPP entity) throws BusinessException {
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());

        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReNbrReFaPP update(ReNbrReFaPP entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());

        return super.update(entity);
    }

    /**
     * NOT_SUPPORTED suspends any caller transaction, so this read runs without one.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ReNbrReFaPP findByProfileAndPlagePuissanceAndDate(String profile, String puissance, LocalDateTime nbrDate) {
        try {
            return getEntityManager()
                    .createQuery("SELECT r FROM ReNbrReFaPP r WHERE r.profil = :profile AND r.plagePuissance = :puissance AND r.date = :nbrDate ",
                            ReNbrReFaPP.class)
                    .setParameter("profile", profile)
                    .setParameter("puissance", puissance)
                    .setParameter("nbrDate", nbrDate)
                    .getSingleResult();
        } catch (NoResultException e) {
            // A missing row is an expected case and maps to null, so callers must check for null.
            return null;
        } catch (Exception e) {
            // Any other exception, including several rows matching one profile, range and date, is
            // logged and also returns null. The caller cannot tell it apart from a missing row.
            log.error("Error finding ReNbrReFaPP by profile and puissance");
            return null;
        }
    }

    /**
     * The bulk update skips entity callbacks, so it sets updatedAt and updatedBy itself. For
     * example, with plages [A, B], rows of that profile and date in range C are archived and A and
     * B are left alone.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateNbrPlages(String profil, LocalDateTime dtJ, List<String> plage) {
        getEntityManager().createQuery(
                        "update ReNbrReFaPP r set r.archived = true,  " +
                                "r.updatedAt = :updatedAt, r.updatedBy = :updatedBy " +
                                "where r.profil = :profile and r.date = :date and r.plagePuissance not in :plages")
                .setParameter("profile", profil)
                .setParameter("date", dtJ)
                .setParameter("plages", plage)
                .setParameter("updatedAt", LocalDateTime.now())
                .setParameter("updatedBy", currentUser.getUserName())
                .executeUpdate();

    }
}

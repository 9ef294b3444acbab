package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReNbrReFaPP;
import org.cyberix.service.base.PersistenceService;

/**
 * Create and update each run in their own transaction.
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
     * Runs outside any transaction; null covers both no match and several matches, since every
     * exception is caught.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ReNbrReFaPP findByProfileAndPlagePuissanceAndDate(String profile, String puissance, LocalDateTime nbrDate) {
        ReNbrReFaPP reNbrReFaPP = null;
        try {
            // Rechercher le ReNbrReFaPP dans la base de données en fonction du profil, de la plage de puissance et de la date.
            reNbrReFaPP = getEntityManager()
                    .createQuery("SELECT r FROM ReNbrReFaPP r WHERE r.profil = :profile AND r.plagePuissance = :puissance AND r.date = :nbrDate ", ReNbrReFaPP.class)
                    .setParameter("profile", profile)
                    .setParameter("puissance", puissance)
                    .setParameter("nbrDate", nbrDate)
                    .getSingleResult();
        } catch (Exception e) {
            // Aucun résultat unique trouvé pour le profil, la plage de puissance et la date donnés : on retourne null
            log.error("Error finding ReNbrReFaPP by profile and puissance");
        }
        return reNbrReFaPP;
    }


}

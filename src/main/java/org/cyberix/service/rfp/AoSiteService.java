/*
 * Saves AoSite rows with audit stamps, each write in its own transaction, and looks up one site by
 * SIRET.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.AoSite;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class AoSiteService extends PersistenceService<AoSite> {

    /**
     * REQUIRES_NEW commits the row independently of the caller's transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(AoSite entity) throws BusinessException {
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public AoSite update(AoSite entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }

    /**
     * Runs outside any transaction. Every failure yields null, whether no row matches or several
     * rows share the SIRET, and is logged at info level. A null result therefore means either not
     * found or ambiguous.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public AoSite findAoSiteBySiret(String siret) {
        AoSite aoSite = null;
        try {
            // Rechercher l'AoSite dans la base de données en fonction du SIRET
            aoSite = getEntityManager()
                    .createQuery("SELECT a FROM AoSite a WHERE a.siret = :siret", AoSite.class)
                    .setParameter("siret", siret)
                    .getSingleResult();
        } catch (Exception e) {
            // Aucun résultat trouvé pour le SIRET donné : on retourne null
            log.info("No AoSite found with siret: {}", siret);
        }
        return aoSite;
    }



}

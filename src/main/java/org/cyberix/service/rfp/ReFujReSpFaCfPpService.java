/*
 * Persists ReFujReSpFaCfPp records through the generic PersistenceService, stamping audit fields
 * with the current user's name and local time before delegating create and update, each in its own
 * new transaction. A lookup fetches the single row matching profile, calFour, ps and date outside
 * any transaction, and turns a missing row or any query failure into null.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReFujReSpFaCfPp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReFujReSpFaCfPpService extends PersistenceService<ReFujReSpFaCfPp> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReFujReSpFaCfPp entity) throws BusinessException {
        // The audit values are set before super.create, so they are saved with the rest of the
        // entity.
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReFujReSpFaCfPp update(ReFujReSpFaCfPp entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }


    /**
     * NOT_SUPPORTED suspends any caller transaction, so this read runs without one.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ReFujReSpFaCfPp findByProfileAndPlagePuissanceAndDate(String profile, String ps, LocalDateTime nbrDate,String calFour) {
        try {
            // The date must equal the stored value exactly, time part included. If more than one
            // row matches, getSingleResult throws, and the generic catch below returns null.
            return getEntityManager().createQuery("SELECT r FROM ReFujReSpFaCfPp r WHERE r.profil = :profile and r.calFour = :calFour AND r.ps = :ps AND r.date = :nbrDate ", ReFujReSpFaCfPp.class)
                    .setParameter("profile", profile)
                    .setParameter("ps", ps)
                    .setParameter("nbrDate", nbrDate)
                    .setParameter("calFour", calFour)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error finding ReFujReSpFaCfPp by profile and puissance");
            return null;
        }
    }

}

/*
 * Saves ReTcalGrd records, stamping audit fields from the current user and the clock, and looks
 * one up by its exact date. Each of the three methods runs in a new transaction of its own, which
 * commits or rolls back separately from the caller's.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReTcalGrd;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReTcalGrdService extends PersistenceService<ReTcalGrd> {


    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void create(ReTcalGrd entity) throws BusinessException {
        // Creator and creation time are set before delegating, so the stored row carries them.
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public ReTcalGrd update(ReTcalGrd entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }


    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public ReTcalGrd findByDate(LocalDateTime date) {
        try {
            // getSingleResult throws NoResultException when no row matches, which becomes null
            // here; any other error, such as several rows sharing the date, is logged and also
            // yields null.
            return getEntityManager().createQuery("SELECT re_tcal FROM ReTcalGrd  re_tcal WHERE re_tcal.date = :date", ReTcalGrd.class)
                    .setParameter("date", date)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error finding ReTcalGrd with date");
        }
        return null;
    }
}

/*
 * Saves ReLogIxnebex entries with the current user's name and the time of the write, each create
 * and update in a transaction of its own.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReLogIxnebex;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReLogIxnebexService extends PersistenceService<ReLogIxnebex> {

    /**
     * The new transaction lets the entry commit even when the caller's work rolls back.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReLogIxnebex entity) throws BusinessException {
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReLogIxnebex update(ReLogIxnebex entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }



}

// Stand-in for the billing platform's WalletOperationService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.WalletOperation;

@Stateless
public class WalletOperationService extends org.cyberix.service.base.PersistenceService<WalletOperation> {

    /**
     * Marks the wallet operations TO_RERATE (all of them, or only the OPEN and TREATED ones when not includeInvoiced is
     * set); with detachRatedTransaction they also leave their rated transaction. Returns how many were marked.
     */
    public int markToRerate(java.util.List<Long> walletOperationIds, boolean includeInvoiced, boolean detachRatedTransaction) {
        if (walletOperationIds == null || walletOperationIds.isEmpty()) {
            return 0;
        }
        String query = "UPDATE WalletOperation o SET o.status = :toRerate" + (detachRatedTransaction ? ", o.ratedTransaction = null" : "") + " WHERE o.id IN :ids"
                + (includeInvoiced ? "" : " AND o.status IN :statuses");
        javax.persistence.Query update = getEntityManager().createQuery(query)
            .setParameter("toRerate", org.cyberix.model.billing.WalletOperationStatusEnum.TO_RERATE).setParameter("ids", walletOperationIds);
        if (!includeInvoiced) {
            update.setParameter("statuses", java.util.Arrays.asList(org.cyberix.model.billing.WalletOperationStatusEnum.OPEN, org.cyberix.model.billing.WalletOperationStatusEnum.TREATED));
        }
        return update.executeUpdate();
    }

    /** Cancels the given wallet operations that are still open; returns how many were cancelled. */
    public int cancelWalletOperations(java.util.List<Long> walletOperationIds) {
        if (walletOperationIds == null || walletOperationIds.isEmpty()) {
            return 0;
        }
        return getEntityManager().createQuery("UPDATE WalletOperation o SET o.status = :canceled WHERE o.id IN :ids AND o.status = :open")
            .setParameter("canceled", org.cyberix.model.billing.WalletOperationStatusEnum.CANCELED)
            .setParameter("open", org.cyberix.model.billing.WalletOperationStatusEnum.OPEN)
            .setParameter("ids", walletOperationIds).executeUpdate();
    }

    /** Deletes the open wallet operations rated to zero (no amount with or without tax). */
    public int removeZeroWalletOperation() {
        return getEntityManager()
                .createQuery("DELETE FROM WalletOperation o WHERE o.status = :status AND o.amountWithoutTax = 0 AND o.amountWithTax = 0")
                .setParameter("status", org.cyberix.model.billing.WalletOperationStatusEnum.OPEN)
                .executeUpdate();
    }
}

// Stand-in for the billing platform's RatedTransactionService: only the members this project uses.
package org.cyberix.service.billing.impl;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RatedTransactionService extends PersistenceService<RatedTransaction> {

    /** Links the given wallet operations to the rated transaction made from them and marks them treated. */
    public void updateAggregatedWalletOperations(List<Long> woIds, RatedTransaction ratedTransaction) {
        if (woIds == null || woIds.isEmpty()) {
            return;
        }
        // The rated transaction may not be written yet: write it before the operations point to it.
        getEntityManager().flush();
        getEntityManager()
                .createQuery("UPDATE WalletOperation o SET o.ratedTransaction = :rt, o.status = :status WHERE o.id IN :ids")
                .setParameter("rt", ratedTransaction)
                .setParameter("status", WalletOperationStatusEnum.TREATED)
                .setParameter("ids", woIds)
                .executeUpdate();
    }
}

// Stand-in for the billing platform's DDRequestBuilderFactory: gives the direct-debit builder of a DDRequestBuilder.
package org.cyberix.service.payments.impl;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.PaymentMethodEnum;

@Stateless
public class DDRequestBuilderFactory {

    @Inject
    private AccountOperationService accountOperationService;

    /**
     * The builder selects the open or partly matched account operations paid by direct debit, of
     * the lot operation's category, due between its from and to due dates.
     */
    public DDRequestBuilderInterface getInstance(DDRequestBuilder ddRequestBuilder) throws BusinessException {
        if (ddRequestBuilder == null) {
            throw new BusinessException("No DDRequestBuilder");
        }
        return new DDRequestBuilderInterface() {
            @Override
            public List<AccountOperation> findListAoToPay(DDRequestLotOp ddRequestLotOp) throws BusinessException {
                return accountOperationService.getEntityManager()
                    .createQuery("SELECT ao FROM AccountOperation ao WHERE ao.paymentMethod = :paymentMethod AND ao.transactionCategory = :category"
                            + " AND ao.matchingStatus IN :statuses AND ao.dueDate >= :fromDueDate AND ao.dueDate < :toDueDate ORDER BY ao.id",
                        AccountOperation.class)
                    .setParameter("paymentMethod", PaymentMethodEnum.DIRECTDEBIT)
                    .setParameter("category", ddRequestLotOp.getPaymentOrRefundEnum().getOperationCategoryToProcess())
                    .setParameter("statuses", Arrays.asList(MatchingStatusEnum.O, MatchingStatusEnum.P))
                    .setParameter("fromDueDate", ddRequestLotOp.getFromDueDate())
                    .setParameter("toDueDate", ddRequestLotOp.getToDueDate())
                    .getResultList();
            }
        };
    }
}

/*
 * Builds and persists one direct-debit request item for a lot from a non-empty list of account
 * operations, taking the due date from the lot's send date and the six payment info fields from
 * the first operation. Both overloads link every operation back to the item inside a required
 * transaction. The first merges and relinks the operations before creating the item and can
 * rewrite each operation's payment info 2. The second creates the item first, then merges and
 * links, and returns it.
 */
package org.cyberix.admin.sepa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.payments.impl.AccountOperationService;

@Stateless
public class CustomDDRequestItemService extends PersistenceService<DDRequestItem> {
    @Inject
    AccountOperationService accountOperationService;
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createDDRequestItem(BigDecimal amountToPay, DDRequestLOT ddRequestLOT, String caFullName, String errorMsg, List<AccountOperation> listAO, String reference, String newPaymentInfo2)
            throws BusinessException {
        // listAO must hold at least one operation, because get(0) on an empty list throws
        // IndexOutOfBoundsException before anything is persisted.
        DDRequestItem ddDequestItem = new DDRequestItem();
        ddDequestItem.setErrorMsg(errorMsg);
        ddDequestItem.setAmount(amountToPay);
        ddDequestItem.setDdRequestLOT(ddRequestLOT);
        ddDequestItem.setBillingAccountName(caFullName);
        ddDequestItem.setDueDate(ddRequestLOT.getSendDate());
        ddDequestItem.setPaymentInfo(listAO.get(0).getPaymentInfo());
        ddDequestItem.setPaymentInfo1(listAO.get(0).getPaymentInfo1());
        ddDequestItem.setPaymentInfo2(listAO.get(0).getPaymentInfo2());
        ddDequestItem.setPaymentInfo3(listAO.get(0).getPaymentInfo3());
        ddDequestItem.setPaymentInfo4(listAO.get(0).getPaymentInfo4());
        ddDequestItem.setPaymentInfo5(listAO.get(0).getPaymentInfo5());
        
        // Merge each operation and attach it to the new item, overriding its payment info 2
        List<AccountOperation> mergedList = new ArrayList<>();
        for(AccountOperation ao : listAO) {
        	// merge returns a managed instance, so the changes below and the item's list use that
        	// instance rather than the caller's object.
        	AccountOperation mergedAO = accountOperationService.getEntityManager().merge(ao);
        	
        	// A blank value such as "  " does not keep the old payment info 2; it sets it to an
        	// empty string. newPaymentInfo2 must be non-null.
        	mergedAO.setPaymentInfo2(!newPaymentInfo2.isBlank()?newPaymentInfo2:"");
            mergedAO.setDdRequestItem(ddDequestItem);
            mergedList.add(mergedAO);
        }

        ddDequestItem.setAccountOperations(mergedList);
        // A non-blank reference argument wins. Otherwise only a one-operation list supplies the
        // operation's own reference, so with two or more operations the item's reference stays
        // unset.
        if (!reference.isBlank()){
            ddDequestItem.setReference(reference);
        }
        else {
            if (listAO.size() == 1 && !StringUtils.isBlank(listAO.get(0).getReference())) {
                ddDequestItem.setReference(listAO.get(0).getReference());
            }
        }

        create(ddDequestItem);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DDRequestItem createDDRequestItem(BigDecimal amountToPay, DDRequestLOT ddRequestLOT, String caFullName, String errorMsg, List<AccountOperation> listAO, String reference)
            throws BusinessException {
        DDRequestItem ddRequestItem = new DDRequestItem();
        // The reference is set here unconditionally, so a blank argument stays on the item when
        // the single-operation fallback below does not apply.
        ddRequestItem.setReference(reference);
        ddRequestItem.setErrorMsg(errorMsg);
        ddRequestItem.setAmount(amountToPay);
        ddRequestItem.setDdRequestLOT(ddRequestLOT);
        ddRequestItem.setBillingAccountName(caFullName);
        ddRequestItem.setDueDate(ddRequestLOT.getSendDate());
        ddRequestItem.setPaymentInfo(listAO.get(0).getPaymentInfo());
        ddRequestItem.setPaymentInfo1(listAO.get(0).getPaymentInfo1());
        ddRequestItem.setPaymentInfo2(listAO.get(0).getPaymentInfo2());
        ddRequestItem.setPaymentInfo3(listAO.get(0).getPaymentInfo3());
        ddRequestItem.setPaymentInfo4(listAO.get(0).getPaymentInfo4());
        ddRequestItem.setPaymentInfo5(listAO.get(0).getPaymentInfo5());
        if (!reference.isBlank()){
            ddRequestItem.setReference(reference);
        }
        else {
            if (listAO.size() == 1 && !StringUtils.isBlank(listAO.get(0).getReference())) {
                ddRequestItem.setReference(listAO.get(0).getReference());
            }
        }
        // The item keeps the caller's instances, while the links below are set on the merged
        // copies.
        ddRequestItem.setAccountOperations(listAO);

        create(ddRequestItem);

        // The item is created before the operations are linked, so each merged operation points to
        // an already persisted item.
        for (AccountOperation ao : listAO) {
            accountOperationService.getEntityManager().merge(ao).setDdRequestItem(ddRequestItem);
        }
        log.debug("ddrequestItem: {} amount {} ", ddRequestItem.getId(), amountToPay);

        return ddRequestItem;
    }
}

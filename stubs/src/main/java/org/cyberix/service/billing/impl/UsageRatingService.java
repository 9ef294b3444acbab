// Stand-in for the billing platform's UsageRatingService (rating of EDRs into wallet operations): only the members this project uses.
package org.cyberix.service.billing.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;

/**
 * The stand-in holds no price plans: rating an EDR gives one OPEN wallet operation of its subscription, named after
 * the EDR's first parameter (its charge), carrying its date, quantity and parameters, without amounts; an EDR without
 * subscription or charge is rejected.
 */
@Stateless
public class UsageRatingService {

    @Inject
    private EdrService edrService;

    @Inject
    private WalletOperationService walletOperationService;

    /** Rates a stored OPEN EDR: its wallet operations are stored and the EDR becomes RATED, or REJECTED with the reason. */
    public void ratePostpaidUsage(Long edrId) throws BusinessException {
        EDR edr = edrService.findById(edrId);
        if (edr == null) {
            throw new BusinessException("EDR " + edrId + " not found");
        }
        try {
            for (WalletOperation walletOperation : rateVirtualEDR(edr)) {
                walletOperationService.create(walletOperation);
            }
            edr.setStatus(EDRStatusEnum.RATED);
            edr.setRejectReason(null);
        } catch (BusinessException e) {
            // The rating's transaction rolls back: the rejection is kept in a transaction of its own.
            org.cyberix.start.Jpa.inNewTransaction(() -> {
                EDR rejected = org.cyberix.start.Jpa.entityManager().find(EDR.class, edrId);
                rejected.setStatus(EDRStatusEnum.REJECTED);
                rejected.setRejectReason(e.getMessage());
                return null;
            });
            throw e;
        }
        edrService.update(edr);
    }

    /** Rates an EDR without storing anything: returns the wallet operations it gives. */
    public List<WalletOperation> rateVirtualEDR(EDR edr) throws BusinessException {
        if (edr.getSubscription() == null) {
            throw new BusinessException("EDR has no subscription");
        }
        if (edr.getParameter1() == null) {
            throw new BusinessException("EDR has no charge (parameter1) to rate");
        }
        WalletOperation walletOperation = new WalletOperation();
        walletOperation.setCode(edr.getParameter1());
        walletOperation.setDescription("EDR " + edr.getAccessCode() + " of " + (edr.getEventDate() != null ? edr.getEventDate() : new Date()));
        walletOperation.setSubscription(edr.getSubscription());
        walletOperation.setOperationDate(edr.getEventDate() != null ? edr.getEventDate() : new Date());
        walletOperation.setQuantity(edr.getQuantity());
        walletOperation.setInputQuantity(edr.getQuantity());
        walletOperation.setParameter1(edr.getParameter1());
        walletOperation.setParameter2(edr.getParameter2());
        walletOperation.setParameter3(edr.getParameter3());
        walletOperation.setStatus(org.cyberix.model.billing.WalletOperationStatusEnum.OPEN);
        if (edr.getId() != null) {
            walletOperation.setEdr(edr);
        }
        List<WalletOperation> walletOperations = new ArrayList<>();
        walletOperations.add(walletOperation);
        return walletOperations;
    }
}

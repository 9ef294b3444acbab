package org.obroto.admin.async;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.billing.impl.SimulatedEdrService;
import org.cyberix.billing.impl.SimulatedWalletOperationService;
import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UsageRatingService;
import org.cyberix.simulated.SimulatedWalletOperationCollector;
import org.cyberix.simulated.SimulatedWalletOperationMapper;

/**
 * Rates one simulated EDR. It is rated virtually, as an EDR of its subscription that is never stored;
 * the wallet operations this gives are stored as simulated wallet operations of that simulated EDR,
 * which then becomes RATED (or REJECTED with its reason).
 */
@Stateless
public class UnitUsageRatingSimJobBean {

	@Inject
	private SimulatedEdrService simulatedEdrService;

	@Inject
	private SimulatedWalletOperationService simulatedWalletOperationService;

	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private UsageRatingService usageRatingService;

	/**
	 * Stores the simulated wallet operations of the simulated EDR and marks it RATED, all in one new
	 * transaction. Returns the number of simulated wallet operations created.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public int rate(Long simulatedEdrId) throws BusinessException {
		// A missing id throws. The caller's reject then finds nothing, so the EDR is counted as
		// rejected but nothing is stored.
		SimulatedEdr simulatedEdr = simulatedEdrService.findById(simulatedEdrId);
		if (simulatedEdr == null) {
			throw new BusinessException("Simulated EDR " + simulatedEdrId + " not found");
		}
		List<WalletOperation> walletOperations = new ArrayList<>();
		// Wallet operations built while rating (price plan scripts included) are collected on this
		// thread, besides those the rating returns.
		SimulatedWalletOperationCollector.start();
		try {
			walletOperations.addAll(usageRatingService.rateVirtualEDR(toEdr(simulatedEdr)));
			for (WalletOperation collected : SimulatedWalletOperationCollector.getOperations()) {
				// Uses WalletOperation.equals, so an operation that is both returned and collected
				// is stored once. Returned A, B plus collected B, C give A, B, C.
				if (!walletOperations.contains(collected)) {
					walletOperations.add(collected);
				}
			}
		} finally {
			SimulatedWalletOperationCollector.clear();
		}
		for (WalletOperation walletOperation : walletOperations) {
			// One simulated operation for each wallet operation, each linked to simulatedEdr.
			SimulatedWalletOperation simulatedWalletOperation = SimulatedWalletOperationMapper.from(walletOperation, simulatedEdr);
			simulatedWalletOperationService.create(simulatedWalletOperation);
		}
		simulatedEdr.setStatus(EDRStatusEnum.RATED);
		// Clears any reason left by an earlier rejection when an EDR is rated again.
		simulatedEdr.setRejectReason(null);
		simulatedEdrService.update(simulatedEdr);
		// Includes the collected operations, so it can exceed the number rateVirtualEDR returned.
		return walletOperations.size();
	}

	/** Marks the simulated EDR REJECTED with the reason, in a new transaction. */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void reject(Long simulatedEdrId, String rejectReason) throws BusinessException {
		SimulatedEdr simulatedEdr = simulatedEdrService.findById(simulatedEdrId);
		if (simulatedEdr != null) {
			simulatedEdr.setStatus(EDRStatusEnum.REJECTED);
			simulatedEdr.setRejectReason(rejectReason);
			simulatedEdrService.update(simulatedEdr);
		}
	}

	/** The EDR the platform rates for this simulated EDR; it is never persisted. */
	private EDR toEdr(SimulatedEdr simulatedEdr) {
		EDR edr = new EDR();
		edr.setEventDate(simulatedEdr.getEventDate());
		edr.setQuantity(simulatedEdr.getQuantity());
		edr.setAccessCode(simulatedEdr.getAccessCode());
		edr.setParameter1(simulatedEdr.getParameter1());
		edr.setParameter2(simulatedEdr.getParameter2());
		edr.setParameter3(simulatedEdr.getParameter3());
		edr.setParameter4(simulatedEdr.getParameter4());
		edr.setParameter5(simulatedEdr.getParameter5());
		edr.setOriginBatch(simulatedEdr.getOriginBatch());
		edr.setOriginRecord(simulatedEdr.getOriginRecord());
		edr.setSubscription(subscriptionService.findById(simulatedEdr.getSubscriptionId()));
		// The virtual EDR is OPEN and its creation time is the rating time, not the simulated
		// EDR's own creation.
		edr.setStatus(EDRStatusEnum.OPEN);
		edr.setCreated(new Date());
		return edr;
	}
}

/*
 * Creates one terminal under the self-declaration offer. It looks up the billing account and
 * subscription by the codes carried on the DTO and passes them with the month to
 * TerminalService.create.
 */
package org.cyberix.admin.job.selfdeclaration.async;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.enumeration.Offer;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class UnitSelfDeclarationJobBean {

	@Inject
	private TerminalService terminalService;

	@Inject
	private BillingAccountService billingAccountService;

	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * REQUIRES_NEW gives each terminal its own transaction. Any exception propagates to
	 * AsyncSelfDeclarationJobBean, which counts it as an error. Unlike UnitTerminalJobBean, this
	 * method never checks for an existing terminal first.
	 */
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(TerminalDTO terminalDTO, String month) {
		BillingAccount billingAccount = billingAccountService.findByCode(terminalDTO.getBillingAccountCode());
		Subscription subscription = subscriptionService.findByCode(terminalDTO.getSubscriptionCode());
		terminalService.create(billingAccount, subscription, terminalDTO, month, Offer.SELF_DECLARATION.getValue());
	}
}

/*
 * Creates or updates one terminal from the report, but only when its licence is SWAND_PAYOS. A
 * terminal is looked up by serial number. If none exists, it is created under the SLM_SERVER offer
 * with its billing account and subscription; otherwise the existing terminal is updated for the
 * month.
 */
package org.cyberix.admin.job.terminalReport.async;

import static java.util.Objects.isNull;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.enumeration.Offer;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.Terminal;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class UnitTerminalJobBean {

    private static final String SWAND_PAYOS = "SWAND_PAYOS";
    @Inject
    private TerminalService terminalService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private SubscriptionService subscriptionService;

    /**
     * REQUIRES_NEW isolates each terminal. A DTO without a licence DTO throws a
     * NullPointerException, which AsyncTerminalJobBean counts as an error.
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(TerminalDTO terminalDTO, String month, JobExecutionResultImpl result) throws IngenicoBusinessException {
        if (SWAND_PAYOS.equals(terminalDTO.getLicenceDTO().getLicense())) {
            Terminal terminal = terminalService.findTerminalBySerialNumber(terminalDTO.getSerialNumber());
            if (isNull(terminal)) {
                BillingAccount billingAccount = billingAccountService.findByCode(terminalDTO.getBillingAccountCode());
                Subscription subscription = subscriptionService.findByCode(terminalDTO.getSubscriptionCode());
                terminalService.create(billingAccount, subscription, terminalDTO, month, Offer.SLM_SERVER.getValue());

            } else {
                terminalService.updateTerminal(terminal, terminalDTO, month);
            }
            // Only reached when create or update returned normally; if either throws, the caller
            // counts an error instead.
            result.addNbItemsCorrectlyProcessed(1L);
        } else {
            // Any other licence is a warning, not an error. For example, serial S1 with another
            // licence is reported as "The terminal S1 licence is not of type SWAND_PAYOS".
            result.addNbItemsProcessedWithWarning(1L);
            result.addReport("The terminal " + terminalDTO.getSerialNumber() + " licence is not of type " + SWAND_PAYOS);
        }
    }
}

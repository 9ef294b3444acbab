/*
 * Checks a batch of terminals against a billing account and a subscription, and either reports
 * whether each could be recommissioned (simulation) or recommissions it. recommissionTerminals
 * validates the request and looks up both the account and the subscription, throwing before any
 * terminal is touched if one is missing. Each distinct serial number then goes to
 * recommissionTerminal, which builds a response whose message list collects failures. The service
 * is called only when that list stays empty. History for the whole batch is written after the
 * loop, only on real runs.
 */
package org.cyberix.api;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.dto.terminal.action.MessageResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.Terminal;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.recommissioning.RecommissioningService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.type.terminal.action.impl.Recommissioning;

@Stateless
public class RecommissioningAPI extends BaseApi {

    @Inject
    private RecommissioningService recommissioningService;

    @Inject
    private TerminalService terminalService;

    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private HistoryApi historyApi;

    /**
     * Shared prefix for every per-terminal message built in recommissionTerminal.
     */
    private static final String THE_TERMINAL = "The terminal ";

    /**
     * Return a list of TerminalActionResponseDTO after recommissioning the terminals
     *
     * @param terminalRecommissioningRequestDTO TerminalActionRequestDTO to recommission
     * @return a list of TerminalActionResponseDTO
     */
    public List<TerminalActionResponseDTO> recommissionTerminals(TerminalActionRequestDTO terminalRecommissioningRequestDTO) throws IngenicoBusinessException {
        // Holds one response per distinct serial number, in the order each serial first appears in
        // the request.
        List<TerminalActionResponseDTO> terminalRecommissioningResponseDTOList = new ArrayList<>();
        String billingAccountCode = terminalRecommissioningRequestDTO.getBillingAccountCode();
        // Unlike decommissioning, a subscription code is required, and each terminal is later
        // matched against it.
        String subscriptionCode = terminalRecommissioningRequestDTO.getBillingSubscriptionCode();

        if (billingAccountCode == null) {
            throw new IngenicoBusinessException("The account code is empty.");
        }

        // This null check must precede the lowercasing of the flag below, which would otherwise
        // throw a NullPointerException.
        if (terminalRecommissioningRequestDTO.getIsSimulation() == null)
            throw new IngenicoBusinessException("The simulation variable is empty.");

        if (subscriptionCode == null) {
            throw new IngenicoBusinessException("The subscription code is empty.");
        }

        // A null or empty serial list is rejected before any lookup is made.
        if (terminalRecommissioningRequestDTO.getTerminalSerialNumberList() == null || terminalRecommissioningRequestDTO.getTerminalSerialNumberList().size() == 0) {
            throw new IngenicoBusinessException("The terminal list is empty.");
        }

        // Both the account and the subscription are resolved before the loop, so an unknown code
        // aborts the whole request with no terminal changed.
        BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);
        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", billingAccountCode);
        }

        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        if (subscription == null) {
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }

        // Case-insensitive match on "true": "True" means simulation, while "yes" or "1" means a
        // real recommissioning run.
        boolean isSimulation = terminalRecommissioningRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");

        // distinct() ensures a serial number listed twice is processed once; for example, [A, A,
        // B] gives two responses.
        for (String serialNumber : terminalRecommissioningRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
            terminalRecommissioningResponseDTOList.add(recommissionTerminal(serialNumber, billingAccountCode, subscriptionCode, isSimulation));
        }
        
        // The batch is recorded including failed terminals, only after every terminal has been
        // handled and only when not simulating.
        if (!isSimulation){
            historyApi.create(terminalRecommissioningResponseDTOList, billingAccountCode, new Recommissioning());
        }
        return terminalRecommissioningResponseDTOList;
    }


    /**
     * check the terminal, if ok recommission it
     * @param serialNumber serial number of the terminal
     * @param billingAccountCode billing account code
     * @param subscriptionCode subscription code the terminal must belong to
     * @param isSimulation is a simu ?
     * @return the response of this recommissioning
     */
    private TerminalActionResponseDTO recommissionTerminal(String serialNumber, String billingAccountCode, String subscriptionCode, boolean isSimulation) {
        // Status starts as FAIL and is switched to SUCCESS only when every check leaves the
        // message list empty.
        TerminalActionResponseDTO terminalRecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalRecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalRecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);

        // An unknown serial returns immediately, because every later check reads the terminal's
        // fields.
        if (terminal == null) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " doesn't exist", ActionStatusEnum.FAIL));
            return terminalRecommissioningResponseDTO;
        }

        // A subscription mismatch returns at once, so the later checks do not run and the response
        // carries no subscription code.
        if (!terminal.getSubscription().getCode().equals(subscriptionCode)) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " is linked to the subscription " + subscriptionCode, ActionStatusEnum.FAIL));
            return terminalRecommissioningResponseDTO;
        } else {
            terminalRecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
        }

        // A billing account mismatch does not return; the remaining checks still run and add their
        // own messages.
        if (!terminal.getBillingAccount().getCode().equals(billingAccountCode)) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " is not linked to billingAccount " + billingAccountCode, ActionStatusEnum.FAIL));
        }

        // The subscription must hold a service instance with code PR_SELF_DECLARATION.
        if(terminal.getSubscription().getServiceInstances().stream().noneMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))){
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The subscription " + terminal.getSubscription().getCode() + " is not a self declaration subscription", ActionStatusEnum.FAIL));
        }

        // Only a terminal currently marked decommissioned can pass; otherwise the billing-period
        // check below is also skipped.
        if (!terminal.isDecommissioned()) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " is already recommissioned", ActionStatusEnum.FAIL));
        } else {
            // The decommissioning date is converted to LocalDateTime and compared with the last
            // period end that DateUtils derives from that same date; a date falling before that
            // end fails the terminal.
            Date date = terminal.getDecommissioningDate();
            LocalDateTime decommissioningLocalDate = DateUtils.toLocalDateTime(date);
            LocalDateTime lastPeriodEnd = DateUtils.getDateOfLastPeriodEnd(decommissioningLocalDate);
            if (decommissioningLocalDate.isBefore(lastPeriodEnd)){
                terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " has been decommissioned a month already billed " + billingAccountCode, ActionStatusEnum.FAIL));
            }
        }
        // An empty message list is the only sign that all checks passed; any FAIL message keeps
        // the status at FAIL.
        if (isSimulation && terminalRecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " can be recommissioned", ActionStatusEnum.SUCCESS));
            terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        // This is the only step that changes data. The two isSimulation blocks exclude each other,
        // so a passing terminal gets exactly one success message.
        if (!isSimulation && terminalRecommissioningResponseDTO.getMessageList().isEmpty()) {
            recommissioningService.recommissionTerminal(terminal);
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " has been recommissioned", ActionStatusEnum.SUCCESS));
            terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        return terminalRecommissioningResponseDTO;
    }

}

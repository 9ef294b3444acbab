/*
 * Recommissions terminals for one billing account and subscription, or only checks whether they
 * could be recommissioned. recommissionTerminals validates the request, confirms both codes exist,
 * then calls recommissionTerminal once per distinct serial number. Each of those calls builds its
 * own response and never throws for a bad terminal, so one failure does not stop the batch. Only
 * in a real run does recommissioningService change a terminal and historyApi record the whole
 * response list, failed entries included.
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
     * Throws IngenicoBusinessException for a missing request field or an unknown code before any
     * terminal is touched. Otherwise it returns one response per distinct serial number, in
     * first-seen order.
     */
    public List<TerminalActionResponseDTO> recommissionTerminals(TerminalActionRequestDTO terminalRecommissioningRequestDTO) throws IngenicoBusinessException {
        List<TerminalActionResponseDTO> terminalRecommissioningResponseDTOList = new ArrayList<>();
        String billingAccountCode = terminalRecommissioningRequestDTO.getBillingAccountCode();
        String subscriptionCode = terminalRecommissioningRequestDTO.getBillingSubscriptionCode();
        if (billingAccountCode == null) {
            throw new IngenicoBusinessException("The account code is empty.");
        }
        if (terminalRecommissioningRequestDTO.getIsSimulation() == null) {
            throw new IngenicoBusinessException("The simulation variable is empty.");
        }
        if (subscriptionCode == null) {
            throw new IngenicoBusinessException("The subscription code is empty.");
        }
        if (terminalRecommissioningRequestDTO.getTerminalSerialNumberList() == null || terminalRecommissioningRequestDTO.getTerminalSerialNumberList().size() == 0) {
            throw new IngenicoBusinessException("The terminal list is empty.");
        }


        // These two lookups only prove that the codes exist. The per-terminal checks compare
        // against the code strings, not against these entities.
        BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);
        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", billingAccountCode);
        }
        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        if (subscription == null) {
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }
        // Only the text "true" in any case selects a simulation: "TRUE" simulates, while "yes" or
        // "1" performs a real recommissioning.
        boolean isSimulation = terminalRecommissioningRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        // We remove duplicates from the list
        for (String serialNumber : terminalRecommissioningRequestDTO.getTerminalSerialNumberList().stream()
                .distinct().collect(Collectors.toList())) {

            // distinct keeps the first occurrence of each serial number, so [A, B, A] yields two
            // responses, for A and then for B.
            terminalRecommissioningResponseDTOList.add(recommissionTerminal(serialNumber, billingAccountCode, subscriptionCode, isSimulation));

        }
        // History is written once for the whole batch, and only when terminals may have changed.
        // The recorded list also includes the failed responses.
        if(!isSimulation){
        historyApi.create(terminalRecommissioningResponseDTOList, billingAccountCode, new Recommissioning());
        }
        return terminalRecommissioningResponseDTOList;
    }


    /**
     * The response starts as FAIL with an empty message list, and each failed check adds a FAIL
     * message. An unknown terminal or a subscription mismatch returns at once. The billing
     * account, self-declaration and decommissioning checks all run, so several reasons can be
     * reported together. Success is set only when no message was added.
     */
    private TerminalActionResponseDTO recommissionTerminal(String serialNumber, String billingAccountCode, String subscriptionCode, boolean isSimulation) {
        TerminalActionResponseDTO terminalRecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalRecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalRecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);
        if (terminal == null) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " doesn't exist", ActionStatusEnum.FAIL));
            return terminalRecommissioningResponseDTO;
        }
        // Matching is by exact, case-sensitive code.
        if (!terminal.getSubscription().getCode().equals(subscriptionCode)) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is not linked to the subscription " + subscriptionCode, ActionStatusEnum.FAIL));
            return terminalRecommissioningResponseDTO;
        }
        // The subscription code is filled in only once the terminal is known to belong to the
        // requested subscription.
        terminalRecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
        if (!terminal.getBillingAccount().getCode().equals(billingAccountCode)) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is not linked to billingAccount " + billingAccountCode, ActionStatusEnum.FAIL));
        }
        // The subscription must hold a service instance whose code is exactly PR_SELF_DECLARATION.
        if (terminal.getSubscription().getServiceInstances().stream().noneMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The subscription " + terminal.getSubscription().getCode() + " is not a self declaration subscription", ActionStatusEnum.FAIL));
        }
        // A terminal that is not decommissioned is reported as already recommissioned and cannot
        // pass.
        if (!terminal.isDecommissioned()) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already recommissioned", ActionStatusEnum.FAIL));
        } else {
            // If the terminal has been decommissioned during a month already billed, we cannot do it.
            Date date = terminal.getDecommissioningDate();
            LocalDateTime decommissioningLocalDate = DateUtils.toLocalDateTime(date);
            LocalDateTime lastPeriodEnd = DateUtils.getDateOfLastPeriodEnd(decommissioningLocalDate);
            // This check fails when the decommissioning date is strictly before the period end
            // that DateUtils derives from that same date. A date equal to that period end passes.
            if (decommissioningLocalDate.isBefore(lastPeriodEnd)) {
                terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been decommissioned a month already billed " + billingAccountCode, ActionStatusEnum.FAIL));
            }
        }

        // A simulation that passed every check changes nothing and only reports that
        // recommissioning would succeed.
        if (isSimulation && terminalRecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be recommissioned", ActionStatusEnum.SUCCESS));
            terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        // This is the only place where the terminal is actually changed, and it happens only when
        // no check added a message.
        if (!isSimulation && terminalRecommissioningResponseDTO.getMessageList().isEmpty()) {
            recommissioningService.recommissionTerminal(terminal);
            terminalRecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been recommissioned", ActionStatusEnum.SUCCESS));
            terminalRecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        return terminalRecommissioningResponseDTO;

    }


}

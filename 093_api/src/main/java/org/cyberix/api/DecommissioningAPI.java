/*
 * Validates a decommissioning request for a billing account and processes it terminal by terminal,
 * either as a dry-run simulation or as a real decommissioning. decommissionTerminals checks the
 * request fields and the account, removes duplicate serial numbers, and calls decommissionTerminal
 * once per serial, collecting one response per serial in input order. decommissionTerminal looks
 * up the terminal and records every failed check as a FAIL message. Only when no check failed does
 * it report success or ask DecommissioningService to decommission the terminal. After a real run,
 * the full response list is passed to HistoryApi.
 */
package org.cyberix.api;

import java.util.ArrayList;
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
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.decommissioning.DecommissioningService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.type.terminal.action.impl.Decommissioning;

@Stateless
public class DecommissioningAPI extends BaseApi {

    @Inject
    private DecommissioningService decommissioningService;

    @Inject
    private TerminalService terminalService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private HistoryApi historyApi;

    /**
     * Decommissioning of list of terminals
     *
     * @param terminalDecommissioningRequestDTO request
     */
    public List<TerminalActionResponseDTO> decommissionTerminals(TerminalActionRequestDTO terminalDecommissioningRequestDTO) throws IngenicoBusinessException {
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String billingAccountCode = terminalDecommissioningRequestDTO.getBillingAccountCode();
        // Checks run in order and stop at the first failure: account code, simulation flag, serial
        // list (null or empty), then whether the billing account exists. No terminal is looked up
        // until all of them pass.
        if (billingAccountCode == null) {
            throw new IngenicoBusinessException("The account code is empty.");
        }
        if (terminalDecommissioningRequestDTO.getIsSimulation() == null) {
            throw new IngenicoBusinessException("The simulation variable is empty.");
        }
        if (terminalDecommissioningRequestDTO.getTerminalSerialNumberList() == null || terminalDecommissioningRequestDTO.getTerminalSerialNumberList().size() == 0) {
            throw new IngenicoBusinessException("The terminal list is empty.");
        }
        BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);
        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", billingAccountCode);
        }

        // Only the text "true", in any letter case, makes this a simulation; any other value, such
        // as "yes" or "1", runs a real decommissioning.
        boolean isSimulation = terminalDecommissioningRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        // distinct keeps first-occurrence order, so ["A","B","A"] is processed as ["A","B"] and
        // yields two responses.
        List<String> terminalSerialNumberListWithoutDuplicate = terminalDecommissioningRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList());
        for (String serialNumber : terminalSerialNumberListWithoutDuplicate) {
            terminalDecommissioningResponseDTOList.add(decommissionTerminal(serialNumber, billingAccountCode, isSimulation));
        }

        // History is written only for real runs, and it receives every response, including failed
        // ones.
        if (!isSimulation) {
            historyApi.create(terminalDecommissioningResponseDTOList, billingAccountCode, new Decommissioning());
        }

        return terminalDecommissioningResponseDTOList;
    }

    /**
     * The response starts as FAIL with an empty message list, and each failed check appends a
     * message, so an empty list is the only sign that all checks passed.
     */
    private TerminalActionResponseDTO decommissionTerminal(String serialNumber, String billingAccountCode, boolean isSimulation) {
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);

        Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);
        // An unknown serial returns at once, so the response carries no subscription code and the
        // later checks are skipped.
        if (terminal == null) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " doesn't exist", ActionStatusEnum.FAIL));
            return terminalDecommissioningResponseDTO;
        }
        // Unlike the not-found case, the remaining checks do not return early, so one response can
        // carry several failure messages.
        if (!terminal.getBillingAccount().getCode().equals(billingAccountCode)) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is not linked to billingAccount " + billingAccountCode, ActionStatusEnum.FAIL));
        }
        // A subscription qualifies only if one of its service instances has the code
        // PR_SELF_DECLARATION; the subscription code is reported in both branches.
        if (terminal.getSubscription().getServiceInstances().stream().noneMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))) {
            terminalDecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The subscription " + terminal.getSubscription().getCode() + " is not a self declaration subscription", ActionStatusEnum.FAIL));
        } else {
            terminalDecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
        }
        if (terminal.isDecommissioned()) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already decommissioned", ActionStatusEnum.FAIL));
        }
        // A simulation only reports that decommissioning is possible and changes nothing.
        if (isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be decommissioned", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        // The terminal is changed only here. The status turns SUCCESS after decommissionTerminal
        // returns, so an exception from it propagates out of decommissionTerminals and ends the
        // whole request.
        if (!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            decommissioningService.decommissionTerminal(terminal);
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been decommissioned", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        return terminalDecommissioningResponseDTO;
    }
}

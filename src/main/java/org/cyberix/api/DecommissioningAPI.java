/*
 * Checks a batch of terminals against one billing account and either reports whether each could be
 * decommissioned (simulation) or decommissions it. decommissionTerminals runs the request-level
 * checks first, and any of those failures throws before a single terminal is touched. It then
 * hands each distinct serial number to decommissionTerminal, which builds one response per
 * terminal. In that response, the message list doubles as the failure record: the service is
 * called only when no failure message was added. History is written once, after the loop, and only
 * for real runs.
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
     * Shared prefix for every per-terminal message built in decommissionTerminal.
     */
    private static final String THE_TERMINAL = "The terminal ";

    /**
     * Return a list of TerminalActionResponseDTO after decommissioning the terminals
     *
     * @param terminalDecommissioningRequestDTO TerminalActionRequestDTO to decommission
     * @return a list of TerminalActionResponseDTO
     */
    public List<TerminalActionResponseDTO> decommissionTerminals(TerminalActionRequestDTO terminalDecommissioningRequestDTO) throws IngenicoBusinessException {
        // Holds one response per distinct serial number, in the order each serial first appears in
        // the request.
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String billingAccountCode = terminalDecommissioningRequestDTO.getBillingAccountCode();
        // Only null is rejected here; an empty string passes on to the account lookup below.
        if (billingAccountCode == null) {
            throw new IngenicoBusinessException("The account code is empty.");
        }

        // The flag arrives as a string, and this null check must come before the lowercasing
        // further down, which would otherwise throw a NullPointerException.
        if (terminalDecommissioningRequestDTO.getIsSimulation() == null) {
            throw new IngenicoBusinessException("The simulation variable is empty.");
        }

        // A null or empty list is rejected up front instead of returning an empty response list.
        if (terminalDecommissioningRequestDTO.getTerminalSerialNumberList() == null || terminalDecommissioningRequestDTO.getTerminalSerialNumberList().size() == 0) {
            throw new IngenicoBusinessException("The terminal list is empty.");
        }
        // The account is looked up before any terminal is processed, so an unknown code aborts the
        // whole request with no partial work.
        BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);
        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", billingAccountCode);
        }

        // Case-insensitive match on "true": "TRUE" or "True" means simulation, while any other
        // value, such as "yes" or "1", means a real decommissioning run.
        boolean isSimulation = terminalDecommissioningRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");

        // distinct() stops a serial number listed twice from being processed twice; for example,
        // [A, B, A] yields two responses, for A and then B.
        for (String serialNumber : terminalDecommissioningRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
            terminalDecommissioningResponseDTOList.add(decommissionTerminal(serialNumber, billingAccountCode, isSimulation));
        }
        // The batch is recorded as a whole, including terminals that failed, and only after every
        // terminal has been handled.
        if (!isSimulation){
            historyApi.create(terminalDecommissioningResponseDTOList, billingAccountCode, new Decommissioning());
        }

        return terminalDecommissioningResponseDTOList;
    }

    /**
     * check the terminal, if ok decommission it
     * @param serialNumber serial number of the terminal
     * @param billingAccountCode billing account code
     * @param isSimulation is a simu ?
     * @return the response of this decommissioning
     */
    private TerminalActionResponseDTO decommissionTerminal(String serialNumber, String billingAccountCode, boolean isSimulation) {
        // Status starts as FAIL and becomes SUCCESS only at the end, when no check has added a
        // message.
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);

        // An unknown serial returns at once, because every later check reads fields of the
        // terminal.
        if (terminal == null) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " doesn't exist", ActionStatusEnum.FAIL));
            return terminalDecommissioningResponseDTO;
        }
        // A mismatch does not return, so the remaining checks still run and the response can list
        // every failing reason together.
        if (!terminal.getBillingAccount().getCode().equals(billingAccountCode)) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " is not linked to billingAccount " + billingAccountCode, ActionStatusEnum.FAIL));
        }

        // The terminal's subscription must hold a service instance with code PR_SELF_DECLARATION;
        // the subscription code is copied onto the response on both branches.
        if(terminal.getSubscription().getServiceInstances().stream().noneMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))){
            terminalDecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The subscription " + terminal.getSubscription().getCode() + " is not a self declaration subscription", ActionStatusEnum.FAIL));
        }else{
            terminalDecommissioningResponseDTO.setSubscriptionCode(terminal.getSubscription().getCode());
        }

        if (terminal.isDecommissioned()){
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " is already decommissioned", ActionStatusEnum.FAIL));
        }

        // An empty message list is the only sign that all checks passed. For example, a terminal
        // on another account that is also already decommissioned carries two FAIL messages and
        // stays FAIL.
        if (isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " can be decommissioned", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        // This is the only step that changes data. The two isSimulation blocks exclude each other,
        // so a passing terminal gets exactly one success message.
        if (!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            decommissioningService.decommissionTerminal(terminal);
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO(THE_TERMINAL + serialNumber + " has been decommissioned", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        return terminalDecommissioningResponseDTO;
    }
}

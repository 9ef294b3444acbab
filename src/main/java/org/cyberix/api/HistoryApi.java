package org.cyberix.api;

import java.util.Base64;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.dto.history.HistoryCSVDTO;
import org.cyberix.dto.history.HistoryItemResponseDTO;
import org.cyberix.dto.history.HistoryItemSearchDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.History;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.history.HistoryService;
import org.cyberix.type.terminal.action.TerminalAction;

/**
 * Stateless bean for reading, saving and exporting action history.
 */
@Stateless
public class HistoryApi extends BaseApi {

    @Inject
    private HistoryService historyService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private SubscriptionService subscriptionService;

    /**
     * return the history according the historyItemSearchDTO given
     * @param historyItemSearchDTO search Object
     * @return a history item list response
     */
    public List<HistoryItemResponseDTO> list(HistoryItemSearchDTO historyItemSearchDTO) {
        return historyService.findHistory(historyItemSearchDTO);
    }

    /**
     * save an history item
     * @param historyItemResponseDTO item to save
     */
    public void create(HistoryItemResponseDTO historyItemResponseDTO) throws IngenicoBusinessException {
        // Both lookups run before either null check. A missing billing account is reported first
        // even when the subscription is also missing.
        BillingAccount billingAccount = billingAccountService.findByCode(historyItemResponseDTO.getBillingAccountCode());
        Subscription subscription = subscriptionService.findByCode(historyItemResponseDTO.getSubscriptionCode());

        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", historyItemResponseDTO.getBillingAccountCode());
        }
        if(subscription == null){
            throw new IngenicoBusinessException("Cannot find subscription with code {}", historyItemResponseDTO.getSubscriptionCode());
        }
        historyService.create(historyItemResponseDTO);
    }

    /**
     * save an history item from a list of TerminalActionResponseDTO
     * @param terminalActionResponseDTOList item to save
     */
    public void create(List<TerminalActionResponseDTO> terminalActionResponseDTOList, String billingAccountCode, TerminalAction terminalAction) throws IngenicoBusinessException {
        // Only the billing account is checked here. Subscriptions come from the individual
        // responses.
        BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);

        if (billingAccount == null) {
            throw new IngenicoBusinessException("Cannot find billingAccount with code {}", billingAccountCode);
        }
        historyService.create(terminalActionResponseDTOList, billingAccountCode, terminalAction);
    }

    /**
     * Return an object holding the history content as a Base64 encoded CSV file
     * @param id History identifier
     * @return object with a file for the history
     */
    public HistoryCSVDTO csv(Long id){
        History history = historyService.findHistoryById(id);
        HistoryCSVDTO result = new HistoryCSVDTO();

        // strip the enclosing brackets, one entry per line, without quotes
        String content = history.getContent().substring(1, history.getContent().length()-1).replaceAll(",", "\n").replaceAll("\"", "");
        // Spaces in the creation timestamp become dashes so the file name has no spaces. The name
        // has the form type_timestamp_subscription.csv.
        String name = history.getType() + "_" + history.getCreated().toString().replace(" ", "-") + "_" + history.getSubscription().getCode() + ".csv";

        result.setFileName(name);
        result.setId(id);
        result.setFileType("CSV");
        // getBytes() uses the platform default charset, so non-ASCII content may encode
        // differently on different servers.
        result.setFileContent(Base64.getEncoder().encodeToString(content.getBytes()));

        return result;
    }



}

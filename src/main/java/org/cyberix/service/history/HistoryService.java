/*
 * Records and queries History rows that summarise terminal actions per billing account and
 * subscription. findHistory builds a JPQL query from the non-null filters and maps up to five
 * results to response DTOs through toDto. The list-based create groups action results by
 * subscription code and lets computeHistory count successes and rejections and store the serial
 * numbers as JSON. It then adjusts the subscription's PR_SELF_DECLARATION quantity through the
 * TerminalAction and persists the row.
 */
package org.cyberix.service.history;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.dto.history.HistoryItemResponseDTO;
import org.cyberix.dto.history.HistoryItemSearchDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.History;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.type.terminal.action.TerminalAction;

@Stateless
public class HistoryService extends PersistenceService<History> {

    @Inject
    private BillingAccountService billingAccountService;
    @Inject
    private SubscriptionService subscriptionService;
    @Inject
    private ServiceInstanceService serviceInstanceService;
    
    public List<HistoryItemResponseDTO> findHistory(HistoryItemSearchDTO historyItemSearchDTO) {

        // WHERE 1=1 lets every optional filter be appended with AND. The null checks here and in
        // the setParameter calls below must stay identical, because binding a parameter the query
        // lacks, or leaving one unbound, makes JPA fail.
        String query = "SELECT dh FROM History dh WHERE 1=1";
        if (historyItemSearchDTO.getBillingAccountCode() != null) query += " AND dh.billingAccount.code = :billingAccountCode";
        if (historyItemSearchDTO.getSubscriptionCode() != null) query += " AND dh.subscription.code = :subscriptionCode";
        if (historyItemSearchDTO.getType() != null) query += " AND dh.type = :type";

        Query historyQuery = getEntityManager().createQuery(query);
        if (historyItemSearchDTO.getBillingAccountCode() != null) historyQuery.setParameter("billingAccountCode", historyItemSearchDTO.getBillingAccountCode());
        if (historyItemSearchDTO.getSubscriptionCode() != null) historyQuery.setParameter("subscriptionCode", historyItemSearchDTO.getSubscriptionCode());
        // The type filter is bound as its string form, so it is compared with dh.type as text.
        if (historyItemSearchDTO.getType() != null) historyQuery.setParameter("type", String.valueOf(historyItemSearchDTO.getType()));

        List<History> historyList = historyQuery.setMaxResults(5).getResultList();
        return toDtoList(historyList);
    }

    private List<HistoryItemResponseDTO> toDtoList(List<History> decommissioningHistoryList) {
        return decommissioningHistoryList.stream().map(this::toDto).collect(Collectors.toList());
    }

    /**
     * statusDate comes from the updated timestamp, not from created. A History with no billing
     * account or no subscription throws NullPointerException here.
     */
    private HistoryItemResponseDTO toDto(History history) {
        HistoryItemResponseDTO historyItemResponseDTO = new HistoryItemResponseDTO();
        historyItemResponseDTO
                .setStatusDate(history.getUpdated())
                .setNbrItemProcessed(history.getNbrItemProcessed())
                .setNbrItemRejected(history.getNbrItemRejected())
                .setBillingAccountCode(history.getBillingAccount().getCode())
                .setSubscriptionCode(history.getSubscription().getCode())
                .setType(history.getType());
        return historyItemResponseDTO;
    }

    public void create(HistoryItemResponseDTO historyItemResponseDTO) {
        History history = new History();
        // Codes from the DTO are resolved to entities with findByCode, and created and updated
        // both receive the current time.
        history.setBillingAccount(billingAccountService.findByCode(historyItemResponseDTO.getBillingAccountCode()));
        history.setCreated(new Date());
        history.setUpdated(new Date());
        history.setType(historyItemResponseDTO.getType());
        history.setNbrItemProcessed(historyItemResponseDTO.getNbrItemProcessed());
        history.setNbrItemRejected(historyItemResponseDTO.getNbrItemRejected());
        history.setSubscription(subscriptionService.findByCode(historyItemResponseDTO.getSubscriptionCode()));
        create(history);
    }

    /**
     * Each distinct subscription code gets its own History. Any exception in one iteration,
     * including JsonProcessingException from computeHistory, is replaced by an
     * IngenicoBusinessException with a fixed message. By then, calls for subscriptions handled
     * earlier in the loop have already been made.
     */
    public void create(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList, String billingAccountCode, TerminalAction terminalAction) throws IngenicoBusinessException {

        List<String> distinctSubscriptionCodeList = findDifferentSubscriptionCode(terminalDecommissioningResponseDTOList);
        for (String distinctSubscriptionCode : distinctSubscriptionCodeList) {
            try {
                History history = computeHistory(terminalDecommissioningResponseDTOList, billingAccountCode, distinctSubscriptionCode, terminalAction);
                // Only the first service instance coded PR_SELF_DECLARATION is adjusted. If the
                // subscription has none, the history is still saved with no quantity change.
                Optional<ServiceInstance> serviceInstance = history.getSubscription().getServiceInstances().stream()
                        .filter(t -> t.getCode().equals("PR_SELF_DECLARATION"))
                        .findFirst();
        
                if(serviceInstance.isPresent()) {
                    // The BigDecimal quantity is cut to a long before computeTerminalsNumber
                    // receives it together with the processed count. For example, a quantity of 10
                    // and 3 successes call computeTerminalsNumber(10, 3), and rejected terminals
                    // never affect the result.
                    serviceInstance.get().setQuantity(new BigDecimal(
                        terminalAction.computeTerminalsNumber(serviceInstance.get().getQuantity().longValue(), 
                                                              history.getNbrItemProcessed().longValue())
                        ));
                    serviceInstanceService.update(serviceInstance.get());
                }
                create(history);
            } catch (Exception e) {
                throw new IngenicoBusinessException("Error when create history ");
            }
        }
    }

    /**
     * distinct keeps the first occurrence of each code in input order, so the codes A, B, A become
     * A, B.
     */
    public List<String> findDifferentSubscriptionCode(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList) {

        List<String> subscriptionCodeList = new ArrayList<>();

        for (TerminalActionResponseDTO terminalDecommissioningResponseDTO : terminalDecommissioningResponseDTOList) {
            subscriptionCodeList.add(terminalDecommissioningResponseDTO.getSubscriptionCode());
        }

        return subscriptionCodeList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * The whole list is scanned again for each subscription code, so create makes one pass per
     * distinct code.
     */
    public History computeHistory(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList, String billingAccountCode, String distinctSubscriptionCode, TerminalAction terminalAction) throws JsonProcessingException {
        History history = new History();
        history.setBillingAccount(billingAccountService.findByCode(billingAccountCode));
        history.setSubscription(subscriptionService.findByCode(distinctSubscriptionCode));
        history.setCreated(new Date());
        history.setUpdated(new Date());
        history.setType(terminalAction.getType().getValue());

        Long nbrItemProcessed = 0L;
        Long nbrItemRejected = 0L;

        List<String> serialNumbers = new ArrayList<>();
        for (TerminalActionResponseDTO terminalDecommissioningResponseDTO : terminalDecommissioningResponseDTOList) {
            if (terminalDecommissioningResponseDTO.getSubscriptionCode().equals(distinctSubscriptionCode)) {
                // Status is read from the first message only, so an entry with an empty message
                // list throws here. For example, SUCCESS, another status and SUCCESS give 2
                // processed and 1 rejected, and all three serial numbers are kept.
                if (terminalDecommissioningResponseDTO.getMessageList().get(0).getStatus().equals(ActionStatusEnum.SUCCESS)) {
                    nbrItemProcessed++;
                } else {
                    nbrItemRejected++;
                }
                serialNumbers.add(terminalDecommissioningResponseDTO.getSerialNumber());
            }
        }

        ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
        // The content column holds the serial numbers as an indented JSON array, and a
        // serialisation failure surfaces as JsonProcessingException.
        history.setContent(objectWriter.writeValueAsString(serialNumbers));
        history.setNbrItemProcessed(nbrItemProcessed);
        history.setNbrItemRejected(nbrItemRejected);
        return history;
    }

    public History findHistoryById(Long id) {
        // id must be non-null because toString is called on it. When no row matches, the method
        // returns null instead of letting NoResultException escape.
        String query = "SELECT dh FROM History dh WHERE id=" + id.toString();
        try {
            return (History) getEntityManager().createQuery(query).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}

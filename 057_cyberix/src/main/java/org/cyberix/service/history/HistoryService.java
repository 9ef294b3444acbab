/*
 * Stores and queries History records that summarise terminal actions per billing account and
 * subscription. findHistory builds a JPQL query from whichever filters are set and maps up to five
 * rows to DTOs through toDtoList and toDto. The list-based create splits terminal action results
 * by subscription code and builds one History per code with computeHistory, which counts successes
 * and rejections and stores the serial numbers as JSON. It then updates the PR_SELF_DECLARATION
 * service instance quantities before persisting. Both create paths look up the billing account and
 * subscription by code through the injected services.
 */
package org.cyberix.service.history;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

    /**
     * Clauses and parameters are added in two passes under identical null checks; each pair must
     * stay in step, or the query gains a named parameter that is never bound, or a bind targets
     * one that does not exist. With only a subscription code set, the query reads "SELECT dh FROM
     * History dh WHERE 1=1 AND dh.subscription.code = :subscriptionCode".
     */
    public List<HistoryItemResponseDTO> findHistory(HistoryItemSearchDTO historyItemSearchDTO) {
        // The always-true 1=1 lets every optional filter be appended with AND, whichever filters
        // are present.
        String query = "SELECT dh FROM History dh WHERE 1=1";
        if (historyItemSearchDTO.getBillingAccountCode() != null) {
            query += " AND dh.billingAccount.code = :billingAccountCode";
        }
        if (historyItemSearchDTO.getSubscriptionCode() != null) {
            query += " AND dh.subscription.code = :subscriptionCode";
        }
        if (historyItemSearchDTO.getType() != null) {
            query += " AND dh.type = :type";
        }

        Query jpaQuery = getEntityManager().createQuery(query);
        if (historyItemSearchDTO.getBillingAccountCode() != null) {
            jpaQuery.setParameter("billingAccountCode", historyItemSearchDTO.getBillingAccountCode());
        }
        if (historyItemSearchDTO.getSubscriptionCode() != null) {
            jpaQuery.setParameter("subscriptionCode", historyItemSearchDTO.getSubscriptionCode());
        }
        if (historyItemSearchDTO.getType() != null) {
            // The type filter is bound as its string form.
            jpaQuery.setParameter("type", String.valueOf(historyItemSearchDTO.getType()));
        }

        // The query has no ORDER BY, so it does not define which five matching rows are returned.
        List<History> historyList = jpaQuery.setMaxResults(5).getResultList();
        return toDtoList(historyList);
    }

    private List<HistoryItemResponseDTO> toDtoList(List<History> decommissioningHistoryList) {
        return decommissioningHistoryList.stream().map(this::toDto).collect(Collectors.toList());
    }

    /**
     * Requires the history to have both a billing account and a subscription, or the chained
     * getCode calls throw NullPointerException. The status date is taken from updated, not
     * created.
     */
    private HistoryItemResponseDTO toDto(History history) {

        HistoryItemResponseDTO historyItemResponseDTO = new HistoryItemResponseDTO();
        historyItemResponseDTO.setStatusDate(history.getUpdated())
                .setNbrItemProcessed(history.getNbrItemProcessed())
                .setNbrItemRejected(history.getNbrItemRejected())
                .setBillingAccountCode(history.getBillingAccount().getCode())
                .setSubscriptionCode(history.getSubscription().getCode())
                .setType(history.getType());

        return historyItemResponseDTO;
    }

    /**
     * Both timestamps are set to the current time; the create(history) call below resolves to the
     * inherited PersistenceService overload because its argument is a History.
     */
    public void create(HistoryItemResponseDTO historyItemResponseDTO) {
        History history = new History();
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
     * Subscriptions are handled one at a time. A failure in any step for one subscription is
     * replaced by a single fixed-message exception, and subscriptions handled before it have
     * already been passed to create.
     */
    public void create(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList, String billingAccountCode, TerminalAction terminalAction) throws IngenicoBusinessException {
        List<String> distinctSubscriptionCodeList = findDifferentSubscriptionCode(terminalDecommissioningResponseDTOList);
        for (String distinctSubscriptionCode : distinctSubscriptionCodeList) {
            try {
                History history = computeHistory(terminalDecommissioningResponseDTOList, billingAccountCode, distinctSubscriptionCode,terminalAction);
                // For each PR_SELF_DECLARATION instance, the new quantity comes from the action's
                // computeTerminalsNumber, given the current quantity and the processed count as
                // longs, so any fraction in the quantity is dropped. Each instance is updated
                // before its history is created.
                history.getSubscription().getServiceInstances().stream().filter(t -> t.getCode().equals("PR_SELF_DECLARATION")).forEach(t -> {
                    t.setQuantity(new BigDecimal(terminalAction.computeTerminalsNumber(t.getQuantity().longValue(), history.getNbrItemProcessed().longValue())));
                    this.serviceInstanceService.updateNoCheck(t);
                });
                create(history);
            } catch (Exception e) {
                throw new IngenicoBusinessException("Error when create history ");
            }
        }
    }

    /**
     * distinct keeps the first occurrence of each code in input order, so codes S1, S2, S1 give
     * S1, S2.
     */
    public List<String> findDifferentSubscriptionCode(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList) {
        List<String> subscriptionCodeList = new ArrayList<>();
        for (TerminalActionResponseDTO terminalDecommissioningResponseDTO : terminalDecommissioningResponseDTOList) {
            subscriptionCodeList.add(terminalDecommissioningResponseDTO.getSubscriptionCode());
        }
        return subscriptionCodeList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Only results whose subscription code matches are counted, and only the first message's
     * status decides the outcome; each result needs a non-empty message list. Statuses SUCCESS,
     * SUCCESS and any other status give 2 processed and 1 rejected, with all three serial numbers
     * kept.
     */
    public History computeHistory(List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList,
                                  String billingAccountCode, String distinctSubscriptionCode,
                                  TerminalAction terminalAction) throws JsonProcessingException {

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
                if (terminalDecommissioningResponseDTO.getMessageList().get(0).getStatus().equals(ActionStatusEnum.SUCCESS)) {
                    nbrItemProcessed++;
                } else {
                    nbrItemRejected++;
                }
                serialNumbers.add(terminalDecommissioningResponseDTO.getSerialNumber());
            }
        }
        // The content is a pretty-printed JSON array of the serial numbers, spread over several
        // lines.
        ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
        history.setContent(objectWriter.writeValueAsString(serialNumbers));
        history.setNbrItemProcessed(nbrItemProcessed);
        history.setNbrItemRejected(nbrItemRejected);
        return history;
    }

    /**
     * Returns null when no row matches the id; a null id throws NullPointerException at toString.
     */
    public History findHistoryById(Long id){
        String query = "SELECT dh FROM History dh WHERE id=" + id.toString();

        try {
            History history = (History) getEntityManager().createQuery(query).getSingleResult();
            return history;
        } catch (NoResultException noResultException){
            return null;
        }
    }
}

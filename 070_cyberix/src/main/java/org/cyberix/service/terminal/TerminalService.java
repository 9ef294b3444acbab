/*
 * Stores and queries terminal records tied to billing subscriptions, and supplies the steps of the
 * monthly terminal declaration jobs. Pending SLM_FILE or GEMS_FILE custom table rows are listed
 * through the init methods, and each file is read as JSON. checkDataCoherence or
 * checkDataCoherenceV2 then turns the file's sales entries into TerminalDTO objects. While doing
 * so it fills three caller-owned accumulators: a completed flag list, an error StringBuilder and a
 * per-subscription KO count map. Service instance quantities are then adjusted from those DTOs,
 * and updateSlmFileStatus or updateGemsFileStatus writes the row outcome back. addTerminals serves
 * direct self declaration requests, creating terminals and applying a one-shot charge for the ones
 * added.
 */
package org.cyberix.service.terminal;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.invoiceterm.InvoiceTermDTO;
import org.cyberix.dto.invoiceterm.TerminalResponseDTO;
import org.cyberix.dto.terminal.SubscriptionTerminalDTO;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminal.TerminalLicenceDTO;
import org.cyberix.dto.terminal.action.MessageResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.dto.terminal.action.declostswap.TerminalDecLostSwapRequestDTO;
import org.cyberix.dto.terminalreport.PostSapDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportTerminalRequestDTO;
import org.cyberix.dto.terminalreport.ReportTerminalRequestDTO_V2;
import org.cyberix.enumeration.Offer;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.DSLTerminalHistory;
import org.cyberix.model.Terminal;
import org.cyberix.model.TerminalHistory;
import org.cyberix.model.TerminalStatusEnum;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.service.walletoperation.WalletOperationServiceIngenico;

/**
 * Stateless EJB, so calls run inside container-managed transactions. The custom table status
 * writers further down are marked REQUIRES_NEW so that their update is demarcated apart from the
 * job's own transaction.
 */
@Stateless
public class TerminalService extends PersistenceService<Terminal> {

    /**
     * java.util.logging logger, used next to the inherited log field for JSON read failures and
     * for the missing service instance warning in updateServiceQuantityV2.
     */
    private static final Logger logger = Logger.getLogger(TerminalService.class.getName());

    /**
     * Looks up subscriptions by code for every coherence check, for the quantity updates and for
     * addTerminals.
     */
    @Inject
    private SubscriptionService subscriptionService;

    /**
     * Lists the pending SLM_FILE and GEMS_FILE rows and writes their STATUS, EXECUTION_COUNT and
     * ERROR_HISTORY back.
     */
    @Inject
    private CustomTableApi customTableApi;
    /**
     * Supplies the last wallet operation of a subscription, whose end date seeds lastActivePeriod
     * on new self declaration terminals, and the RC_CH_SLM_SERVER lookup by period.
     */
    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;

    /**
     * Persists the quantity changes made to service instances by both updateServiceQuantity
     * variants.
     */
    @Inject
    private ServiceInstanceService serviceInstanceService;

    /**
     * Resolves a subscription code from a tracker name and an external reference when a sales
     * entry carries no sales document code.
     */
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    /**
     * Applies the OS_CH_SELF_DECLARATION one-shot charge built by getShotChargeInstanceRequestDto.
     */
    @Inject
    private SubscriptionApi subscriptionApi;

    /**
     * Saves the SWAP history entries written by swapTerminal before they are attached to the
     * terminal.
     */
    @Inject
    private DSLHistoryService dslHistoryService;

    /**
     * Find terminal with serial number passed in parameter.
     *
     * @param serialNumber the serial number
     * @return the terminal
     */
    public Terminal findTerminalBySerialNumber(String serialNumber) {
        // getSingleResult throws NoResultException when no terminal holds the serial, and that is
        // turned into null here. addTerminal reads null as "serial is free". A second match would
        // raise NonUniqueResultException, which is not caught.
        try {
            return (Terminal) getEntityManager()
                    .createNamedQuery("Terminal.getTerminalBySerialNumber").setParameter("serialNumber", serialNumber).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Find terminals with serial number passed in parameter.
     *
     * @param serialNumberList the List of serial number
     * @return the terminal list
     */
    public List<Terminal> findTerminalsBySerialNumberList(List<String> serialNumberList) {
        // The whole serial list is bound to a single query parameter. No match yields an empty
        // list from getResultList. Callers use a non-empty result as a conflict signal.
        try {
            return getEntityManager()
                    .createNamedQuery("Terminal.getTerminalsBySerialNumberList").setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }


    /**
     * Find the terminals matching the serial number and not the current subscription.
     *
     * @param subscriptionCode Subscription Code
     * @param serialNumberList List of serial number
     * @return the terminal list
     */
    public List<Terminal> findTerminalsBySerialNumberAndNotThisSubscription(String subscriptionCode, List<String> serialNumberList) {
        // Used by checkTerminalsInError for non self declaration jobs. Only terminals that hold
        // one of the serials while belonging to a subscription other than subscriptionCode are
        // returned, so a terminal reported again for its own subscription is not a conflict.
        try {
            return getEntityManager()
                    .createNamedQuery("Terminal.getTerminalsBySerialNumberAndNotThisSubscription")
                    .setParameter("subscriptionCode", subscriptionCode)
                    .setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns one row per terminal history entry whose activation date lies in the bound window,
     * for the terminals of every user account under the invoice's billing account. The correlated
     * subquery adds each terminal's earliest activation month as MM/YYYY text.
     * findTerminalsByInvoiceId reads the columns by position, so their order must stay as written.
     */
    private static final String FIND_TERMINALS_BY_INVOICE  = "SELECT\n" +
            "bua.description,\n" +
            "bua.code as \"clientCode\",\n" +
            "bbs.code as \"subscriptionCode\",\n" +
            "it.type,\n" +
            "it.serial_number,\n" +
            "(SELECT\n" +
            "to_char(min(activation_date), 'MM/YYYY')\n" +
            "FROM ing_terminal_history\n" +
            "WHERE terminal_id = it.id),\n" +
            "ith.activation_date\n" +
            "FROM ing_terminal_history ith\n" +
            "join ing_terminal it on it.id = terminal_id\n" +
            "join billing_subscription bbs on bbs.id = it.subscription_id\n" +
            "join billing_user_account bua on bua.id = bbs.user_account_id\n" +
            "join billing_billing_account bba on bba.id = bua.billing_account_id\n" +
            "join billing_invoice bi on bi.billing_account_id = bba.id\n" +
            "WHERE bi.id=:invoiceId\n" +
            "AND ith.activation_date BETWEEN :startDateActivationTerminal AND :endDateActivationTerminal";

    /**
     * Builds one TerminalResponseDTO per history row of FIND_TERMINALS_BY_INVOICE. The window is
     * the period that DateUtils puts around the month before the invoice's last transaction date.
     */
    public List<TerminalResponseDTO> findTerminalsByInvoiceId(InvoiceTermDTO invoiceDTO) {
        try {
            // One month is stepped back before the bounds are taken. A last transaction in month M
            // therefore selects terminals activated in the period containing month M minus one.
            LocalDateTime dateActivationTerminal = invoiceDTO.getLastTransactionDate().minusMonths(1);
            LocalDateTime startDateActivationTerminal = DateUtils.getStartDateOfPeriod(dateActivationTerminal);
            LocalDateTime endDateActivationTerminal = DateUtils.getEndDateOfPeriod(dateActivationTerminal);

            // The LocalDateTime bounds are bound directly to the native query. BETWEEN is
            // inclusive on both ends, so an activation exactly on either bound is kept.
            List<Object[]> result = getEntityManager()
                    .createNativeQuery(FIND_TERMINALS_BY_INVOICE)
                    .setParameter("invoiceId", invoiceDTO.getId())
                    .setParameter("startDateActivationTerminal", startDateActivationTerminal)
                    .setParameter("endDateActivationTerminal", endDateActivationTerminal)
                    .getResultList();

            List<TerminalResponseDTO> terminalResponses = new ArrayList<>();
            // Columns map by index: 0 description, 1 client code, 2 subscription code, 3 type, 4
            // serial number, 5 first activation month text, 6 activation timestamp of this history
            // entry.
            for (Object[] row : result) {
                TerminalResponseDTO terminalResponse = new TerminalResponseDTO();
                terminalResponse.setNomClient((String) row[0]);
                terminalResponse.setClientCode((String) row[1]);
                terminalResponse.setSubscriptionCode((String) row[2]);
                terminalResponse.setProduit((String) row[3]);
                terminalResponse.setSerialNumber((String) row[4]);
                terminalResponse.setPremierMoisActivation((String) row[5]);
                // BETWEEN never matches a null activation_date, so row[6] is a non-null Timestamp
                // here. toLocalDateTime keeps its date and time fields as they are.
                Timestamp timestamp = (Timestamp) row[6];
                LocalDateTime localDateTime = timestamp.toLocalDateTime();
                terminalResponse.setDateDerniereConnexion(localDateTime);

                terminalResponses.add(terminalResponse);
            }

            return terminalResponses;
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }
    /**
     * Ids of a subscription's terminals that have no decommissioning date. The native query
     * returns them as BigInteger, and the two methods below convert them to long.
     */
    private static final String FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION = "SELECT t.id FROM ing_terminal t WHERE t.subscription_id = :subscriptionId AND t.decommissioning_date is null";
    /**
     * Find the active terminals of the given subscriptions.
     *
     * @param subscriptionIdList the list of Subscription IDs
     * @return List of Terminal IDs
     */
    public List<Long> findActiveTerminalsBySubscription(List<Long> subscriptionIdList) {
        // Runs one query per subscription id and appends the results in input order. An empty
        // input list gives an empty result, and a repeated subscription id repeats its terminal
        // ids.
        try {
            List<Long> terminalsId = new ArrayList<>();
            for (Long subscriptionId : subscriptionIdList) {
                terminalsId.addAll(
                        getEntityManager()
                                .createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                                .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                                .getResultList()
                                .stream()
                                .map(BigInteger::longValue)
                                .collect(Collectors.toList())
                );
            }
            return terminalsId;
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Find the terminals matching the subscription id
     *
     * @param subscriptionId Subscription ID
     * @return List of Terminal IDs
     */
    public List<Long> findActiveTerminalsBySubscription(Long subscriptionId) {
        // Single-subscription form of the query above. The id is wrapped as BigInteger to match
        // the native column binding.
        try {
            return getEntityManager()
                    .createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                    .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                    .getResultList()
                    .stream()
                    .map(BigInteger::longValue)
                    .collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Find ServiceInstance with command post and subscription passed in parameter.
     *
     * @param subscription the subscription
     * @param commandPost  the command post
     * @return serviceInstance the serviceInstance
     */
    public ServiceInstance findServiceInstanceByCommandPostAndSubscription(Subscription subscription, String commandPost, String type) {
        // The service instance is picked in three steps. With a non-blank command post, it is the
        // first instance that has a COMMAND_POST attribute with exactly that string value.
        // Otherwise it is the first instance whose code contains SLM. If there is none and type is
        // the self declaration offer value, it falls back to the first instance of any kind.
        if (subscription == null) {
            throw new IngenicoBusinessException("Subscription must not be null");
        }

        Optional<ServiceInstance> serviceInstanceOptional;
        // If command post is provided we search the service instance with the COMMAND_POST attribute instance matching it
        if (StringUtils.isNotBlank(commandPost)) {
            log.warn("Command Post: {}", commandPost);
            serviceInstanceOptional = subscription.getServiceInstances().stream()
                    .filter(si -> {
                        List<AttributeInstance> attributeInstance = si.getAttributeInstances().stream().filter(ai-> ai.getAttribute().getCode().equals("COMMAND_POST")).collect(Collectors.toList());
                        // Only the COMMAND_POST attributes are compared, so an instance whose
                        // other attributes carry the same value does not match.
                        List<AttributeInstance> attributeInstance2 = attributeInstance.stream().filter(ai-> ai.getStringValue().equals(commandPost)).collect(Collectors.toList());
                        return !attributeInstance2.isEmpty();
                    })
                    .findFirst();
        } else { // Else we search the service by code SLM
            // first try to find SLM service instance
            serviceInstanceOptional = subscription.getServiceInstances().stream().filter(si -> si.getCode().contains("SLM")).findFirst();
            // The constant's equals is called on the offer value, so a null type, as passed by
            // updateTerminal, simply skips this fallback.
            if (serviceInstanceOptional.isEmpty() && Offer.SELF_DECLARATION.getValue().equals(type)) {
                serviceInstanceOptional = subscription.getServiceInstances().stream().findFirst();
            }
        }

        log.warn("serviceInstance isEmpty: {}", serviceInstanceOptional.isEmpty());
        // Null when no instance matched. create stores that null on the terminal, and
        // updateTerminal later retries the lookup for terminals left without one.
        return serviceInstanceOptional.orElse(null);
    }

    /**
     * Create a new terminal from the terminalDTO passed in parameter.
     *
     * @param billingAccount the billing account
     * @param subscription   the subscription
     * @param terminalDTO    the terminal DTO
     * @param type           the type of the terminal
     */
    public Terminal create(BillingAccount billingAccount, Subscription subscription, TerminalDTO terminalDTO, String month, String type, Date giDate) {

        // The service instance is resolved before the terminal exists and may be null.
        ServiceInstance serviceInstance = findServiceInstanceByCommandPostAndSubscription(subscription, terminalDTO.getCommandPost(), type);

        Terminal terminal = new Terminal();
        terminal.setBillingAccount(billingAccount);
        terminal.setServiceInstance(serviceInstance);
        terminal.setSerialNumber1(terminalDTO.getSerialNumber1());
        terminal.setSerialNumber2(terminalDTO.getSerialNumber2());
        terminal.setSerialNumber3(terminalDTO.getSerialNumber3());
        terminal.setSerialNumber4(terminalDTO.getSerialNumber4());
        terminal.setSerialNumber5(terminalDTO.getSerialNumber5());
        terminal.setProductNumber1(terminalDTO.getProductNumber1());
        terminal.setProductNumber2(terminalDTO.getProductNumber2());
        terminal.setProductNumber3(terminalDTO.getProductNumber3());
        terminal.setProductNumber4(terminalDTO.getProductNumber4());
        terminal.setProductNumber5(terminalDTO.getProductNumber5());
        terminal.setGidate(giDate);
        // A new terminal starts at version 1 with an activation counter of 1. updateTerminal adds
        // one to that counter for each later month rated, so after three monthly declarations it
        // reads 3.
        terminal.setVersion(1);
        terminal.setCounterActivation(1L);
        terminal.setCounterReference(36L);

        // type must be non-null here because equals is called on it. For self declaration,
        // lastActivePeriod starts at the end date of the subscription's most recent wallet
        // operation and stays unset when there is none.
        if(type.equals(Offer.SELF_DECLARATION.getValue())){
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            if (lastWo != null) {
                log.info("lastWo.getEndDate() : {}",lastWo.getEndDate());
                terminal.setLastActivePeriod(lastWo.getEndDate());
            }

        }
        // A blank command post is not copied, which keeps the terminal's command post null rather
        // than empty.
        if (StringUtils.isNotBlank(terminalDTO.getCommandPost())) {
            terminal.setCommandPost(terminalDTO.getCommandPost());
        }
        terminal.setType(type);
        terminal.setCommentText(terminalDTO.getCommentText());
        terminal.setSubscription(subscription);
        terminal.setStatus(TerminalStatusEnum.ACTIVE.name());
        // The first history entry is recorded for the given month. updateTerminal refuses a second
        // entry for the same month, which is what stops a terminal from being rated twice in one
        // period.
        TerminalHistory terminalHistory = new TerminalHistory(terminal, terminalDTO.getLastConnection(), month);
        List<TerminalHistory> terminalHistoryList = new ArrayList<>();
        terminalHistoryList.add(terminalHistory);
        terminal.setTerminalHistoryList(terminalHistoryList);

        // Persisted through the inherited create. The caller receives the same instance that was
        // passed in.
        super.create(terminal);
        return terminal;
    }

    /**
     * Builds the DTO for a single self declared serial in the addTerminal path. The tracker name
     * and external reference come from subscription custom fields. The command post is read from
     * the service instance's COMMAND_POST attribute, and both connection dates are today at
     * midnight.
     */
    public TerminalDTO initDTO(Subscription subscription, ServiceInstance serviceInstance, String serialNumber) {

        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setSerialNumber1(serialNumber);
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        terminalDTO.setBillingAccountCode(subscription.getUserAccount().getBillingAccount().getCode());
        terminalDTO.setCommandPost((String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST"));
        terminalDTO.setLastConnection(getCurrentDate());
        terminalDTO.setFirstConnection(getCurrentDate());

        return terminalDTO;
    }

    /**
     * Create a new terminal from the terminalDTO passed in parameter.
     *
     * @param subscription the subscription
     * @param terminalDTO  the terminal DTO
     * @param type         the terminal type
     */
    public void create(Subscription subscription, TerminalDTO terminalDTO, String month, String type, Date giDate) {
        // Convenience overload that takes the billing account from the subscription's user
        // account. It returns nothing, so the created terminal is not handed back.
        create(subscription.getUserAccount().getBillingAccount(), subscription, terminalDTO, month, type, giDate);
    }

    /**
     * Replace the old serial number of the terminal by the new one and record a SWAP history entry.
     *
     * @param terminal Terminal to be updated
     * @param oldSn    Old serial number, will be replace by newSn
     * @param newSn    New serial number
     * @param eventDate  Event date
     */

    public void swapTerminal(Terminal terminal, String oldSn, String newSn, java.util.Date eventDate) throws IngenicoBusinessException {
        // Each of the five slots is compared separately, so every slot holding oldSn is switched
        // to newSn. Objects.equals treats two nulls as equal, so a null oldSn fills every empty
        // slot with newSn.
        if (Objects.equals(terminal.getSerialNumber1(), oldSn)) {
            terminal.setSerialNumber1(newSn);
        }
        if (Objects.equals(terminal.getSerialNumber2(), oldSn)) {
            terminal.setSerialNumber2(newSn);
        }
        if (Objects.equals(terminal.getSerialNumber3(), oldSn)) {
            terminal.setSerialNumber3(newSn);
        }
        if (Objects.equals(terminal.getSerialNumber4(), oldSn)) {
            terminal.setSerialNumber4(newSn);
        }

        if (Objects.equals(terminal.getSerialNumber5(), oldSn)) {
            terminal.setSerialNumber5(newSn);
        }

        // The SWAP history entry records the old and the new serial at eventDate.
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, eventDate, "SWAP", oldSn, newSn);
        List<DSLTerminalHistory> arr = terminal.getDslTerminalHistoryList();
        // A terminal without a history list gets a fresh one here before the new entry is added.
        if (arr == null) {
            arr = new ArrayList<>();

        }
        dsl.setTerminal(terminal);
        // The updated stamp is the current wall-clock time, not eventDate.
        java.util.Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        // The entry is saved through the history service first, and the instance it returns is the
        // one added to the list. The terminal is then updated so that both carry the link.
        dsl = dslHistoryService.update(dsl);
        arr.add(dsl);

        terminal.setDslTerminalHistoryList(arr);

        super.update(terminal);

    }

    /**
     * Update a terminal with DTO and month passed in parameter.
     *
     * @param terminal    the terminal
     * @param terminalDTO the terminalDTO
     * @param month       the month
     */
    public void updateTerminal(Terminal terminal, TerminalDTO terminalDTO, String month, Date giDate) throws IngenicoBusinessException {

        // Rejects a terminal that already has a history entry for this month. The message lists
        // all five serial slots, so the repeated terminal can be identified whichever slot
        // matched.
        if (terminal.getTerminalHistoryList().stream().anyMatch(th -> th.getMonth().equals(month))) {
            throw new IngenicoBusinessException("The terminal {} {} {} {} {} has already been rated this month", terminal.getSerialNumber1(), terminal.getSerialNumber2(),
                    terminal.getSerialNumber3(), terminal.getSerialNumber4(), terminal.getSerialNumber5());
        }

        try {

            // The last active period follows the last connection date reported for this month.
            terminal.setLastActivePeriod(terminalDTO.getLastConnection());
            terminal.setGidate(giDate);
            // One more month declared, for example from 3 to 4.
            terminal.setCounterActivation(terminal.getCounterActivation() + 1);
            if (StringUtils.isNotBlank(terminalDTO.getCommentText())) {
                terminal.setCommentText(terminalDTO.getCommentText());
            }
            // The new history entry makes any later call for the same month fail the check above.
            terminal.getTerminalHistoryList().add(new TerminalHistory(terminal, terminalDTO.getLastConnection(), month));
            // Terminals created without a matching service instance get another lookup here. The
            // type passed is null, so only the command post and SLM rules apply.
            if (terminal.getServiceInstance() == null) {
                terminal.setServiceInstance(findServiceInstanceByCommandPostAndSubscription(terminal.getSubscription(), terminal.getCommandPost(), null));
            }
            super.update(terminal);
        } catch (NoResultException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums, over the subscription's terminals decommissioned within the start to end window, what
     * remains of a 36-month term for each. The named query returns the terminal entities
     * themselves, which is why the loop counts rather than the query.
     */
    public Long getDecommissionedTerminalsNumber(Subscription subscription, java.util.Date start, java.util.Date end) {
        try {
            List<Terminal> terminalList = getEntityManager()
                    .createNamedQuery("Terminal.countDecomissionedBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("start", start)
                    .setParameter("end", end)
                    .getResultList();
            log.info("Nb terminaux getDecommissionedTerminalsNumber : {}", terminalList.size());
            // take decommissionned terminal whose decomission date is between invoice period.
            long deco = 0;
            for (Terminal terminal : terminalList) {
                log.info("Terminal : {} {} {} {} {}", terminal.getSerialNumber1(), terminal.getSerialNumber2(), terminal.getSerialNumber3(), terminal.getSerialNumber4(), terminal.getSerialNumber5());
                // A terminal without a recognizing date is given the period start and persisted.
                // Later runs then measure from the same date instead of a new one.
                if (terminal.getRecognizingDate() == null) {
                    terminal.setRecognizingDate(start);
                    update(terminal);
                }
                java.util.Date dateDeco = terminal.getRecognizingDate();
                java.util.Date subscriptionDate = subscription.getSubscriptionDate();
                LocalDateTime dateTimeDeco = dateDeco.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                LocalDateTime dateTimeSubscription = subscriptionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                log.info("dateTimeDeco : {}", dateTimeDeco);
                log.info("dateTimeSubscription : {}", dateTimeSubscription);
                // The month count runs from the period end returned by DateUtils for the
                // subscription date to the period start returned for the recognizing date. Each
                // decommissioned terminal then adds what is left of a 36-month term. For example,
                // boundaries 10 months apart add 36 - 10 = 26. A gap longer than 36 months adds
                // nothing.
                long duration = DateUtils.getDateOfLastPeriodEnd(dateTimeSubscription).until(DateUtils.getDateOfNextPeriodStart(dateTimeDeco), ChronoUnit.MONTHS);
                log.info("duration : {}", duration);
                deco = deco + Math.max(0L, 36L - duration);
                log.info("deco : {}", deco);
            }

            // Zero when no terminal was decommissioned in the window.
            return deco;
        } catch (NoResultException e) {
            return 0L;
        }
    }

    /**
     * Get SLM files from custom table to put it in iterator
     *
     * @return items
     */
    public Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(boolean isSelfDeclarationJob) {

        // Rows are gathered in the order REJECTED, RECEIVED, PARTIAL, and the flag restricts them
        // to self declaration files or to the others. The result is always a present Optional,
        // holding an empty iterator when nothing is pending.
        List<CustomTableRecordDto> customEntityInstances;
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getSendgridUnsynchListByStatus("REJECTED", isSelfDeclarationJob);
        List<CustomTableRecordDto> receivedCustomEntityInstances = getSendgridUnsynchListByStatus("RECEIVED", isSelfDeclarationJob);
        List<CustomTableRecordDto> partialCustomEntityInstances = getSendgridUnsynchListByStatus("PARTIAL", isSelfDeclarationJob);

        customEntityInstances = Stream
                .concat(Stream
                        .concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()), partialCustomEntityInstances.stream())
                .collect(Collectors.toList());

        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }

    /**
     * Filters the SLM_FILE custom table on STATUS and on the SELF_DECLARATION column. A null value
     * list from the API becomes an empty list, so callers can always stream it.
     */
    private List<CustomTableRecordDto> getSendgridUnsynchListByStatus(String status, boolean isSelfDeclarationJob) {

        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        filters.put("SELF_DECLARATION", isSelfDeclarationJob);
        pagingAndFilteringUnsynch.setFilters(filters);

        List<CustomTableRecordDto> customTable = customTableApi.list("SLM_FILE", pagingAndFilteringUnsynch).getCustomTableData().getValues();

        if (customTable != null) {
            return customTable;
        }

        return Collections.emptyList();
    }

    /**
     * Get GEMS files from custom table to put it in iterator
     *
     * @return items
     */
    public Optional<Iterator<CustomTableRecordDto>> initGemsDailyReportJobsAndGetDataToProcess() {

        // Same three-status merge for GEMS_FILE, without a self declaration filter. The rows are
        // then sorted ascending by filename, so files are handed out in name order, and each row's
        // filename value must be a String.
        List<CustomTableRecordDto> customEntityInstances;
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getCustomTableGEMSByStatus("REJECTED");
        List<CustomTableRecordDto> receivedCustomEntityInstances = getCustomTableGEMSByStatus("RECEIVED");
        List<CustomTableRecordDto> partialCustomEntityInstances = getCustomTableGEMSByStatus("PARTIAL");

        customEntityInstances = Stream
                .concat(Stream
                        .concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()), partialCustomEntityInstances.stream())
                .collect(Collectors.toList());

        return Optional.of(new SynchronizedIterator(customEntityInstances.stream().sorted(Comparator.comparing(c -> (String) c.getValues().get("filename"))).collect(Collectors.toList())));
    }

    /**
     * GEMS_FILE counterpart of the SLM lookup, filtering on STATUS only, with the same mapping of
     * null to an empty list.
     */
    private List<CustomTableRecordDto> getCustomTableGEMSByStatus(String status) {

        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);

        pagingAndFilteringUnsynch.setFilters(filters);

        List<CustomTableRecordDto> customTable = customTableApi.list("GEMS_FILE", pagingAndFilteringUnsynch).getCustomTableData().getValues();

        if (customTable != null) {
            return customTable;
        }

        return Collections.emptyList();
    }

    /**
     * Read the report request from the JSON file
     *
     * @return ReportRequestDTO : json
     */
    public ReportRequestDTO generateJson(String filename) {
        // Jackson maps the file at this path onto ReportRequestDTO. Read and parse errors are both
        // IOExceptions, so either one is logged with the part of the name before the first
        // underscore, and null is returned. checkDataCoherence turns that null into an empty
        // terminal list.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO.class);

        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
        }
        return null;

    }

     /**
     * Read the V2 report request from the JSON file
     *
     * @return ReportRequestDTO : json
     */
    public ReportRequestDTO_V2 generateJsonV2(String filename) {
        // V2 form of generateJson. A null result is turned into an empty terminal list by
        // checkDataCoherenceV2.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO_V2.class);

        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Read the GEMS daily report from the JSON file
     *
     * @param filename filename
     * @return TerminalDecLostSwapRequestDTO : json
     */
    public TerminalDecLostSwapRequestDTO generateGEMSDailyReportJson(String filename) {
        // Reads a GEMS daily report into TerminalDecLostSwapRequestDTO. It returns null on any
        // read or parse failure, so callers must check the result.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), TerminalDecLostSwapRequestDTO.class);

        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get TerminalDecLostSwapRequestDTO ");
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Get serial numbers of terminals from the data DTO passed in parameter
     *
     * @param reportTerminalRequestDTOs data with terminals from json
     * @return serial numbers of terminals
     */
    private List<String> getSerialNumbersOfTerminals(List<ReportTerminalRequestDTO> reportTerminalRequestDTOs) {
        // One entry per terminal, including null serials and repeats. checkForDuplicatedTerminals
        // needs the repeats kept so that it can detect them.
        return reportTerminalRequestDTOs.stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
    }

    /**
     * Get serial numbers of terminals from postSapDTOs, the data DTO passed in parameter V2
     *
     * @param postSapDTOs data with terminals from json
     * @return serial numbers of terminals
     */
    private List<String> getSerialNumbersOfTerminalsV2(List<PostSapDTO> postSapDTOs) {
        // Flattens up to five serials per terminal, skipping blank ones. A terminal with sn1 and
        // sn3 set adds two entries, and a null postSap list yields an empty list.
        if (postSapDTOs == null) {
            return Collections.emptyList();
        }
        List<String> serialNumberList = new ArrayList<>();
        postSapDTOs.forEach(postSapDTO -> {
            postSapDTO.getTerminals().forEach(terminal -> {
                if (StringUtils.isNotBlank(terminal.getSn1())) {
                    serialNumberList.add(terminal.getSn1());
                }
                if (StringUtils.isNotBlank(terminal.getSn2())) {
                    serialNumberList.add(terminal.getSn2());
                }
                if (StringUtils.isNotBlank(terminal.getSn3())) {
                    serialNumberList.add(terminal.getSn3());
                }
                if (StringUtils.isNotBlank(terminal.getSn4())) {
                    serialNumberList.add(terminal.getSn4());
                }
                if (StringUtils.isNotBlank(terminal.getSn5())) {
                    serialNumberList.add(terminal.getSn5());
                }
            });
        });

        return serialNumberList;
    }

    /**
     * Get serial numbers count of terminals from postSapDTOs, the data DTO passed in parameter V2
     *
     * @param postSapDTOs data with terminals from json
     * @return serial numbers count of terminals
     */
    private Integer getCountSerialNumbersOfTerminalsV2(List<PostSapDTO> postSapDTOs) {
        // Counts terminals rather than serials: a terminal with any non-blank slot adds one. For
        // example, a terminal with sn1 and sn3 counts 1 here but gives two serials above. The
        // AtomicReference only exists so the lambdas can update the running total.
        if (postSapDTOs == null) {
            return 0;
        }
        AtomicReference<Integer> result = new AtomicReference<>(0);

        postSapDTOs.forEach((PostSapDTO postSapDTO) -> {
            postSapDTO.getTerminals().forEach(terminal -> {
                if (StringUtils.isNotBlank(terminal.getSn1())
                        || StringUtils.isNotBlank(terminal.getSn2())
                        || StringUtils.isNotBlank(terminal.getSn3())
                        || StringUtils.isNotBlank(terminal.getSn4())
                        || StringUtils.isNotBlank(terminal.getSn5())) {
                    result.getAndSet(result.get() + 1);
                }
            });
        });

        return result.get();
    }

    /**
     * Check data coherence of the report file
     *
     * @param reportRequestDTO     data from json file
     * @param isSelfDeclarationJob is self declaration job
     * @param completed            status list to update customTable line
     * @throws IngenicoBusinessException the ingenico business exception
     */
    public List<TerminalDTO> checkDataCoherence(ReportRequestDTO reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, StringBuilder errorHistory, Map<String, Integer> subscriptionKoMap) throws IngenicoBusinessException {
        // Turns one V1 report into TerminalDTOs and appends exactly one flag to completed per
        // sales entry: false when the subscription is missing, when a check throws, or when the
        // already-received lookup fails, and true otherwise. A null report returns an empty list
        // and adds no flag.
        Date gid = null;
        if (reportRequestDTO == null) {
            return new ArrayList<>();
        }
        log.info(reportRequestDTO.toString());
        // GIDate is optional and must be dd/MM/yyyy. On a parse failure it stays null and a note
        // is added to errorHistory. SimpleDateFormat is lenient by default, so an out-of-range day
        // rolls into the next month instead of failing.
        if (reportRequestDTO.getGidate() != null && !reportRequestDTO.getGidate().isBlank()) {
            try {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                java.util.Date d = df.parse(reportRequestDTO.getGidate());
                gid = new Date(d.getTime());
            } catch (ParseException | NullPointerException e) {
                errorHistory.append(" *GIDate malformed for salesOrg ".concat(reportRequestDTO.getSalesOrg()));
            }
        }
        // Get terminalDTO List
        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        String customerId = reportRequestDTO.getCustomerId();
        if (null != reportRequestDTO) {

            for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {
                List<String> serialNumberList = getSerialNumbersOfTerminals(reportSalesRequestDTO.getTerminals());
                // The sales document code is tried first. Only when it is null are the external
                // reference and tracker used.
                Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());

                // If subscription is not found
                if (subscription == null) {
                    completed.add(false);
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s not found for terminals %s.", customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                    // KO counts are keyed by sales document and summed across entries. For
                    // example, two failed entries for S1 with 3 and 2 serials give S1 = 5.
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                // Self declaration and SLM check
                if (isSelfDeclarationJob && subscription.getServiceInstances().stream().noneMatch(si -> si.getCode().equals("PR_SELF_DECLARATION"))) {
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s does not have SELF service for terminals %s.", customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                } else if (subscription.getServiceInstances().stream().noneMatch(si -> si.getCode().equals("PR_SLM_SERVER"))) {
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s does not have SLM service for terminals %s.", customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                }
                // Check the duplication of serial numbers and that terminals are already bound to another subscription

                try {
                    // Duplicates are checked before ownership. Either failure marks the entry
                    // false and counts all of its serials as KO.
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    errorHistory.append("\n*").append(e.getMessage());
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    completed.add(false);
                    continue;
                }

                // Copied into an effectively final local so that the mapping lambda below can
                // capture it.
                Date finalGiD = gid;
                List<String> alreadyReceived = new ArrayList<>();
                // Fills alreadyReceived and removes those serials from serialNumberList. It
                // returns true only when the lookup itself failed, and in that case it has already
                // added the false flag.
                if (checkAlreadyReceivedSerialNumbers(completed, jobExecutionResult, errorHistory, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived)) {
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                // Remove already received terminals
                List<ReportTerminalRequestDTO> terminals = reportSalesRequestDTO.getTerminals()
                        .stream()
                        .filter(t -> terminalIsNotReceived(t, alreadyReceived))
                        .collect(Collectors.toList());
                // The note counts only the serials skipped in this entry.
                if (!alreadyReceived.isEmpty()) {
                    errorHistory.append("\n*").append(alreadyReceived.size()).append(" terminals already billed for the period");
                }
                // V1 terminals carry no command post, so each DTO gets null there. That null is
                // the key updateServiceQuantity counts under.
                terminalDTOList.addAll(terminals.stream()
                        .map(t -> getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, null, finalGiD))
                        .collect(Collectors.toList())
                );

                // An entry whose terminals were all already received still counts as completed,
                // even though it adds no DTO.
                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    /**
     * A non-null code is searched only by code, with no fallback, so an unknown code gives null.
     * With a null code the tracker name and external reference are used, and List.of rejects a
     * null tracker name.
     */
    public Subscription findSubscriptionByCodeOrExternalCode(String code, String externalReference, String trackerName) {
        Subscription subscription;

        // If sales doc code is present
        if (code != null) {
            subscription = subscriptionService.findByCode(code);
        } else {    // Else we search by external code and tracker name
            String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(List.of(trackerName), externalReference);
            if (subscriptionCode == null)
                return null;
            subscription = subscriptionService.findByCode(subscriptionCode);
        }
        return subscription;
    }

    /**
     * Check data coherence of the report file V2
     *
     * @param reportRequestDTO     data from json file
     * @param isSelfDeclarationJob is self declaration job
     * @param completed            status list to update customTable line
     * @throws IngenicoBusinessException the ingenico business exception
     */
    public List<TerminalDTO> checkDataCoherenceV2(ReportRequestDTO_V2 reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, StringBuilder errorHistory, Map<String, Integer> subscriptionKoMap) throws IngenicoBusinessException {
        // V2 differs from V1 in several ways. The subscription is looked up by sales document
        // only. KO counts are in terminals rather than serials. GIDate is parsed inside each sales
        // entry. No service-presence warnings are written. Each postSap group supplies the command
        // post for its terminals. The one-flag-per-entry rule on completed still holds.
        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {
                List<String> serialNumberList = getSerialNumbersOfTerminalsV2(reportSalesRequestDTO.getPostSap());
                Integer serialNumberCount = getCountSerialNumbersOfTerminalsV2(reportSalesRequestDTO.getPostSap());

                Subscription subscription = subscriptionService.findByCode(reportSalesRequestDTO.getSalesDoc());

                // If subscription is not found
                if (subscription == null) {
                    String message = String.format("subscription with code %s or external ref %s not found, %d terminals rejected", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), serialNumberCount);
                    log.warn(message);
                    errorHistory.append("\n*").append(message);
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberCount, Integer::sum);
                    completed.add(false);
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                // Check the duplication of serial numbers and that terminals are already bound to another subscription
                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    completed.add(false);
                    errorHistory.append("\n*").append(e.getMessage());
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberCount, Integer::sum);
                    continue;
                }

                Date gid = null;
                if (reportRequestDTO.getGidate() != null && !reportRequestDTO.getGidate().isBlank()) {
                    try {
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        java.util.Date d = df.parse(reportRequestDTO.getGidate());
                        gid = new Date(d.getTime());
                    } catch (ParseException | NullPointerException e) {
                        errorHistory.append("\n*").append("GIDate malformed for salesOrg ".concat(reportRequestDTO.getSalesOrg()));
                    }
                }

                Date finalGid = gid;
                List<String> alreadyReceived = new ArrayList<>();
                if (checkAlreadyReceivedSerialNumbers(completed, jobExecutionResult, errorHistory, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived)) {
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberCount, Integer::sum);
                    continue;
                }
                // A V2 terminal is dropped when any one of its serials was already received, not
                // just that slot.
                List<TerminalDTO> terminals = reportSalesRequestDTO.getPostSap()
                        .stream()
                        .flatMap(postSapDTO -> postSapDTO.getTerminals()
                                .stream()
                                .filter(terminal -> terminalIsNotReceived_V2(terminal, alreadyReceived))
                                .map(terminal -> getTerminalDTO_V2(billingAccount, subscription, terminal, isSelfDeclarationJob, postSapDTO.getCommandPost(), finalGid))
                        )
                        .collect(Collectors.toList());
                terminalDTOList.addAll(terminals);

                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    /**
     * V1 terminals have a single serial, so a single membership test is enough.
     */
    private boolean terminalIsNotReceived(ReportTerminalRequestDTO terminal, List<String> alreadyReceived) {
        return !alreadyReceived.contains(terminal.getSn());
    }

    /**
     * Every slot is tested, so one already-received serial excludes the whole multi-serial
     * terminal.
     */
    private boolean terminalIsNotReceived_V2(ReportTerminalRequestDTO_V2 terminal, List<String> alreadyReceived) {
        return !alreadyReceived.contains(terminal.getSn1())
                && !alreadyReceived.contains(terminal.getSn2())
                && !alreadyReceived.contains(terminal.getSn3())
                && !alreadyReceived.contains(terminal.getSn4())
                && !alreadyReceived.contains(terminal.getSn5());
    }

    /**
     * Shared by both coherence checks. It mutates both caller lists: matches are added to
     * alreadyReceived and their first occurrence is removed from serialNumberList. It returns true
     * only when the lookup threw, after recording the message and a false flag.
     */
    private boolean checkAlreadyReceivedSerialNumbers(List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, StringBuilder errorHistory, List<String> serialNumberList, String month, List<String> alreadyReceived) {

        try {
            alreadyReceived.addAll(findAlreadyReceivedSerialNumbers(month, serialNumberList));
            if (alreadyReceived.isEmpty()) {
                return false;
            }
            // Remove from list the serial number that has already been received
            log.warn("Terminals {} already registered for this month", alreadyReceived);
            alreadyReceived.forEach(serialNumberList::remove);
        } catch (IngenicoBusinessException e) {
            log.warn(e.getMessage());
            errorHistory.append("*".concat(e.getMessage()));
            completed.add(false);
            return true;
        }
        return false;
    }

    /**
     * Throws when an RC_CH_SLM_SERVER wallet operation already exists for the subscription and
     * period, and returns quietly otherwise.
     */
    private void checkExistenceOfWalletOperation(Subscription subscription, String period) throws IngenicoBusinessException {
        WalletOperation walletOperation = walletOperationServiceIngenico.findBySubscriptionAndPeriodAndCode(subscription, period, "RC_CH_SLM_SERVER");
        if (walletOperation != null) {
            throw new IngenicoBusinessException("Wallet Operation with code {} already exist", "RC_CH_SLM_SERVER");
        }
    }

    /**
     * Check if the ReportRequestDTO contains some duplicated terminals (serial number duplicated)
     *
     * @param serialNumberList List of serial number
     * @throws IngenicoBusinessException if a serial number appears more than once
     */
    public static void checkForDuplicatedTerminals(List<String> serialNumberList, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        // HashSet.add returns false on a repeat, and that repeat then throws after the whole list
        // size is counted as warnings. Repeated nulls pass because of the null test. For example,
        // [A, B, A] throws at the third element, while [null, null] does not.
        Set<String> uniqueTerminals = new HashSet<>();
        for (String serialNumber : serialNumberList) {
            if (!uniqueTerminals.add(serialNumber) && serialNumber != null) {
                jobExecutionResult.addNbItemsProcessedWithWarning(serialNumberList.size());
                throw new IngenicoBusinessException("There is duplicated terminals in the file");
            }
        }
    }

    /**
     * Find list of terminals who have been to already received.
     *
     * @param month            Month
     * @param serialNumberList List of serial number
     * @return Serial number
     */
    public List<String> findAlreadyReceivedSerialNumbers(String month, List<String> serialNumberList) {
        // Rows come back as Object arrays, and every non-null column value of every row is turned
        // into a string. For example, a row [A, null, C] yields A and C.
        try {
            List<Object[]> terminalListResults = getEntityManager()
                    .createNamedQuery("Terminal.getTerminalsByPeriodAndActivated")
                    .setParameter("month", month)
                    .setParameter("serialNumberList", serialNumberList)
                    .getResultList();

            if (terminalListResults.isEmpty()) {
                return Collections.emptyList();
            }
            return terminalListResults.stream()
                    .flatMap(Arrays::stream)
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Transform TerminalDTO to SubscriptionTerminalDTO to count quantities for service instances
     *
     * @param terminalDTOList List of terminal DTO
     * @return Map of subscription terminal DTO
     */
    private Map<String, SubscriptionTerminalDTO> toSubscriptionTerminalDTO(List<TerminalDTO> terminalDTOList) {
        // Groups DTOs by subscription code, keeping the tracker and external reference of the
        // first DTO seen. Terminals are then counted per command post, with null as a key for
        // those without one. For example, two terminals on post P1 and one without a post in S
        // give S with {P1=2, null=1}.
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = new HashMap<>();
        terminalDTOList.forEach(terminal -> {
            SubscriptionTerminalDTO subscriptionTerminalDTO = salesDocAndSubTerminalDTOMap.get(terminal.getSubscriptionCode());
            if (subscriptionTerminalDTO == null) {
                subscriptionTerminalDTO = new SubscriptionTerminalDTO(terminal.getSubscriptionCode(), terminal.getTrackerName(), terminal.getExternalReference());
                salesDocAndSubTerminalDTOMap.put(terminal.getSubscriptionCode(), subscriptionTerminalDTO);
            }

            subscriptionTerminalDTO.getCommandPostAndQuantityMap().merge(terminal.getCommandPost(), 1L, Long::sum);
        });

        return salesDocAndSubTerminalDTOMap;
    }

    /**
     * Update service instance with quantity (the number of terminals) for a subscription
     *
     * @param terminalDTOList List of terminalDTO
     * @param jobExecutionResult job execution result
     */
    public void updateServiceQuantity(List<TerminalDTO> terminalDTOList, JobExecutionResultImpl jobExecutionResult) {

        // V1 quantity update. For each subscription, the first service instance whose code
        // contains SLM receives the count stored under the null command post key, which is where
        // V1 DTOs land.
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);

        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
            Subscription subscription = findSubscriptionByCodeOrExternalCode(v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
            if (subscription == null) {
                log.warn("subscription with code {} or externalReference {} and tracker {} not found", v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
                return;
            }
            Optional<ServiceInstance> serviceInstanceOptional = subscription.getServiceInstances().stream().filter(si -> si.getCode().contains("SLM")).findFirst();
            if (serviceInstanceOptional.isPresent()) {
                ServiceInstance serviceInstance = serviceInstanceOptional.get();
                long nbTerminals = v.getCommandPostAndQuantityMap().get(null);
                // On the BC_ANDROID_MONTHLY_25TH cycle the quantity is replaced by this file's
                // count. On other cycles the count is added, so an existing 4 plus 3 new terminals
                // gives 7.
                if (subscription.getBillingCycle().getCode().contains("BC_ANDROID_MONTHLY_25TH")) {
                    serviceInstance.setQuantity(BigDecimal.valueOf(nbTerminals));
                } else {
                    serviceInstance.setQuantity(serviceInstance.getQuantity().add(BigDecimal.valueOf(nbTerminals)));
                }
                log.info("update serviceInstance {} with quantity {}", serviceInstance.getId(), serviceInstance.getQuantity());
                serviceInstanceService.update(serviceInstance);
            } else {
                log.error("no SLM service available for subscription {}", subscription.getCode());
                jobExecutionResult.addReport("no SLM service available for subscription " + subscription.getCode());
            }
        });
    }

    /**
     * Update service instance with quantity (the number of terminals) for a subscription V2
     *
     * @param terminalDTOList List of terminalDTO
     * @param errorHistory errorHistory to report
     */
    public void updateServiceQuantityV2(Boolean isSelfDeclaration, StringBuilder errorHistory, List<TerminalDTO> terminalDTOList) {

        // V2 quantity update, run per subscription and then per command post. The service instance
        // is matched by its COMMAND_POST attribute. A missing subscription or a missing instance
        // only adds a note to errorHistory and skips that group.
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);

        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
            Subscription subscription = subscriptionService.findByCode(v.getSubscriptionCode());
            if (subscription == null) {
                errorHistory.append("\n*").append("*subscription is null for code ").append(v.getSubscriptionCode());
                return;
            }
            v.getCommandPostAndQuantityMap().forEach((commandPostValue, nbTerminals) -> {
                log.warn("Command Post: {}", commandPostValue);
                Optional<ServiceInstance> serviceInstance = subscription.getServiceInstances().stream()
                        .filter(si -> {
                            List<AttributeInstance> attributeInstance = si.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST")).collect(Collectors.toList());
                            List<AttributeInstance> attributeInstance2 = attributeInstance.stream().filter(ai -> ai.getStringValue().equals(commandPostValue)).collect(Collectors.toList());
                            return !attributeInstance2.isEmpty();
                        })
                        .findFirst();
                log.warn("serviceInstance empty: {}", serviceInstance.isEmpty());
                if (serviceInstance.isEmpty()) {
                    String warningLog = String.format("ServiceInstance not found for the %s and the commandPost (attributeInstance) entered in the JSON file",
                            subscription);
                    errorHistory.append("\n").append(warningLog);
                    logger.log(Level.WARNING, warningLog);
                    return;
                }

                serviceInstance.ifPresent(si -> {
                    // Replacement applies only to an SLM-coded instance on the
                    // BC_ANDROID_MONTHLY_25TH cycle. Otherwise the count is added, with a null
                    // quantity taken as zero, so null plus 3 gives 3.
                    if (si.getCode().contains("SLM") && subscription.getBillingCycle().getCode().contains("BC_ANDROID_MONTHLY_25TH")) {
                        si.setQuantity(BigDecimal.valueOf(nbTerminals));
                    } else {
                        BigDecimal quant = si.getQuantity() == null ? new BigDecimal(0) : si.getQuantity();
                        quant = quant.add(BigDecimal.valueOf(nbTerminals));
                        si.setQuantity(quant);
                        log.warn("SI.getQuantity: {}", si.getQuantity());
                    }

                });
                log.warn("saving service instance");
                serviceInstanceService.update(serviceInstance.get());
                // Flushed straight away so the new quantity reaches the database before a one-shot
                // charge is applied for the same instance.
                serviceInstanceService.getEntityManager().flush();

                // For self declaration files, each command post group is charged with its terminal
                // count as the quantity.
                if(isSelfDeclaration){
                    ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto= getShotChargeInstanceRequestDto(serviceInstance.get(), BigDecimal.valueOf(nbTerminals));
                    subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
                }
            });
            log.warn("Exit");
        });
    }

    /**
     * Builds the OS_CH_SELF_DECLARATION charge request for the service instance's subscription.
     * The amount with and the amount without tax both get the same value from
     * calculateExceptionalCharge, the operation date is now, and a wallet is requested.
     */
    private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(ServiceInstance serviceInstance, BigDecimal quantity) {
        var billedAmount = calculateExceptionalCharge(serviceInstance);
        ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
        oneShotChargeInstanceRequestDto.setQuantity(quantity);
        oneShotChargeInstanceRequestDto.setCreateWallet(true);
        oneShotChargeInstanceRequestDto.setOneShotCharge("OS_CH_SELF_DECLARATION");
        oneShotChargeInstanceRequestDto.setSubscription(serviceInstance.getSubscription().getCode());
        oneShotChargeInstanceRequestDto.setAmountWithoutTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setAmountWithTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setOperationDate(new java.util.Date());
        oneShotChargeInstanceRequestDto.setCustomFields(buildCustomFields(serviceInstance));
        return oneShotChargeInstanceRequestDto;
    }

    /**
     * Adds two custom fields. CF_OS_COMMAND_POST takes the instance's COMMAND_POST attribute.
     * CF_OS_END_OF_PERIOD takes the next charge date of the first recurring charge that has one,
     * and is null when none does.
     */
    private static CustomFieldsDto buildCustomFields(ServiceInstance serviceInstance) {
        var commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST");
        CustomFieldDto commandPostCF = new CustomFieldDto();
        commandPostCF.setCode("CF_OS_COMMAND_POST");
        commandPostCF.setStringValue(commandPost);

        var chargeInstance = serviceInstance.getRecurringChargeInstances().stream().filter(ci -> ci.getNextChargeDate() != null).findFirst();
        var nextInvoiceDate = chargeInstance.map(RecurringChargeInstance::getNextChargeDate).orElse(null);
        CustomFieldDto EndOfPeriodCF = new CustomFieldDto();
        EndOfPeriodCF.setCode("CF_OS_END_OF_PERIOD");
        EndOfPeriodCF.setDateValue(nextInvoiceDate);

        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.getCustomField().add(commandPostCF);
        customFieldsDto.getCustomField().add(EndOfPeriodCF);
        return customFieldsDto;
    }

    /**
     * The amount is the ZA01 unit amount multiplied by the month count that DateUtils gives from
     * the start of the current period to the next charge date. When no recurring charge has a
     * date, the billing account's next invoice date is used instead. For example, a unit of 10.0
     * over 3 months gives 30.0.
     */
    private static double calculateExceptionalCharge(ServiceInstance service) {
        var unitAmount = getUnitAmount(service);
        var chargeInstance = service.getRecurringChargeInstances().stream().filter(ci -> ci.getNextChargeDate() != null).findFirst();
        var nextInvoiceDate = chargeInstance.isPresent() ? chargeInstance.get().getNextChargeDate() : service.getSubscription().getUserAccount().getBillingAccount().getNextInvoiceDate();
        var billingDate = DateUtils.getStartDateOfPeriod(LocalDateTime.now());
        var nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        var monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        return unitAmount * monthBetween;
    }

    /**
     * Reads the first ZA01 attribute's double value, and gives 0 when the service instance has no
     * such attribute.
     */
    private static Double getUnitAmount(ServiceInstance service) {
        var attributeInstance = service
                .getAttributeInstances()
                .stream()
                .filter(qt -> qt.getAttribute().getCode().equals("ZA01"))
                .findFirst();
        return attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0;
    }

    /**
     * Check if the terminals present in the serialNumberList are already in another subscription
     *
     * @param serialNumberList     List of serial number
     * @param isSelfDeclarationJob Is it a self declaration job
     * @param subscriptionCode     Subscription Code
     * @throws IngenicoBusinessException if some terminals are already bound to another subscription
     */
    public void checkTerminalsInError(List<String> serialNumberList, boolean isSelfDeclarationJob, String subscriptionCode, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        // For a self declaration job, any existing terminal with one of the serials is a conflict.
        // Otherwise only terminals owned by another subscription are. The warning count uses that
        // conflicting set.
        List<Terminal> terminalInErrorList;

        if (isSelfDeclarationJob) {
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
        } else {
            terminalInErrorList = findTerminalsBySerialNumberAndNotThisSubscription(subscriptionCode, serialNumberList);
        }

        if (!terminalInErrorList.isEmpty()) {
            jobExecutionResult.addNbItemsProcessedWithWarning(terminalInErrorList.size());
            // The message is built from every terminal holding the serials, including ones on this
            // subscription. Serials are grouped by slot, so two terminals with sn1 A and B plus
            // one with sn2 C read [A,B] [C].
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);

            List<String> serialNumbersMessage = new ArrayList<>();

            String message1 = terminalInErrorList.stream()
                    .map(Terminal::getSerialNumber1)
                    .filter(Objects::nonNull)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.joining(","));
            if (StringUtils.isNotBlank(message1)) {
                serialNumbersMessage.add(message1);
            }

            String message2 = terminalInErrorList.stream()
                    .map(Terminal::getSerialNumber2)
                    .filter(Objects::nonNull)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.joining(","));
            if (StringUtils.isNotBlank(message2)) {
                serialNumbersMessage.add(message2);
            }

            String message3 = terminalInErrorList.stream()
                    .map(Terminal::getSerialNumber3)
                    .filter(Objects::nonNull)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.joining(","));
            if (StringUtils.isNotBlank(message3)) {
                serialNumbersMessage.add(message3);
            }

            String message4 = terminalInErrorList.stream()
                    .map(Terminal::getSerialNumber4)
                    .filter(Objects::nonNull)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.joining(","));
            if (StringUtils.isNotBlank(message4)) {
                serialNumbersMessage.add(message4);
            }

            String message5 = terminalInErrorList.stream()
                    .map(Terminal::getSerialNumber5)
                    .filter(Objects::nonNull)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.joining(","));
            if (StringUtils.isNotBlank(message5)) {
                serialNumbersMessage.add(message5);
            }

            throw new IngenicoBusinessException("Terminals are already bound to another subscription [" + String.join("] [", serialNumbersMessage) +"]");
        }
    }

    /**
     * Get the TerminalDTO object for the Terminal International declaration procedure of the serial number,
     * the product number, the subscription code, the subscription name, the command post,
     * the first connection date and the last.
     *
     * @param billingAccount                 the billingAccount
     * @param subscription                   the subscription
     * @param reportTerminalRequestDTO       the REPORT TERMINAL REQUEST DTO data with terminals from json
     * @param isSelfDeclarationJob           is self declaration job
     * @param commandPost                    the command post for international terminals
     * @return the terminal DTO built from the subscription and the report data
     */
    public TerminalDTO getTerminalDTO(BillingAccount billingAccount, Subscription subscription, ReportTerminalRequestDTO reportTerminalRequestDTO, boolean isSelfDeclarationJob, String commandPost, Date giDate) {

        // V1 DTO: only slot 1 is filled. The connection dates are today at midnight for self
        // declaration and are parsed as yyyy-MM-dd from the report otherwise. Each terminal
        // carries a licence quantity of "1".
        TerminalDTO terminalDTO = new TerminalDTO();

        terminalDTO.setBillingAccountCode(billingAccount.getCode());
        terminalDTO.setSerialNumber1(reportTerminalRequestDTO.getSn());
        terminalDTO.setProductNumber1(reportTerminalRequestDTO.getPn());

        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        if (StringUtils.isNotBlank(commandPost)) {
            terminalDTO.setCommandPost(commandPost);
        }

        if (isSelfDeclarationJob) {
            terminalDTO.setLastConnection(getCurrentDate());
            terminalDTO.setFirstConnection(getCurrentDate());
        } else {
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(), "yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(), "yyyy-MM-dd"));
        }

        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();
        terminalLicenceDTO.setQuantity("1");
        terminalDTO.setLicenceDTO(terminalLicenceDTO);
        terminalDTO.setGiDate(giDate);
        return terminalDTO;
    }

    /**
     * Get the TerminalDTO object for the Terminal International declaration V2 procedure of the serial number,
     * the product number, the subscription code, the subscription name, the command post,
     * the first connection date and the last.
     *
     * @param billingAccount                 the billingAccount
     * @param subscription                   the subscription
     * @param reportTerminalRequestDTO       the REPORT TERMINAL REQUEST DTO data with terminals from json
     * @param isSelfDeclarationJob           is self declaration job
     * @param commandPost                    the command post for international terminals
     * @param giDate                         GI Date
     * @return the terminal DTO built from the subscription and the report data
     */
    public TerminalDTO getTerminalDTO_V2(BillingAccount billingAccount, Subscription subscription, ReportTerminalRequestDTO_V2 reportTerminalRequestDTO, boolean isSelfDeclarationJob, String commandPost, Date giDate) {

        // V2 DTO: the report id must be numeric text, since Long.parseLong throws otherwise. All
        // five serial and product slots are copied as given, blank ones included.
        TerminalDTO terminalDTO = new TerminalDTO();

        terminalDTO.setBillingAccountCode(billingAccount.getCode());
        terminalDTO.setId(Long.parseLong(reportTerminalRequestDTO.getId()));
        terminalDTO.setSerialNumber1(reportTerminalRequestDTO.getSn1());
        terminalDTO.setProductNumber1(reportTerminalRequestDTO.getPn1());

        terminalDTO.setSerialNumber2(reportTerminalRequestDTO.getSn2());
        terminalDTO.setProductNumber2(reportTerminalRequestDTO.getPn2());

        terminalDTO.setSerialNumber3(reportTerminalRequestDTO.getSn3());
        terminalDTO.setProductNumber3(reportTerminalRequestDTO.getPn3());

        terminalDTO.setSerialNumber4(reportTerminalRequestDTO.getSn4());
        terminalDTO.setProductNumber4(reportTerminalRequestDTO.getPn4());

        terminalDTO.setSerialNumber5(reportTerminalRequestDTO.getSn5());
        terminalDTO.setProductNumber5(reportTerminalRequestDTO.getPn5());

        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        if (StringUtils.isNotBlank(commandPost)) {
            terminalDTO.setCommandPost(commandPost);
        }

        if (isSelfDeclarationJob) {
            terminalDTO.setLastConnection(getCurrentDate());
            terminalDTO.setFirstConnection(getCurrentDate());
        } else {
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(), "yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(), "yyyy-MM-dd"));
        }

        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();
        terminalLicenceDTO.setQuantity("1");
        terminalDTO.setLicenceDTO(terminalLicenceDTO);
        terminalDTO.setGiDate(giDate);

        return terminalDTO;
    }

    /**
     * Get the current date
     *
     * @return the current date truncated to the day (yyyy-MM-dd)
     */
    private java.util.Date getCurrentDate() {
        // Formatting and reparsing drops the time of day, giving midnight today in the JVM default
        // time zone. It returns null only if that parse fails.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(new java.util.Date());
            java.util.Date date = sdf.parse(formattedDate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Update the SLM_FILE custom table record.
     *
     * @param customEntityInstance the record to update
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableSLM(CustomTableRecordDto customEntityInstance, String status, String errorHistory, Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        // Writes a new record carrying the original row's id and table name. STATUS is given,
        // UPDATED is now and EXECUTION_COUNT goes up by one, so a stored 2 becomes 3 and a missing
        // value becomes 1. Any failure is logged and swallowed, so the job goes on.
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new java.util.Date());
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ? Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 : 1;
            properties.put("EXECUTION_COUNT", executionCount);
            // The subscription summary is written first, in Map.toString form such as {S1={KO=3},
            // S2={OK=5}}, followed by a newline and the collected errors. HashMap gives the
            // subscriptions no fixed order.
            properties.put("ERROR_HISTORY", buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap) + "\n" + errorHistory);
            customTableRecordDto.setValues(properties);

            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());

            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update SLM_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    /**
     * Update the GEMS_FILE custom table record.
     *
     * @param customEntityInstance the record to update
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableGEMS(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
        // GEMS_FILE counterpart with the same id, count and error handling. The error text is
        // stored as given, without a subscription summary.
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new java.util.Date());
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ? Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 : 1;
            properties.put("EXECUTION_COUNT", executionCount);
            properties.put("ERROR_HISTORY", errorHistory);
            customTableRecordDto.setValues(properties);

            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("GEMS_FILE");
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());

            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update GEMS_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    /**
     * Get file path toward chroot directory for SLM.
     *
     * @param fileName File name
     * @return the file path
     */
    public String getPathForSLMFile(String fileName, String customerCode) {
        // Joins the current user's provider chroot, SLM, the customer code and the file name with
        // the platform separator, giving root/SLM/customer/file.
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        return String.join(File.separator, providerRoot, "SLM", customerCode, fileName);
    }

    /**
     * Get file path toward chroot directory for GEMS.
     *
     * @param fileName File name
     * @return the file path
     */
    public String getPathForGEMSFile(String fileName, String eventDate) {
        // Same construction under a GEMS folder named after the event date string.
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        return String.join(File.separator, providerRoot, "GEMS", eventDate, fileName);
    }

    /**
     * The date is formatted with DateUtils.formatDateForSLM, which is the same formatter
     * addTerminal uses for the month of a new history entry.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, java.util.Date date) {
        return this.countBySubscriptionAndPeriod(subscription, DateUtils.formatDateForSLM(date));
    }

    public Long countBySubscriptionAndPeriod(Subscription subscription, String month) {
        // Any failure, including a missing result, is logged and reported as zero terminals.
        try {
            return (Long) getEntityManager()
                    .createNamedQuery("Terminal.getCountTerminalsBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("month", month)
                    .getSingleResult();
        } catch (Exception e) {
            log.error("Failed to count terminals for subscription {} and month {}", subscription.getCode(), month);
            return 0L;
        }

    }

    /**
     * setMaxResults(1) keeps only the first row in the named query's order. Null means the
     * subscription has no terminal returned by that query.
     */
    public Terminal findFirstActiveBySubscription(Subscription subscription) {
        try {
            List<Terminal> terminalList = getEntityManager()
                    .createNamedQuery("Terminal.getFirstActiveTerminalBySubscription")
                    .setParameter("subscription", subscription)
                    .setMaxResults(1)
                    .getResultList();

            if (terminalList.isEmpty()) {
                return null;
            }

            return terminalList.get(0);

        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Add the list of Terminals in terminalCreationRequestDTO.TerminalSerialNumberList
     * if the list size is equal to quantity of the subscription
     *
     * @param terminalCreationRequestDTO the terminal creation request
     * @return the result of each terminal addition
     * @throws IngenicoBusinessException if the subscription is not found, not active, not a self declaration one or the quantity does not match
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
        // The subscription must exist, be ACTIVE and have the PR_SELF_DECLARATION service, or a
        // business exception is thrown before anything is written.
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String subscriptionCode = terminalCreationRequestDTO.getBillingSubscriptionCode();
        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        if (subscription == null || !subscription.getStatus().equals(SubscriptionStatusEnum.ACTIVE)) {
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }
        if (subscription.getServiceInstances().stream().noneMatch(t -> t.getCode()
                .equals("PR_SELF_DECLARATION"))) {
            throw new IngenicoBusinessException("The subscription {} is not a self declaration subscription", subscriptionCode);
        }

        // The PR_SELF_DECLARATION service instance, whose presence was checked above, is used.
        ServiceInstance serviceInstance = subscription.getServiceInstances().stream()
                .filter(t -> t.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
        Long quantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
        // Only the text "true", in any letter case, makes a simulation. Any other value is a real
        // run.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");

        // The size check runs before duplicates are removed. With a quantity of 3, the list [A, A,
        // B] passes and then adds only A and B.
        if (terminalCreationRequestDTO.getTerminalSerialNumberList().size() != quantity.intValue()) {
            throw new IngenicoBusinessException("The subscription has {} declared terminals and you added {} terminals",
                    quantity.toString(), String.valueOf(terminalCreationRequestDTO.getTerminalSerialNumberList().size()));
        }
        for (String serialNumber : terminalCreationRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
            terminalDecommissioningResponseDTOList.add(addTerminal(serialNumber, subscription, serviceInstance, isSimulation));
        }

        // The charge is applied for a real run, for the terminals that were added. Its quantity
        // is the number of distinct serial numbers added.
        long addedTerminals = terminalDecommissioningResponseDTOList.stream()
                .filter(terminal -> ActionStatusEnum.SUCCESS.equals(terminal.getStatus())).count();
        if (!isSimulation && addedTerminals > 0) {
            ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance, BigDecimal.valueOf(addedTerminals));
            subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
        }

        return terminalDecommissioningResponseDTOList;
    }

    /**
     * Add a terminal to the subscription, or only check that it can be added when simulating.
     *
     * @param serialNumber    the serial number of the terminal
     * @param subscription    the subscription
     * @param serviceInstance the service instance
     * @param isSimulation    whether the addition is only simulated
     * @return the result of the addition
     * @throws IngenicoBusinessException the ingenico business exception
     */
    public TerminalActionResponseDTO addTerminal(String serialNumber, Subscription subscription, ServiceInstance serviceInstance, Boolean isSimulation) throws IngenicoBusinessException {
        // The response starts as FAIL and only turns SUCCESS once the serial is known to be free.
        // A serial already in use gets a message naming which subscription owns it.
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        terminalDecommissioningResponseDTO.setSubscriptionCode(subscription.getCode());
        Terminal terminal = findTerminalBySerialNumber(serialNumber);

        if (terminal != null) {
            if (terminal.getSubscription().equals(subscription)) {
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to this subscription", ActionStatusEnum.FAIL));
            } else{
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to subscription " + terminal.getSubscription().getCode(), ActionStatusEnum.FAIL));
            }
            return terminalDecommissioningResponseDTO;
        }

        if (isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);

        }
        if (!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            // A real run creates the terminal for the current month, formatted as formatDateForSLM
            // does, with the self declaration type and no GI date.
            create(subscription, initDTO(subscription, serviceInstance, serialNumber), DateUtils.formatDateForSLM(new java.util.Date()), Offer.SELF_DECLARATION.getValue(), null);
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        return terminalDecommissioningResponseDTO;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void updateSlmFileStatus(List<Boolean> completed, CustomTableRecordDto customEntityInstance, String errorHistory, Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        // The outcome is read from the per-entry flags. All true gives DONE, which includes an
        // empty list. A mix gives PARTIAL, for example [true, false]. All false gives REJECTED.
        if (completed.stream().allMatch(Boolean::booleanValue)) {
            updateCustomTableSLM(customEntityInstance, "DONE", errorHistory, subscriptionKoMap, subscriptionOkMap);
        } else if (completed.stream().anyMatch(Boolean::booleanValue) && completed.stream().anyMatch(b -> !b)) {
            updateCustomTableSLM(customEntityInstance, "PARTIAL", errorHistory, subscriptionKoMap, subscriptionOkMap);
        } else if (completed.stream().noneMatch(Boolean::booleanValue)) {
            updateCustomTableSLM(customEntityInstance, "REJECTED", errorHistory, subscriptionKoMap, subscriptionOkMap);
        }
    }

    /**
     * GEMS files always end as DONE, with whatever errors were collected.
     */
    public void updateGemsFileStatus(CustomTableRecordDto customEntityInstance, String errorHistory) {
        updateCustomTableGEMS(customEntityInstance, "DONE", errorHistory);
    }

    /**
     * Merges the KO and OK counts per subscription, and either map may be null. For example, KO
     * {S1=2} with OK {S1=5, S2=1} gives {S1={KO=2, OK=5}, S2={OK=1}}.
     */
    public static Map<String, Map<String, Integer>> buildSubscriptionMap(Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        Map<String, Map<String, Integer>> subscriptionMap = new HashMap<>();
        Set<String> subscriptionSet = new HashSet<>();

        if (subscriptionKoMap != null && !subscriptionKoMap.isEmpty()) {
            subscriptionSet.addAll(subscriptionKoMap.keySet());
        }
        if (subscriptionOkMap != null && !subscriptionOkMap.isEmpty()) {
            subscriptionSet.addAll(subscriptionOkMap.keySet());
        }

        for (String sub : subscriptionSet) {
            Map<String, Integer> subscriptionResult = new HashMap<>();
            if (subscriptionKoMap != null && subscriptionKoMap.containsKey(sub)) {
                subscriptionResult.put("KO", subscriptionKoMap.get(sub));
            }
            if (subscriptionOkMap != null && subscriptionOkMap.containsKey(sub)) {
                subscriptionResult.put("OK", subscriptionOkMap.get(sub));
            }
            if (!subscriptionResult.isEmpty()) {
                subscriptionMap.put(sub, subscriptionResult);
            }
        }

        return subscriptionMap;
    }
}

/*
 * Manages terminal records for subscriptions and turns terminal report files into billing updates.
 * Report jobs first pull pending records from the SLM_FILE or GEMS_FILE custom tables and read
 * each referenced JSON file into a report DTO. The coherence checks then resolve each sale's
 * subscription, reject sales that were already rated or that carry duplicated or foreign serials,
 * and build one TerminalDTO per accepted terminal. Those DTOs are grouped by subscription and
 * command post to raise service instance quantities, and self-declaration runs also apply a
 * one-shot charge. A list of per-sale booleans, filled during the checks, decides the final file
 * status, which is written in its own transaction; the remaining methods create, swap, update,
 * count and look up terminals through JPA named and native queries.
 */
package org.cyberix.service.terminal;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import java.util.Collections;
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
 * Stateless bean built on the generic persistence service for Terminal, so create, update and
 * getEntityManager come from the parent, as do the customFieldInstanceService, paramBeanFactory,
 * currentUser and log members used below.
 */
@Stateless
public class TerminalService extends PersistenceService<Terminal> {

    /**
     * java.util.logging logger used by the JSON readers and updateServiceQuantityV2, next to the
     * inherited log used everywhere else.
     */
    private static final Logger logger = Logger.getLogger(TerminalService.class.getName());
    /**
     * Resolves subscriptions by code for every subscription lookup in this bean.
     */
    @Inject
    private SubscriptionService subscriptionService;
    /**
     * Lists pending SLM_FILE and GEMS_FILE records and writes their status, execution count and
     * error history back.
     */
    @Inject
    private CustomTableApi customTableApi;
    /**
     * Supplies a subscription's latest wallet operation, and wallet operations looked up by period
     * and charge code.
     */
    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;
    /**
     * Persists the service instance quantity changes made by the quantity update methods.
     */
    @Inject
    private ServiceInstanceService serviceInstanceService;
    /**
     * Maps a tracker name plus external reference to a subscription code when a sale carries no
     * code.
     */
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;
    /**
     * Applies the self-declaration one-shot charges.
     */
    @Inject
    private SubscriptionApi subscriptionApi;
    /**
     * Persists the SWAP history rows written by swapTerminal.
     */
    @Inject
    private DSLHistoryService dslHistoryService;

    /**
     * A terminal counts as active when its decommissioning date is null; callers cast the returned
     * ids to BigInteger and narrow them to long.
     */
    private static final String FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION = "SELECT t.id FROM ing_terminal t WHERE t.subscription_id = :subscriptionId AND t.decommissioning_date is null";

    /**
     * Native query yielding seven positional columns for each terminal history row: user account
     * description, client code, subscription code, terminal type, serial number, the terminal's
     * first activation month as MM/YYYY text, and this row's activation date. Rows are limited to
     * the billing account of the given invoice and to activation dates inside the inclusive
     * BETWEEN range.
     */
    private static final String FIND_TERMINALS_BY_INVOICE = "SELECT\n" +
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
     * Returns the terminal matched by the named query for this serial, or null when none exists;
     * more than one match raises a NonUniqueResultException, which this method does not catch.
     */
    public Terminal findTerminalBySerialNumber(String serialNumber) {
        try {
            return (Terminal) getEntityManager().createNamedQuery("Terminal.getTerminalBySerialNumber")
                    .setParameter("serialNumber", serialNumber).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Public entry point to the private code lookup; it returns whatever the subscription service
     * returns for the code.
     */
    public Subscription findSubscriptionByCode_v2(String code) {

        return findSubscriptionByCode(code);
    }


    /**
     * Batch lookup of the terminals whose serials match any value in the list, as the named query
     * defines the match.
     */
    public List<Terminal> findTerminalsBySerialNumberList(List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberList")
                    .setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Same batch lookup, but keeps only terminals bound to a subscription other than the given
     * code; checkTerminalsInError uses it for non-self-declaration jobs.
     */
    public List<Terminal> findTerminalsBySerialNumberAndNotThisSubscription(String subscriptionCode, List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberAndNotThisSubscription")
                    .setParameter("subscriptionCode", subscriptionCode)
                    .setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Builds one response per history row of the invoice's billing account whose activation date
     * falls in the period before the last transaction. Columns are read by position from the
     * native select list, so reordering that select list means changing the indexes below.
     */
    public List<TerminalResponseDTO> findTerminalsByInvoiceId(InvoiceTermDTO invoiceDTO) {
        try {
            //we compute the start end date of activation that correspond to the billing cycle preceding the latest transaction
            LocalDateTime dateActivationTerminal = invoiceDTO.getLastTransactionDate().minusMonths(1);
            // Start and end both derive from the same shifted date, so the window is the single
            // period containing it; a last transaction on the 15th of a month shifts to the 15th
            // of the month before.
            LocalDateTime startDateActivationTerminal = DateUtils.getStartDateOfPeriod(dateActivationTerminal);
            LocalDateTime endDateActivationTerminal = DateUtils.getEndDateOfPeriod(dateActivationTerminal);
            List<Object[]> result = getEntityManager().createNativeQuery(FIND_TERMINALS_BY_INVOICE)
                    .setParameter("invoiceId", invoiceDTO.getId())
                    .setParameter("startDateActivationTerminal", startDateActivationTerminal)
                    .setParameter("endDateActivationTerminal", endDateActivationTerminal)
                    .getResultList();
            List<TerminalResponseDTO> terminalResponses = new ArrayList<>();
            for (Object[] row : result) {
                TerminalResponseDTO terminalResponse = new TerminalResponseDTO();
                // Indexes 0 to 6 follow the select order of FIND_TERMINALS_BY_INVOICE; index 5 is
                // the formatted first activation month from the subquery.
                terminalResponse.setNomClient((String) row[0]);
                terminalResponse.setClientCode((String) row[1]);
                terminalResponse.setSubscriptionCode((String) row[2]);
                terminalResponse.setProduit((String) row[3]);
                terminalResponse.setSerialNumber((String) row[4]);
                terminalResponse.setPremierMoisActivation((String) row[5]);
                // The activation date arrives as a SQL Timestamp and is converted to
                // LocalDateTime; the BETWEEN filter excludes null dates, so this column is always
                // filled.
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
     * Runs the active-terminal query once per subscription id and concatenates the ids in input
     * order. An empty input yields an empty list, and a subscription with no active terminals adds
     * nothing.
     */
    public List<Long> findActiveTerminalsBySubscription(List<Long> subscriptionIdList) {
        try {
            List<Long> terminalsId = new ArrayList<>();
            for(Long subscriptionId : subscriptionIdList)
            terminalsId.addAll(((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                    .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                    .getResultList())
                    .stream()
                    .map(BigInteger::longValue)
                    .collect(Collectors.toList()));
            return terminalsId;
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Single-subscription form of the active-terminal lookup; the id is bound as BigInteger and
     * each returned id is narrowed to long.
     */
    public List<Long> findActiveTerminalsBySubscription(Long subscriptionId) {
        try {
            return ((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                    .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                    .getResultList())
                    .stream()
                    .map(BigInteger::longValue)
                    .collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }


    /***
     *  retrieve the service instance of the subscription whose COMMAND_POST attribute matches the given value
     * @param subscription the subscription
     * @param CommandPost the COMMAND_POST attribute value to look for
     * @return the matching service instance, or null if none matches
     */
    public ServiceInstance findServiceInstanceByCommandPostAndSubscription(Subscription subscription, String CommandPost) {
        // A null subscription is refused with the business exception, so create and updateTerminal
        // fail instead of building a terminal without a subscription.
        if (subscription == null) {
            throw new IngenicoBusinessException("Subscription must not be null");
        }
        // Scans service instances in collection order and returns the first one with a
        // COMMAND_POST attribute whose string value exactly equals the argument. Null instances,
        // null attribute instances and attribute instances without a definition are skipped.
        for (ServiceInstance serviceInstance : subscription.getServiceInstances()) {
            if (serviceInstance == null) continue;
            for (AttributeInstance attributeInstance : serviceInstance.getAttributeInstances()) {
                if (attributeInstance != null &&
                        attributeInstance.getAttribute() != null &&
                        "COMMAND_POST".equals(attributeInstance.getAttribute().getCode()) &&
                        attributeInstance.getStringValue().equals(CommandPost))
                    return serviceInstance;
            }
        }
        return null;
    }

    /**
     * Builds and persists a new terminal together with its first history entry for the given
     * month. The service instance is resolved from the DTO's command post and stays null when no
     * COMMAND_POST attribute matches.
     */
    public void create(BillingAccount billingAccount, Subscription subscription, TerminalDTO terminalDTO, String month, String type, Date giDate) {
        ServiceInstance serviceInstance = findServiceInstanceByCommandPostAndSubscription(subscription, terminalDTO.getCommandPost());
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
        // A new terminal starts at version 1 with one activation and a reference counter of 36.
        // That is the same 36 used as the month ceiling in getDecommissionedTerminalsNumber.
        terminal.setVersion(1);
        terminal.setCounterActivation(1L);
        terminal.setCounterReference(36L);
        // Only self-declaration terminals take the end date of the subscription's latest wallet
        // operation as their last active period; if the subscription has no wallet operation, the
        // field stays unset.
        if (type.equals(Offer.SELF_DECLARATION.getValue())) {
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            if (lastWo != null) {
                log.info("lastWo.getEndDate() : {}", lastWo.getEndDate());
                terminal.setLastActivePeriod(lastWo.getEndDate());
            }
        }
        // The command post is copied only when it has non-whitespace content, so a blank value
        // leaves the terminal's field unset.
        if (StringUtils.isNotBlank(terminalDTO.getCommandPost())) {
            terminal.setCommandPost(terminalDTO.getCommandPost());
        }
        terminal.setType(type);
        terminal.setCommentText(terminalDTO.getCommentText());
        terminal.setSubscription(subscription);
        // The status is stored as the enum's name string.
        terminal.setStatus(TerminalStatusEnum.ACTIVE.name());
        // The one-entry history list is attached before create, so the new terminal already
        // carries the month it was first seen.
        TerminalHistory terminalHistory = new TerminalHistory(terminal, terminalDTO.getLastConnection(), month);
        List<TerminalHistory> terminalHistoryList = new ArrayList<>();
        terminalHistoryList.add(terminalHistory);
        terminal.setTerminalHistoryList(terminalHistoryList);
        super.create(terminal);
    }

    /**
     * Builds the DTO used when addTerminal adds a self-declaration terminal. It holds one serial,
     * the subscription's tracker-name and external-reference custom fields, its billing account
     * code, and the COMMAND_POST attribute of the given service instance.
     */
    public TerminalDTO initDTO(Subscription subscription, ServiceInstance serviceInstance, String serialNumber) {
        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setSerialNumber1(serialNumber);
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        terminalDTO.setBillingAccountCode(subscription.getUserAccount().getBillingAccount().getCode());
        terminalDTO.setCommandPost(((String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST")));
        // Both connection dates are today truncated to midnight by getCurrentDate.
        terminalDTO.setLastConnection(getCurrentDate());
        terminalDTO.setFirstConnection(getCurrentDate());
        return terminalDTO;
    }

    /**
     * Convenience overload that takes the billing account from the subscription's user account.
     */
    public void create(Subscription subscription, TerminalDTO terminalDTO, String month, String type, Date giDate) {
        create(subscription.getUserAccount().getBillingAccount(), subscription, terminalDTO, month, type, giDate);
    }

    public void swapTerminal(Terminal terminal, String oldSn, String newSn, java.util.Date eventDate) throws IngenicoBusinessException {
        // replace the old serial number with the new one
        if (Objects.equals(terminal.getSerialNumber1(), oldSn))
            terminal.setSerialNumber1(newSn);
        // Each of the five slots is checked on its own, so every slot that holds oldSn is
        // replaced. Objects.equals also treats two nulls as equal, so a null oldSn fills every
        // empty slot with newSn.
        if (Objects.equals(terminal.getSerialNumber2(), oldSn))
            terminal.setSerialNumber2(newSn);
        if (Objects.equals(terminal.getSerialNumber3(), oldSn))
            terminal.setSerialNumber3(newSn);
        if (Objects.equals(terminal.getSerialNumber4(), oldSn))
            terminal.setSerialNumber4(newSn);
        if (Objects.equals(terminal.getSerialNumber5(), oldSn))
            terminal.setSerialNumber5(newSn);
        // create dslHistory
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, eventDate, "SWAP", oldSn, newSn);
        // A terminal with no history list yet gets a fresh one, so the new row can be appended.
        List<DSLTerminalHistory> arr = null;
        arr = terminal.getDslTerminalHistoryList();
        if (arr == null)
            arr = new ArrayList<>();

        dsl.setTerminal(terminal);
        // setting update date
        java.util.Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        // save
        dsl = (DSLTerminalHistory) dslHistoryService.update(dsl);
        arr.add(dsl);
        // add dslHistory to list and update terminal
        terminal.setDslTerminalHistoryList(arr);
        // The terminal is updated after the history row is saved, which writes the new serials and
        // the extended list together.
        super.update(terminal);
    }

    /**
     * Records another monthly activation of an existing terminal. A terminal that already has a
     * history entry for this month is refused with the business exception, which lists its five
     * serials.
     */
    public void updateTerminal(Terminal terminal, TerminalDTO terminalDTO, String month, Date giDate) throws IngenicoBusinessException {
        if (terminal.getTerminalHistoryList().stream().noneMatch(th -> th.getMonth().equals(month))) {
            try {
                // The last active period becomes the report's last connection, and the activation
                // counter grows by one, for example from 3 to 4.
                terminal.setLastActivePeriod(terminalDTO.getLastConnection());
                terminal.setGidate(giDate);
                terminal.setCounterActivation(terminal.getCounterActivation() + 1);
                if (StringUtils.isNotBlank(terminalDTO.getCommentText())) {
                    terminal.setCommentText(terminalDTO.getCommentText());
                }
                // The new history row is appended to the terminal's own list, so the update below
                // saves it together with the terminal.
                terminal.getTerminalHistoryList().add(new TerminalHistory(terminal, terminalDTO.getLastConnection(), month));
                // A terminal created without a matching command post has its service instance
                // looked up again on every later update, until a match is found.
                if (terminal.getServiceInstance() == null)
                    terminal.setServiceInstance(findServiceInstanceByCommandPostAndSubscription(terminal.getSubscription(), terminal.getCommandPost()));
                super.update(terminal);
            } catch (NoResultException e) {
                e.printStackTrace();
            }
        } else
            throw new IngenicoBusinessException("The terminal {} {} {} {} {} has already been rated this month", terminal.getSerialNumber1(), terminal.getSerialNumber2(), terminal.getSerialNumber3(),
                    terminal.getSerialNumber4(), terminal.getSerialNumber5());
    }

    /**
     * Returns a weighted count of the terminals that the named query finds decommissioned for the
     * subscription between start and end.
     */
    public Long getDecommissionedTerminalsNumber(Subscription subscription, java.util.Date start, java.util.Date end) {
        try {
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.countDecomissionedBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("start", start)
                    .setParameter("end", end)
                    .getResultList();
            log.info("Nb terminaux getDecommissionedTerminalsNumber : {}", terminalList.size());
            long deco = 0;
            for (Terminal terminal : terminalList) {
                log.info("Terminal : {} {} {} {} {}", terminal.getSerialNumber1(), terminal.getSerialNumber2(), terminal.getSerialNumber3(), terminal.getSerialNumber4(), terminal.getSerialNumber5());
                // Terminals without a recognizing date are persisted inside the loop, so this
                // counting method also writes data.
                if (terminal.getRecognizingDate() == null){
                    // without a recognizing date, the start of the period is used and saved
                    terminal.setRecognizingDate(start);
                    update(terminal);
                }
                // Both dates are converted to local date-times in the JVM default zone before the
                // period arithmetic.
                java.util.Date dateDeco = terminal.getRecognizingDate();
                java.util.Date subscriptionDate = subscription.getSubscriptionDate();
                LocalDateTime dateTimeDeco = dateDeco.toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime();
                LocalDateTime dateTimeSubscription = subscriptionDate.toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime();
                log.info("dateTimeDeco : {}", dateTimeDeco);
                log.info("dateTimeSubscription : {}", dateTimeSubscription);
                // Each decommissioned terminal adds 36 minus the months between the end of the
                // subscription's last period and the start of the period after its recognizing
                // date. For example, 10 months adds 26 to the count. The counter reference set on
                // creation is also 36. If more than 36 months have passed, that terminal adds
                // nothing.
                long duration = DateUtils.getDateOfLastPeriodEnd(dateTimeSubscription).until(DateUtils.getDateOfNextPeriodStart(dateTimeDeco), ChronoUnit.MONTHS);
                log.info("duration : {}", duration);
                // deco is the running sum over all terminals; two terminals at 10 and 30 months
                // give 26 + 6 = 32.
                deco = deco + Math.max(0L, 36L - duration);
                log.info("deco : {}", deco);
            }
            return deco;
        } catch (NoResultException e) {
            // A NoResultException yields a count of zero.
            return (long) 0;
        }
    }

    /**
     * Collects the pending SLM_FILE records for one job kind in a fixed order: REJECTED first,
     * then RECEIVED, then PARTIAL. The combined list is wrapped in a SynchronizedIterator, and the
     * Optional is always present, even when the list is empty.
     */
    public Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(boolean isSelfDeclarationJob) {
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getSendgridUnsynchListByStatus("REJECTED", isSelfDeclarationJob);
        List<CustomTableRecordDto> receivedCustomEntityInstances = getSendgridUnsynchListByStatus("RECEIVED", isSelfDeclarationJob);
        List<CustomTableRecordDto> partialCustomEntityInstances = getSendgridUnsynchListByStatus("PARTIAL", isSelfDeclarationJob);
        List<CustomTableRecordDto> customEntityInstances = Stream.concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream())
                .collect(Collectors.toList());
        customEntityInstances = Stream.concat(customEntityInstances.stream(), partialCustomEntityInstances.stream())
                .collect(Collectors.toList());
        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }

    /**
     * Lists SLM_FILE records filtered by STATUS and by the SELF_DECLARATION flag. When the custom
     * table returns no values, the result is an empty list.
     */
    private List<CustomTableRecordDto> getSendgridUnsynchListByStatus(String status, boolean isSelfDeclarationJob) {
        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        filters.put("SELF_DECLARATION", isSelfDeclarationJob);
        pagingAndFilteringUnsynch.setFilters(filters);
        List<CustomTableRecordDto> customTable = customTableApi.list("SLM_FILE", pagingAndFilteringUnsynch)
                .getCustomTableData()
                .getValues();
        if (customTable != null) {
            return customTable;
        }
        return Collections.emptyList();
    }

    /**
     * Same REJECTED, RECEIVED, PARTIAL order as the SLM job, but over GEMS_FILE and without the
     * self-declaration filter.
     */
    public Optional<Iterator<CustomTableRecordDto>> initGemsDailyReportJobsAndGetDataToProcess() {
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getCustomTableGEMSByStatus("REJECTED");
        List<CustomTableRecordDto> receivedCustomEntityInstances = getCustomTableGEMSByStatus("RECEIVED");
        List<CustomTableRecordDto> partialCustomEntityInstances = getCustomTableGEMSByStatus("PARTIAL");
        List<CustomTableRecordDto> customEntityInstances = Stream.concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream())
                .collect(Collectors.toList());
        customEntityInstances = Stream.concat(customEntityInstances.stream(), partialCustomEntityInstances.stream())
                .collect(Collectors.toList());
        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }


    /**
     * GEMS_FILE lookup filtered by STATUS only; null values become an empty list.
     */
    private List<CustomTableRecordDto> getCustomTableGEMSByStatus(String status) {
        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        pagingAndFilteringUnsynch.setFilters(filters);
        List<CustomTableRecordDto> customTable = customTableApi.list("GEMS_FILE", pagingAndFilteringUnsynch)
                .getCustomTableData()
                .getValues();
        if (customTable != null) {
            return customTable;
        }
        return Collections.emptyList();
    }

    /**
     * Reads the JSON file at the given path into a V1 report with a new Jackson ObjectMapper. On
     * an I/O or mapping error it logs and returns null, and checkDataCoherence turns null into an
     * empty result.
     */
    public ReportRequestDTO generateJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO.class);
        } catch (IOException e) {
            // The value logged as the billing account is the text before the first underscore of
            // the path; for example "C42_report.json" gives "C42".
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * V2 reader; a null result is accepted by checkDataCoherenceV2, which then returns an empty
     * list.
     */
    public ReportRequestDTO_V2 generateJsonV2(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO_V2.class);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reader for the GEMS daily report; it returns null when the file cannot be read or mapped.
     */
    public TerminalDecLostSwapRequestDTO generateGEMSDailyReportJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(Paths.get(filename).toFile(), TerminalDecLostSwapRequestDTO.class);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get TerminalDecLostSwapRequestDTO ");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns each terminal's serial into bracketed text, so "SN1" becomes "[SN1]"; the result only
     * feeds warning and error-history messages.
     */
    private List<String> getSerialNumbersOfTerminals(List<ReportTerminalRequestDTO> terminals) {
        return terminals.stream()
                .map(terminal -> Arrays.toString(new String[]{terminal.getSn()}))
                .collect(Collectors.toList());
    }

    /**
     * Check if the data inside the JSON file are coherent
     *
     * @param reportRequestDTO     The report to check
     * @param isSelfDeclarationJob True if the job is a self declaration job
     * @return A dto with the terminals
     * @throws IngenicoBusinessException if there is an error
     */
    public List<TerminalDTO> checkDataCoherence(ReportRequestDTO reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, StringBuilder errorHistory) throws IngenicoBusinessException {
        // gid stays null unless the report carries a non-blank GI date, and the same parsed value
        // goes to every terminal of every sale.
        Date gid = null;
        // A null report yields an empty list and touches neither completed nor the job result.
        if (reportRequestDTO == null) {
            return new ArrayList<>();
        }
        log.info(reportRequestDTO.toString());
        if(reportRequestDTO.getGidate() != null && !reportRequestDTO.getGidate().isBlank()){
            try {
                // The GI date must follow dd/MM/yyyy. A value that fails to parse is reported to
                // the job with the sales org, gid stays null, and processing goes on.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                java.util.Date d = df.parse(reportRequestDTO.getGidate());
                gid = new Date(d.getTime());
            } catch (ParseException | NullPointerException e) {
                jobExecutionResult.addReport(" *GIDate malformed for salesOrg ".concat(reportRequestDTO.getSalesOrg()));
            }
        }

        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        // customerId only prefixes the error-history lines.
        String customerId = reportRequestDTO.getCustomerId();
        if (null != reportRequestDTO) {
            // Each sale adds at most one flag to completed. It adds false when its subscription is
            // missing or its serials fail the duplicate, ownership or already-received checks, and
            // true when its terminals are accepted. A sale whose wallet operation already exists
            // adds nothing.
            for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {
                // The sales doc code is used when present; otherwise the tracker and external
                // reference resolve the subscription.
                final Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());
                if (subscription == null) {
                    List<String> terminals = getSerialNumbersOfTerminals(reportSalesRequestDTO.getTerminals());
                    log.warn("subscription with code {} or external ref  {} and tracker {} not found for terminals {}.", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);
                    completed.add(false);
                    errorHistory.append("\ncustomer "+customerId+" *subscription with code ").append(reportSalesRequestDTO.getSalesDoc()).append(" or external ref ").append(reportSalesRequestDTO.getExternalReference()).append(" and tracker ").append(reportSalesRequestDTO.getTracker()).append(" not found for terminals ").append(terminals);
                    continue;
                }
                final BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                // check if the subscription has a self declaration service instance for self declaration job
                if(isSelfDeclarationJob && !subscription.getServiceInstances().stream().anyMatch(si -> si.getCode().equals("PR_SELF_DECLARATION"))) {
                    List<String> terminals = getSerialNumbersOfTerminals(reportSalesRequestDTO.getTerminals());
                    log.warn("subscription with code {} or external ref  {} and tracker {} does not have SELF service for terminals {}.", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);

                }
                // check if the subscription has a SLM service instance
                else if (!subscription.getServiceInstances().stream().anyMatch(si -> si.getCode().equals("PR_SLM_SERVER"))) {
                    List<String> terminals = getSerialNumbersOfTerminals(reportSalesRequestDTO.getTerminals());
                    log.warn("subscription with code {} or external ref  {} and tracker {} does not have SLM service for terminals {}.", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);
                    errorHistory.append("\ncustomer "+customerId+" *subscription with code ").append(reportSalesRequestDTO.getSalesDoc()).append(" or external ref ").append(reportSalesRequestDTO.getExternalReference()).append(" and tracker ").append(reportSalesRequestDTO.getTracker()).append(" not found for terminals ").append(terminals);
                }
                try {
                    // An RC_CH_SLM_SERVER wallet operation for the report month means the
                    // subscription was already rated for it, so the sale is reported and skipped.
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    log.warn(e.getMessage());
                    continue;
                }

                // V1 sales carry one serial per terminal.
                List<String> serialNumberList = reportSalesRequestDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
                try {
                    // The duplicate check runs first, so a sale with repeated serials fails
                    // without any database lookup.
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    completed.add(false);
                    continue;
                }

                // The lambda below needs an effectively final copy of gid.
                Date finalGiD = gid;
                List<String> alreadyReceived = new ArrayList<>();

                // A true result means the lookup failed and a false flag was already added.
                // Otherwise alreadyReceived now holds the serials billed for the month, and they
                // have been removed from serialNumberList.
                if(checkAlreadyReceivedTerminals(completed, jobExecutionResult, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived)) continue;

                // Already billed terminals are dropped and the rest go on; for example, 5
                // terminals with 2 billed give 3 DTOs and add 2 to the warning count below.
                List<ReportTerminalRequestDTO> terminals = reportSalesRequestDTO.getTerminals().stream()
                        .filter(t -> terminalIsNotReceived(t, alreadyReceived))
                        .collect(Collectors.toList());

                if (!alreadyReceived.isEmpty()) {
                    jobExecutionResult.addNbItemsProcessedWithWarning(alreadyReceived.size());
                    jobExecutionResult.addReport("*".concat(alreadyReceived.size()+"").concat(" terminals already billed for the period"));
                }

                // V1 passes a null command post, so these DTOs are counted under the null key in
                // toSubscriptionTerminalDTO.
                terminalDTOList.addAll(terminals.stream()
                        .map(t -> getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, null, finalGiD))
                        .collect(Collectors.toList()));
                // The flag is true even when some or all of the sale's terminals were already
                // received.
                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    /**
     * Plain code lookup that returns the subscription service's result unchanged.
     */
    private Subscription findSubscriptionByCode(String code) throws IngenicoBusinessException {
        Subscription subscription = subscriptionService.findByCode(code);
        return subscription;
    }
    /**
     * A non-null code is always used as is, even when it is empty. Otherwise the code is looked up
     * from the tracker and external reference, and null is returned when that lookup finds
     * nothing.
     */
    private Subscription findSubscriptionByCodeOrExternalCode(String code,String externalReference,String trackerName){
        Subscription subscription;
        if (code != null) {
            subscription = subscriptionService.findByCode(code);
        } else {
            String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(trackerName, externalReference);
            if (subscriptionCode == null) {
                return null;
            }
            subscription = subscriptionService.findByCode(subscriptionCode);
        }
        return subscription;
    }

    /**
     * Check if the data of a V2 report are coherent
     */
    public List<TerminalDTO> checkDataCoherenceV2(ReportRequestDTO_V2 reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, StringBuilder errorHistory) throws IngenicoBusinessException {
        // V2 variant: subscriptions are resolved by sales doc code only, each terminal carries up
        // to five serials, and terminals are grouped under postSap entries that carry the command
        // post.
        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {
                final Subscription subscription = findSubscriptionByCode(reportSalesRequestDTO.getSalesDoc());
                if (subscription == null) {
                    log.warn("subscription with code {} or external ref {} not found", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference());
                    // The whole errorHistory built so far, not just this line, is added to the job
                    // report.
                    errorHistory.append("\n*subscription with code ").append(reportSalesRequestDTO.getSalesDoc()).append(" or external ref ").append(reportSalesRequestDTO.getExternalReference()).append(" not found");
                    jobExecutionResult.addReport(errorHistory.toString());
                    completed.add(false);
                    continue;
                }
                final BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();

                try {
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    // As in V1, a sale already rated for the month is skipped without adding a
                    // flag to completed.
                    continue;
                }
                List<String> serialNumberList = new ArrayList<>();
                // All five slots of every terminal go into the list, nulls included;
                // checkForDuplicatedTerminals lets repeated nulls pass.
                reportSalesRequestDTO.getPostSap().forEach(postSapDTO -> postSapDTO.getTerminals()
                        .forEach(terminal -> {
                            serialNumberList.add(terminal.getSn1());
                            serialNumberList.add(terminal.getSn2());
                            serialNumberList.add(terminal.getSn3());
                            serialNumberList.add(terminal.getSn4());
                            serialNumberList.add(terminal.getSn5());
                        }));

                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    completed.add(false);
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    continue;
                }

                // In V2 the GI date is parsed again for every sale, so a malformed value is
                // reported once per sale.
                Date gid = null;
                if(reportRequestDTO.getGidate() != null && !reportRequestDTO.getGidate().isBlank()){
                    try {
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        java.util.Date d = df.parse(reportRequestDTO.getGidate());
                        gid = new Date(d.getTime());
                    } catch (ParseException | NullPointerException e) {
                        jobExecutionResult.addReport("*GIDate malformed for salesOrg ".concat(reportRequestDTO.getSalesOrg()));
                    }
                }

                Date finalGid = gid;
                List<String> alreadyReceived = new ArrayList<>();

                if(checkAlreadyReceivedTerminals(completed, jobExecutionResult, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived)) continue;

                // Each terminal takes the command post of its postSap group, which later selects
                // its service instance. A terminal is dropped when any of its serials was already
                // received.
                List<TerminalDTO> terminals = reportSalesRequestDTO.getPostSap().stream()
                        .flatMap(postSapDTO ->
                                postSapDTO.getTerminals()
                                        .stream()
                                        .filter(terminal -> terminalIsNotReceived_V2(terminal, alreadyReceived))
                                        .map(terminal -> {
                                            return getTerminalDTO_V2(billingAccount, subscription, terminal, isSelfDeclarationJob, postSapDTO.getCommandPost(), finalGid);
                                        })
                        ).collect(Collectors.toList());
                terminalDTOList.addAll(terminals);
                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    /**
     * V1 test: the terminal is kept when its single serial is not in the received list.
     */
    private boolean terminalIsNotReceived(ReportTerminalRequestDTO terminal, List<String> alreadyReceived) {
        return !alreadyReceived.contains(terminal.getSn());
    }
    /**
     * V2 test: the terminal is excluded when any of its five serials is in the received list; a
     * received sn3 alone drops the whole terminal.
     */
    private boolean terminalIsNotReceived_V2(ReportTerminalRequestDTO_V2 terminal, List<String> alreadyReceived) {
        return !(alreadyReceived.contains(terminal.getSn1())
                || alreadyReceived.contains(terminal.getSn2())
                || alreadyReceived.contains(terminal.getSn3())
                || alreadyReceived.contains(terminal.getSn4())
                || alreadyReceived.contains(terminal.getSn5()));
    }

    /**
     * Fills alreadyReceived and removes the first occurrence of each received serial from
     * serialNumberList, which changes the caller's list. It returns true only when the lookup
     * throws the business exception, after adding a false flag and a report line.
     */
    private boolean checkAlreadyReceivedTerminals(List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, List<String> serialNumberList, String month, List<String> alreadyReceived) {
        try {
            alreadyReceived.addAll(findAlreadyReceivedTerminals(month, serialNumberList));
            if (!alreadyReceived.isEmpty()) {
                log.warn("Terminals {} already registered for this month", alreadyReceived);
                alreadyReceived.forEach(serialNumberList::remove);
            }
        } catch (IngenicoBusinessException e) {
            log.warn(e.getMessage());
            jobExecutionResult.addReport("*".concat(e.getMessage()));
            completed.add(false);
            return true;
        }
        return false;
    }

    /**
     * The second argument is the report month string. Finding an existing RC_CH_SLM_SERVER
     * operation for that period throws, and the callers skip the sale.
     */
    private void checkExistenceOfWalletOperation(Subscription subscription, String reportRequestDTO) throws IngenicoBusinessException {
        WalletOperation walletOperation = walletOperationServiceIngenico.findBySubscriptionAndPeriodAndCode(subscription, reportRequestDTO, "RC_CH_SLM_SERVER");
        if (walletOperation != null) {
            throw new IngenicoBusinessException("Wallet Operation with code {} already exist", "RC_CH_SLM_SERVER");
        }
    }


    /**
     * Check if the serialNumberList contains duplicated terminals
     *
     * @param serialNumberList the list of terminals serialNumber
     * @throws IngenicoBusinessException an exception
     */
    public static void checkForDuplicatedTerminals(List<String> serialNumberList, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        // A second sight of the same non-null serial fails the whole list.
        Set<String> uniqueTerminals = new HashSet<>();
        for (String serialNumber : serialNumberList) {
            // Set.add returns false on a repeat, and a null serial passes even when repeated. The
            // warning count grows by the whole list size, so 10 serials with one repeat add 10.
            if (!uniqueTerminals.add(serialNumber) && null != serialNumber) {
                jobExecutionResult.addNbItemsProcessedWithWarning(serialNumberList.size());
                throw new IngenicoBusinessException("There is duplicated terminals in the file");
            }
        }
    }

    /**
     * Return the list of serialNumber already billed for the period
     *
     * @param month            The report period
     * @param serialNumberList the list of the serialNumber
     */
    public List<String> findAlreadyReceivedTerminals(String month, List<String> serialNumberList) {
        // Every non-null column of every row returned by the named query is turned into text, so
        // one row can contribute several entries to the result.
        try {
            List<Object[]> terminalListResults = getEntityManager().createNamedQuery("Terminal.getTerminalsByPeriodAndActivated")
                    .setParameter("month", month)
                    .setParameter("serialNumberList", serialNumberList)
                    .getResultList();
            if (terminalListResults.isEmpty()) {
                return Collections.emptyList();
            } else {
                return terminalListResults.stream()
                        .flatMap(Arrays::stream)
                        .filter(Objects::nonNull)
                        .map(Object::toString)
                        .collect(Collectors.toList());
            }
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Groups terminals by subscription code and counts them per command post; three terminals of
     * one subscription with posts A, A, B give {A=2, B=1}. Tracker and external reference come
     * from the first terminal seen for each code, and HashMap accepts the null command post key
     * used by V1 terminals.
     */
    private Map<String, SubscriptionTerminalDTO> toSubscriptionTerminalDTO(List<TerminalDTO> terminalDTOList) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = new HashMap<>();
        terminalDTOList.forEach(
                terminal -> {
                    SubscriptionTerminalDTO subscriptionTerminalDTO = salesDocAndSubTerminalDTOMap.get(terminal.getSubscriptionCode());
                    if (subscriptionTerminalDTO == null) {
                        subscriptionTerminalDTO = new SubscriptionTerminalDTO(terminal.getSubscriptionCode(), terminal.getTrackerName(), terminal.getExternalReference());
                        salesDocAndSubTerminalDTOMap.put(terminal.getSubscriptionCode(), subscriptionTerminalDTO);
                    }
                    subscriptionTerminalDTO.getCommandPostAndQuantityMap().merge(terminal.getCommandPost(), 1L, Long::sum);
                }
        );
        return salesDocAndSubTerminalDTOMap;
    }

    /**
     * V1 quantity update: for each subscription group, the first service instance whose code
     * contains "SLM" gets the count of terminals that have no command post.
     */
    public void updateServiceQuantity(List<TerminalDTO> terminalDTOList, JobExecutionResultImpl jobExecutionResult) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);
        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
            Subscription subscription = findSubscriptionByCodeOrExternalCode(v.getSubscriptionCode(),v.getExternalReference(),v.getTrackerName());
            if (subscription == null) {
                log.warn("subscription with code {} or externalReference {} and tracker {} not found",v.getSubscriptionCode(),v.getExternalReference(),v.getTrackerName());
                return;
            }

            Optional<ServiceInstance> serviceInstanceOptional = subscription.getServiceInstances().stream()
                    .filter(si -> si.getCode().contains("SLM"))
                    .findFirst();
            if (serviceInstanceOptional.isPresent()) {
                ServiceInstance serviceInstance = serviceInstanceOptional.get();
                // V1 DTOs come from checkDataCoherence with a null command post, so their total
                // sits under the null key.
                long nbTerminals = v.getCommandPostAndQuantityMap().get(null);
                // For a billing cycle code containing BC_ANDROID_MONTHLY_25TH the quantity is
                // replaced, otherwise it is added to; a quantity of 10 with 3 terminals becomes 3
                // in the first case and 13 in the second.
                if (subscription.getBillingCycle().getCode().contains("BC_ANDROID_MONTHLY_25TH")) {
                    serviceInstance.setQuantity(BigDecimal.valueOf(nbTerminals));
                }
                else
                    serviceInstance.setQuantity(serviceInstance.getQuantity().add(BigDecimal.valueOf(nbTerminals)));
                log.info("update serviceInstance {} with quantity {}", serviceInstance.getId(), serviceInstance.getQuantity());
                serviceInstanceService.update(serviceInstance);
            } else {
                // A subscription without an SLM service is logged and reported, and the remaining
                // groups still proceed.
                log.error("no SLM service available for subscription {}", subscription.getCode());
                jobExecutionResult.addReport("no SLM service available for subscription "+ subscription.getCode());
            }
        });

    }

    /**
     * V2 update: for each subscription and command post, it finds the first service instance whose
     * COMMAND_POST attribute equals the post, adjusts its quantity, then saves and flushes it. For
     * self-declaration runs it also applies a one-shot charge for that number of terminals.
     */
    public void updateServiceQuantityV2(Boolean isSelfDeclaration, StringBuilder errorHistory, List<TerminalDTO> terminalDTOList ){

        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);
        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
            Subscription subscription = subscriptionService.findByCode(v.getSubscriptionCode());
            // A missing subscription is noted in errorHistory, and that group is skipped.
            if (subscription == null) {
                errorHistory.append("\n*").append("*subscription is null for code ").append(v.getSubscriptionCode());
                return;
            }
            v.getCommandPostAndQuantityMap().forEach((commandPostValue,nbTerminals) -> {
                //get the corresponding service cyberix depending on the commandPost attached a terminal
                log.warn("Command Post: " + commandPostValue);
                // A service instance matches when any of its COMMAND_POST attribute instances has
                // exactly this string value.
                Optional<ServiceInstance> serviceInstance = subscription.getServiceInstances()
                        .stream()
                        .filter(si -> {
                            List<AttributeInstance> attributeInstance =   si.getAttributeInstances().stream()
                                    .filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST"))
                                    .collect(Collectors.toList());
                            List<AttributeInstance> attributeInstance2 =  attributeInstance.stream().filter(ai -> ai.getStringValue().equals(commandPostValue)).collect(Collectors.toList());
                            return !attributeInstance2.isEmpty();
                        }).findFirst();
                    log.warn("serviceInstance empty: " + serviceInstance.isEmpty());
                // if no service found, we continue
                if(serviceInstance.isEmpty()) {
                    // A command post with no matching service instance is recorded and skipped,
                    // while the subscription's other posts still proceed.
                    String  warningLog= "ServiceInstance not found for the subscription id "+ subscription.getId() +" and the commandPost (attributeInstance) entered in the JSON file";
                    errorHistory.append("\nServiceInstance not found for the subscription id ").append(subscription.getId()).append(" and the commandPost (attributeInstance) entered in the JSON file");
                    logger.log(Level.WARNING, warningLog);
                    return;
                }

                    serviceInstance.ifPresent(si->{
                    //update the serviceCyberix quantity with the nbTerminals
                    if (si.getCode().contains("SLM") && subscription.getBillingCycle().getCode().contains("BC_ANDROID_MONTHLY_25TH")) {
                        si.setQuantity(BigDecimal.valueOf(nbTerminals));
                    }
                    else {
                        BigDecimal quant = si.getQuantity() == null ? new BigDecimal(0): si.getQuantity();
                        quant = quant.add(BigDecimal.valueOf(nbTerminals));
                        si.setQuantity(quant);
                        log.warn("SI.getQuantity: " + si.getQuantity());
                    }
                    });
                log.warn("saving service instance");
                // Update and flush push the new quantity to the database before the one-shot
                // charge call that follows.
                serviceInstanceService.update(serviceInstance.get());
                serviceInstanceService.getEntityManager().flush();

                if(isSelfDeclaration){
                    // The one-shot charge quantity is the terminal count of this command post
                    // alone.
                    ApplyOneShotChargeInstanceRequestDto  oneShotChargeInstanceRequestDto= getShotChargeInstanceRequestDto(serviceInstance.get(), BigDecimal.valueOf(nbTerminals));
                    subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
                }

            });
            log.warn("Exit");
        });
    }

    /**
     * Builds an OS_CH_SELF_DECLARATION one-shot charge request against the service's subscription.
     * It uses the same computed amount with and without tax, an operation date of now, and wallet
     * creation turned on.
     */
    private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(ServiceInstance serviceInstance, BigDecimal quantity) {
        double billedAmount = calculateExceptionalCharge(serviceInstance);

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
     * CF_OS_COMMAND_POST takes the service's COMMAND_POST attribute. CF_OS_END_OF_PERIOD takes the
     * next charge date of the first recurring charge that has one, or null when none does, with no
     * billing-account fallback.
     */
    private static CustomFieldsDto buildCustomFields(ServiceInstance serviceInstance) {
        String commandPost = ((String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST"));
        CustomFieldDto commandPostCF = new CustomFieldDto();
        commandPostCF.setCode("CF_OS_COMMAND_POST");
        commandPostCF.setStringValue(commandPost);
        Optional<RecurringChargeInstance> chargeInstance = serviceInstance.getRecurringChargeInstances()
                .stream()
                .filter(ci -> ci.getNextChargeDate() != null).findFirst();
        java.util.Date nextInvoiceDate = chargeInstance.map(RecurringChargeInstance::getNextChargeDate).orElse(null);
        CustomFieldDto EndOfPeriodCF = new CustomFieldDto();
        EndOfPeriodCF.setCode("CF_OS_END_OF_PERIOD");
        EndOfPeriodCF.setDateValue(nextInvoiceDate);
        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.getCustomField().add(commandPostCF);
        customFieldsDto.getCustomField().add(EndOfPeriodCF);
        return customFieldsDto;
    }

    /**
     * Computes the exceptional charge:
     * unitAmount (value of the attribute ZA01 of the service)
     * multiplied by the number of months from the start of the current period until the next invoice date.
     *
     * @param service the service instance
     * @return the charge amount
     */
    private static double calculateExceptionalCharge(ServiceInstance service) {
        // The amount is the unit amount times whole months; a ZA01 of 12.5 over 3 months gives
        // 37.5, and a missing ZA01 gives 0.0.
        Double unitAmount = getUnitAmount(service);
        Optional<RecurringChargeInstance> chargeInstance = service.getRecurringChargeInstances()
                .stream()
                .filter(ci -> ci.getNextChargeDate() != null).findFirst();
        // When no recurring charge has a next charge date, the billing account's next invoice date
        // is used instead.
        java.util.Date nextInvoiceDate = chargeInstance.isPresent() ? chargeInstance.get().getNextChargeDate() : service.getSubscription().getUserAccount().getBillingAccount().getNextInvoiceDate();
        // The month count runs from the start of the current period, derived from now by
        // DateUtils, to the next invoice date.
        LocalDateTime billingDate = DateUtils.getStartDateOfPeriod(LocalDateTime.now());
        LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        return unitAmount * monthBetween;
    }

    /**
     * Uses the first attribute instance coded ZA01, and 0.0 when the service has none.
     */
    private static Double getUnitAmount(ServiceInstance service) {
        Optional<AttributeInstance> attributeInstance = service.getAttributeInstances().stream().filter(qt -> qt.getAttribute().getCode().equals("ZA01")).findFirst();
        return attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0.0;
    }

    /**
     * Verify if the all the terminals are not already bound to another subscription during job execution
     *
     * @param serialNumberList     The serial number of the terminal
     * @param isSelfDeclarationJob isSelfDeclarationJob
     * @param subscriptionCode     the subscription code
     * @param jobExecutionResult   The job result
     * @throws IngenicoBusinessException org.cyberix.exception.IngenicoBusinessException
     */
    public void checkTerminalsInError(List<String> serialNumberList, boolean isSelfDeclarationJob, String subscriptionCode, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        // In a self-declaration job, any existing terminal with one of these serials is an error;
        // in other jobs, only terminals bound to a different subscription are.
        List<Terminal> terminalInErrorList;
        if (isSelfDeclarationJob) {
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
        } else {
            terminalInErrorList = findTerminalsBySerialNumberAndNotThisSubscription(subscriptionCode, serialNumberList);
        }

        // The warning count grows by the number of offending terminals. The message is then built
        // from a fresh lookup of every terminal with these serials, whatever its subscription,
        // listing each of the five serial slots.
        if (!terminalInErrorList.isEmpty()) {
            jobExecutionResult.addNbItemsProcessedWithWarning(terminalInErrorList.size());
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
            throw new IngenicoBusinessException("Terminals are already bound to another subscription {} {} {} {} {}",
                    terminalInErrorList.stream().map(Terminal::getSerialNumber1).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber2).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber3).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber4).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber5).collect(Collectors.toList()).toString());
        }
    }

    /**
     * Get a terminalDTO object
     *
     * @param billingAccount           The billing account of the subscription
     * @param subscription             The subscription
     * @param reportTerminalRequestDTO The terminal (terminalRequestDTO)
     * @param isSelfDeclarationJob     True if the job is a self declaration job
     * @param commandPost              The command post, set only if not blank
     * @param giDate                   The GI date
     * @return the terminalDTO
     */
    public TerminalDTO getTerminalDTO(BillingAccount billingAccount, Subscription subscription, ReportTerminalRequestDTO reportTerminalRequestDTO, boolean isSelfDeclarationJob, String commandPost, Date giDate) {
        // In V1 only slot 1 of the serial and product number is filled.
        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setBillingAccountCode(billingAccount.getCode());
        terminalDTO.setSerialNumber1(reportTerminalRequestDTO.getSn());
        terminalDTO.setProductNumber1(reportTerminalRequestDTO.getPn());
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        // A null or blank command post leaves the DTO field unset; the V1 caller always passes
        // null.
        if (StringUtils.isNotBlank(commandPost)) {
            terminalDTO.setCommandPost(commandPost);
        }
        // Self-declaration jobs use today for both connection dates; other jobs parse the report's
        // yyyy-MM-dd strings.
        if (isSelfDeclarationJob) {
            terminalDTO.setLastConnection(getCurrentDate());
            terminalDTO.setFirstConnection(getCurrentDate());
        } else {
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(), "yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(), "yyyy-MM-dd"));
        }
        // Each DTO carries a licence quantity of "1".
        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();
        terminalLicenceDTO.setQuantity("1");
        terminalDTO.setLicenceDTO(terminalLicenceDTO);
        terminalDTO.setGiDate(giDate);

        return terminalDTO;
    }


    /**
     * Copies all five serial and product pairs plus the report's id, which must be decimal text,
     * or Long.parseLong throws NumberFormatException.
     */
    public TerminalDTO getTerminalDTO_V2(BillingAccount billingAccount, Subscription subscription, ReportTerminalRequestDTO_V2 reportTerminalRequestDTO, boolean isSelfDeclarationJob, String commandPost, Date giDate) {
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
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(),"yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(),"yyyy-MM-dd"));
        }
        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();
        terminalLicenceDTO.setQuantity("1");
        terminalDTO.setLicenceDTO(terminalLicenceDTO);
        terminalDTO.setGiDate(giDate);

        return terminalDTO;
    }

    /**
     * Formats now as yyyy-MM-dd and parses it back, which gives today at midnight in the default
     * zone; it returns null if the parse fails.
     */
    private java.util.Date getCurrentDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(new java.util.Date());
            return sdf.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * REQUIRES_NEW makes the status write commit in its own transaction, apart from the caller's.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableSLM(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new java.util.Date());
            // The stored EXECUTION_COUNT is incremented, so "2" becomes 3, and it starts at 1 when
            // absent. A non-numeric stored value throws, and the catch below logs it.
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ? Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 : 1;
            properties.put("EXECUTION_COUNT", executionCount);
            properties.put("ERROR_HISTORY", errorHistory);
            customTableRecordDto.setValues(properties);
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
            PagingAndFiltering pagingAndFiltering = new PagingAndFiltering();
            Map<String, Object> filters = new HashMap<>();
            filters.put("SELF_DECLARATION", false);
            pagingAndFiltering.setFilters(filters);
            // Id and table name are copied from the original record so the update targets that
            // same row.
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());
            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update SLM_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableGEMS(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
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
     * Path is the current provider's chroot dir, then "/SLM/", the customer code and the file
     * name; a root of "/data", customer "C1" and file "f.json" give "/data/SLM/C1/f.json".
     */
    public String getPathForSLMFile(String fileName, String customerCode) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String dir = providerRoot + "/SLM";
        return dir + "/" + customerCode + "/" + fileName;
    }

    /**
     * Same layout under "/GEMS", with the event date text as the folder instead of the customer
     * code.
     */
    public String getPathForGEMSFile(String fileName, String eventDate) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String dir = providerRoot + "/GEMS";
        return dir + "/" + eventDate + "/" + fileName;
    }

    /**
     * The date is turned into the month string by DateUtils.formatDateForSLM before delegating.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, java.util.Date date) {
        return countBySubscriptionAndPeriod(subscription, DateUtils.formatDateForSLM(date));
    }


    /**
     * Any failure, including no result, is logged and returns 0.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, String month) {
        try {
            return (Long) getEntityManager().createNamedQuery("Terminal.getCountTerminalsBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("month", month)
                    .getSingleResult();
        } catch (Exception e) {
            log.error("Failed to count terminals for subscription {} and month {}", subscription.getCode(), month);
            return 0l;
        }
    }

    /**
     * Fetches at most one row; which terminal comes first is set by the named query's ordering. It
     * returns null when the subscription has none.
     */
    public Terminal findFirstActiveBySubscription(Subscription subscription) {
        try {
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.getFirstActiveTerminalBySubscription")
                    .setParameter("subscription", subscription)
                    .setMaxResults(1)
                    .getResultList();
            if (terminalList.isEmpty()) {
                return null;
            } else {
                return terminalList.get(0);
            }
        } catch (NoResultException e) {
            return null;
        }
    }


    /**
     * Adds a batch of self-declaration terminals to a subscription and, on a real run, charges for
     * the ones added.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String subscriptionCode = terminalCreationRequestDTO.getBillingSubscriptionCode();
        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        // A missing subscription and a non-ACTIVE one both lead to the "Cannot find subscription"
        // exception.
        if (subscription != null && subscription.getStatus().equals(SubscriptionStatusEnum.ACTIVE)) {
            if (!subscription.getServiceInstances().stream().anyMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))) {
                throw new IngenicoBusinessException("The subscription {} is not a self declaration subscription", subscriptionCode);
            }
            // Takes the PR_SELF_DECLARATION service instance checked above. Its initial-quantity
            // custom field must be set.
            ServiceInstance serviceInstance = subscription.getServiceInstances().stream()
                    .filter(t -> t.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
            Long quantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
            // The simulation flag arrives as text, and only "true" in any letter case counts.
            boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
            // The size check uses the raw list before duplicates are removed; a quantity of 3 with
            // [A, A, B] passes, and only A and B are processed.
            if (terminalCreationRequestDTO.getTerminalSerialNumberList().size() != quantity.intValue()) {
                throw new IngenicoBusinessException("The subscription has {} declared terminals and you added {} terminals", quantity.toString(), String.valueOf(terminalCreationRequestDTO.getTerminalSerialNumberList().size()));
            }
            // Each distinct serial is processed in order of first appearance.
            for (String serialNumber : terminalCreationRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
                terminalDecommissioningResponseDTOList.add(addTerminal(serialNumber, subscription, serviceInstance, isSimulation));
            }
            // The one-shot charge is applied on a real run for the terminals that were added.
            // Its quantity is the number of distinct serials added.
            long addedTerminals = terminalDecommissioningResponseDTOList.stream().filter(terminal -> ActionStatusEnum.SUCCESS.equals(terminal.getStatus())).count();
            // Simulations never charge, and neither does a real run in which no terminal was
            // added.
            if (!isSimulation && addedTerminals > 0) {
                ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance, BigDecimal.valueOf(addedTerminals));
                subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
            }
            return terminalDecommissioningResponseDTOList;
        } else {
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }
    }

    /**
     * The response starts as FAIL with an empty message list. A serial already held by a terminal
     * gets a FAIL message that says whether it belongs to this subscription or to another one.
     */
    public TerminalActionResponseDTO addTerminal(String serialNumber, Subscription subscription, ServiceInstance serviceInstance, Boolean isSimulation) throws IngenicoBusinessException {
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        terminalDecommissioningResponseDTO.setSubscriptionCode(subscription.getCode());
        Terminal terminal = findTerminalBySerialNumber(serialNumber);
        if (terminal != null) {
            if (terminal.getSubscription().equals(subscription)) {
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to this subscription", ActionStatusEnum.FAIL));
            } else {
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to subscription " + terminal.getSubscription().getCode(), ActionStatusEnum.FAIL));
            }
            return terminalDecommissioningResponseDTO;
        }
        // A simulation reports success without writing anything.
        if (isSimulation) {
            if (terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be added", ActionStatusEnum.SUCCESS));
                terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
            }
        }
        if (!isSimulation) {
            if (terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
                // A real run creates the terminal with the current month string, the
                // SELF_DECLARATION type and no GI date.
                create(subscription, initDTO(subscription, serviceInstance, serialNumber), DateUtils.formatDateForSLM(new java.util.Date()), Offer.SELF_DECLARATION.getValue(), null);
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been added", ActionStatusEnum.SUCCESS));
                terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
            }
        }
        return terminalDecommissioningResponseDTO;
    }

    /**
     * Runs in its own transaction. All flags true gives DONE, a mix gives PARTIAL, and none true
     * gives REJECTED; an empty list also gives DONE, because allMatch on an empty stream is true.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateSlmFileStatus(List<Boolean> completed, CustomTableRecordDto customEntityInstance, String errorHistory) {
        if (completed.stream().allMatch(Boolean::booleanValue)) {
            updateCustomTableSLM(customEntityInstance, "DONE", errorHistory);
        } else if (completed.stream().anyMatch(Boolean::booleanValue) && completed.stream().anyMatch(b -> !b))
            updateCustomTableSLM(customEntityInstance, "PARTIAL", errorHistory);
        else if (completed.stream().noneMatch(Boolean::booleanValue))
            updateCustomTableSLM(customEntityInstance, "REJECTED", errorHistory);
    }

    /**
     * GEMS files are always marked DONE, whatever happened while processing them.
     */
    public void updateGemsFileStatus(CustomTableRecordDto customEntityInstance, String errorHistory) {
        updateCustomTableGEMS(customEntityInstance, "DONE", errorHistory);
    }

}

/*
 * Keeps terminal records for billing subscriptions and turns monthly terminal report files into
 * terminal data, service quantities and charges. Named and native queries find terminals by serial
 * number, invoice, subscription and month. The methods chain through their parameters:
 * initJobAndGetDataToProcess yields pending SLM_FILE rows, generateJson or generateJsonV2 reads a
 * report file, checkDataCoherence or checkDataCoherenceV2 turns its sales entries into
 * TerminalDTOs while adding one flag per entry to a shared completed list, updateServiceQuantity
 * or updateServiceQuantityV2 folds those DTOs into service quantities, and updateSlmFileStatus
 * maps the flags to a row status. addTerminals separately creates self-declaration terminals on
 * request and bills a one-shot charge for the ones it adds.
 */
package org.cyberix.service.terminal;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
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
import org.cyberix.api.dto.custom.CustomTableDataResponseDto;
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
import org.cyberix.dto.terminalreport.ReportLicensesRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportTerminalRequestDTO;
import org.cyberix.enumeration.Offer;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.Terminal;
import org.cyberix.model.TerminalHistory;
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
 * Stateless EJB over PersistenceService<Terminal>. getEntityManager, create, update, log,
 * customFieldInstanceService, paramBeanFactory and currentUser are used here without being
 * declared, so they come from that base class hierarchy.
 */
@Stateless
public class TerminalService extends PersistenceService<Terminal> {

    /**
     * java.util.logging logger, used next to the inherited log field by generateJson,
     * generateJsonV2 and updateServiceQuantityV2.
     */
    private static final Logger logger = Logger.getLogger(TerminalService.class.getName());

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private CustomTableApi customTableApi;

    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    @Inject
    private SubscriptionApi subscriptionApi;

    /**
     * Container context. updateSlmFileStatus uses it to get this bean's business proxy, because a
     * plain this-call skips the container and the REQUIRES_NEW attribute on updateCustomTable
     * would not take effect.
     */
    @Resource
    private SessionContext sessionContext;

    /**
     * Returns the ids of a subscription's terminals whose decommissioning_date is null. Both
     * findActiveTerminalsBySubscription overloads bind the id as a BigInteger and cast each
     * returned id to BigInteger before turning it into a long.
     */
    private static final String FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION = "SELECT t.id FROM ing_terminal t WHERE t.subscription_id = :subscriptionId AND t.decommissioning_date is null";

    /**
     * Gives one row per terminal history entry whose activation date falls in the window, for the
     * subscriptions of the invoice's billing account. Column order is fixed by
     * findTerminalsByInvoiceId's index mapping: 0 account description, 1 client code, 2
     * subscription code, 3 type, 4 serial, 5 the terminal's earliest history activation as MM/YYYY
     * text, 6 this entry's activation timestamp.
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
     * Returns the single terminal with this serial, or null when the named query finds none. Only
     * NoResultException is caught, so any other query failure reaches the caller.
     */
    public Terminal findTerminalBySerialNumber(String serialNumber) {
        try {
            return (Terminal) getEntityManager().createNamedQuery("Terminal.getTerminalBySerialNumber").setParameter("serialNumber", serialNumber).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Used by checkTerminalsInError for self-declaration files. There, any terminal that already
     * exists with one of the listed serials counts as a conflict.
     */
    public List<Terminal> findTerminalsBySerialNumberList(List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberList").setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Used by checkTerminalsInError for other files. The named query is bound to both the
     * subscription code and the serial list.
     */
    public List<Terminal> findTerminalsBySerialNumberAndNotThisSubscription(String subscriptionCode, List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberAndNotThisSubscription").setParameter("subscriptionCode", subscriptionCode).setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Builds one TerminalResponseDTO per row of FIND_TERMINALS_BY_INVOICE. The activation window
     * is the DateUtils period around the date one month before the invoice's last transaction
     * date. For a last transaction in March, the reference date falls in February, and the start
     * and end bounds are the ones DateUtils gives for that February date.
     */
    public List<TerminalResponseDTO> findTerminalsByInvoiceId(InvoiceTermDTO invoiceDTO) {
        try {
            LocalDateTime dateActivationTerminal = invoiceDTO.getLastTransactionDate().minusMonths(1);
            LocalDateTime startDateActivationTerminal = DateUtils.getStartDateOfPeriod(dateActivationTerminal);
            LocalDateTime endDateActivationTerminal = DateUtils.getEndDateOfPeriod(dateActivationTerminal);

            List<Object[]> result = getEntityManager()
                    .createNativeQuery(FIND_TERMINALS_BY_INVOICE)
                    .setParameter("invoiceId", invoiceDTO.getId())
                    .setParameter("startDateActivationTerminal", startDateActivationTerminal)
                    .setParameter("endDateActivationTerminal", endDateActivationTerminal)
                    .getResultList();
            List<TerminalResponseDTO> terminalResponses = new ArrayList<>();
            // Copies the columns by position. Changing the SELECT order in
            // FIND_TERMINALS_BY_INVOICE means changing these indexes too. Column 6 is the history
            // entry's activation date, stored here as the last connection date.
            for (Object[] row : result) {
                TerminalResponseDTO terminalResponse = new TerminalResponseDTO();
                terminalResponse.setNomClient((String) row[0]);
                terminalResponse.setClientCode((String) row[1]);
                terminalResponse.setSubscriptionCode((String) row[2]);
                terminalResponse.setProduit((String) row[3]);
                terminalResponse.setSerialNumber((String) row[4]);
                terminalResponse.setPremierMoisActivation((String) row[5]);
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
     * Runs the active-terminal query once per subscription id and joins the results in input
     * order. An empty id list gives an empty list without touching the database.
     */
    public List<Long> findActiveTerminalsBySubscription(List<Long> subscriptionIdList) {
        try {
            List<Long> terminalsId = new ArrayList<>();
            for (Long subscriptionId: subscriptionIdList) {
                terminalsId.addAll((Collection<Long>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                        .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                        .getResultList()
                        .stream()
                        .map(s -> ((BigInteger) s).longValue())
                        .collect(Collectors.toList()));
            }
            return terminalsId;
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Single-subscription form of the query above, with the same BigInteger binding and long
     * conversion.
     */
    public List<Long> findActiveTerminalsBySubscription(Long subscriptionId) {
        try {
            return (List<Long>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                    .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                    .getResultList().stream()
                .map(s -> ((BigInteger) s).longValue())
                .collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Scans the subscription's service instances and returns the first one that has a COMMAND_POST
     * attribute whose string value equals the given value. Null service instances and null or
     * code-less attributes are skipped. A null subscription throws the business exception, and
     * null is returned when nothing matches. Because the match uses equals on the stored value, a
     * null CommandPost never matches.
     */
    public ServiceInstance findServiceInstanceByCommandPostAndSubscription(Subscription subscription, String CommandPost) {
        if (subscription == null) {
            throw new IngenicoBusinessException("Subscription must not be null");
        }

        for (ServiceInstance serviceInstance : subscription.getServiceInstances()) {
            if (serviceInstance == null) {
                continue;
            }

            for (AttributeInstance attributeInstance : serviceInstance.getAttributeInstances()) {
                if (attributeInstance != null && attributeInstance.getAttribute() != null && "COMMAND_POST".equals(attributeInstance.getAttribute().getCode())) {
                    if (attributeInstance.getStringValue().equals(CommandPost)) {
                        return serviceInstance;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds and persists a new terminal. It starts at version 1 with activation counter 1 and
     * reference counter 36, and it carries one history entry for the given month and the DTO's
     * last connection. The service instance comes from the DTO's command post, so it stays null
     * when no instance matches.
     */
    public void create(BillingAccount billingAccount, Subscription subscription, TerminalDTO terminalDTO, String month, String type) {
        ServiceInstance serviceInstance = findServiceInstanceByCommandPostAndSubscription(subscription, terminalDTO.getCommandPost());
        Terminal terminal = new Terminal();
        terminal.setBillingAccount(billingAccount);
        terminal.setServiceInstance(serviceInstance);
        terminal.setSerialNumber(terminalDTO.getSerialNumber());
        terminal.setVersion(1);
        terminal.setCounterActivation(1L);
        terminal.setCounterReference(36L);
        // Only self-declaration terminals take their last active period from the end date of the
        // subscription's most recent wallet operation. Other types, or a subscription with no
        // wallet operation, leave that field unset. A null type throws NullPointerException here.
        if (type.equals(Offer.SELF_DECLARATION.getValue())) {
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            if (lastWo != null) {
                log.info("lastWo.getEndDate() : {}", lastWo.getEndDate());
                terminal.setLastActivePeriod(lastWo.getEndDate());
            }
        }
        // A blank command post is not copied, so the terminal keeps whatever default Terminal has.
        if(StringUtils.isNotBlank(terminalDTO.getCommandPost())) {
            terminal.setCommandPost(terminalDTO.getCommandPost());
        }
        terminal.setType(type);
        terminal.setCommentText(terminalDTO.getCommentText());
        terminal.setSubscription(subscription);
        TerminalHistory terminalHistory = new TerminalHistory(terminal, terminalDTO.getLastConnection(), month);
        List<TerminalHistory> terminalHistoryList = new ArrayList<>();
        terminalHistoryList.add(terminalHistory);
        terminal.setTerminalHistoryList(terminalHistoryList);
        super.create(terminal);
    }

    /**
     * Builds the minimal DTO used by addTerminal: serial, subscription code, tracker name and
     * external reference from subscription custom fields, and billing account code. It has no
     * command post or connection dates, so create gets a null last connection for the history
     * entry.
     */
    public TerminalDTO initDTO(Subscription subscription, String serialNumber){
        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setSerialNumber(serialNumber);
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        terminalDTO.setBillingAccountCode(subscription.getUserAccount().getBillingAccount().getCode());
        return terminalDTO;
    }

    /**
     * Convenience overload that takes the billing account from the subscription's user account.
     */
    public void create(Subscription subscription, TerminalDTO terminalDTO, String month, String type) {
        create(subscription.getUserAccount().getBillingAccount(), subscription, terminalDTO, month, type);
    }

    /**
     * Records one more monthly activation, and allows only one per month. If no history entry has
     * this month, the counter goes up, for example from 1 to 2, the last active period becomes the
     * DTO's last connection, and a history entry for the month is added. If the month is already
     * in the history, the business exception is thrown and nothing changes.
     */
    public void updateTerminal(Terminal terminal, TerminalDTO terminalDTO, String month) throws IngenicoBusinessException {
        if (terminal.getTerminalHistoryList().stream().noneMatch(th -> th.getMonth().equals(month))) {
            try {
                terminal.setLastActivePeriod(terminalDTO.getLastConnection());
                terminal.setCounterActivation(terminal.getCounterActivation() + 1L);
                if (StringUtils.isNotBlank(terminalDTO.getCommentText())) {
                    terminal.setCommentText(terminalDTO.getCommentText());
                }
                terminal.getTerminalHistoryList().add(new TerminalHistory(terminal, terminalDTO.getLastConnection(), month));
                // Terminals created without a matching command post get their service instance
                // looked up again here, using the terminal's stored command post.
                if (terminal.getServiceInstance() == null) {
                    terminal.setServiceInstance(findServiceInstanceByCommandPostAndSubscription(terminal.getSubscription(), terminal.getCommandPost()));
                }
                super.update(terminal);
            } catch (NoResultException e) {
                e.printStackTrace();
            }
        } else {
            throw new IngenicoBusinessException("The terminal {} has already been rated this month", terminal.getSerialNumber());
        }
    }

    /**
     * Sums, over the decommissioned terminals the named query returns for the subscription and
     * period, the months left on each terminal's term. A terminal with no recognizing date gets
     * the period start stamped on it and persisted first, so later calls use the same date.
     */
    public Long getDecommissionedTerminalsNumber(Subscription subscription, Date start, Date end) {
        try {
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.countDecomissionedBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("start", start)
                    .setParameter("end", end)
                    .getResultList();
            log.info("Nb terminaux getDecommissionedTerminalsNumber : {}", terminalList.size());
            long deco = 0L;
            for (Terminal terminal : terminalList) {
                log.info("Terminal : {}", terminal.getSerialNumber());
                if (terminal.getRecognizingDate() == null) {
                    terminal.setRecognizingDate(start);
                    update(terminal);
                }
                Date dateDeco = terminal.getRecognizingDate();
                Date subscriptionDate = subscription.getSubscriptionDate();
                LocalDateTime dateTimeDeco = dateDeco.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                LocalDateTime dateTimeSubscription = subscriptionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                log.info("dateTimeDeco : {}", dateTimeDeco);
                log.info("dateTimeSubscription : {}", dateTimeSubscription);
                // Counts whole months between the DateUtils end of the period around the
                // subscription date and the start of the period after decommissioning.
                // ChronoUnit.MONTHS truncates: from 1 Jan 00:00 to 1 Apr 00:00 gives 3, but to 31
                // Mar 23:59 gives 2.
                long duration = DateUtils.getDateOfLastPeriodEnd(dateTimeSubscription).until(DateUtils.getDateOfNextPeriodStart(dateTimeDeco), ChronoUnit.MONTHS);
                log.info("duration : {}", duration);
                // Each decommissioned terminal adds the months left of a 36-month term. The 36
                // matches the counterReference set in create. With duration 3 this adds 33; a
                // duration over 36 adds nothing.
                deco += Math.max(0L, 36L - duration);
                log.info("deco : {}", deco);
            }
            return deco;
        } catch (NoResultException e) {
            return 0L;
        }
    }
    /**
     * Collects pending SLM_FILE rows in a fixed order, REJECTED first, then RECEIVED, then
     * PARTIAL, and wraps them in a SynchronizedIterator for the job's consumers. The Optional is
     * always present, even when all three lists are empty.
     */
    public Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(boolean isSelfDeclarationJob) {
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getSendgridUnsynchListByStatus("REJECTED", isSelfDeclarationJob);
        List<CustomTableRecordDto> receivedCustomEntityInstances = getSendgridUnsynchListByStatus("RECEIVED", isSelfDeclarationJob);
        List<CustomTableRecordDto> partialCustomEntityInstances = getSendgridUnsynchListByStatus("PARTIAL", isSelfDeclarationJob);

        List<CustomTableRecordDto> customEntityInstances = Stream.concat(Stream.concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()), partialCustomEntityInstances.stream()).collect(Collectors.toList());
        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }

    /**
     * Lists SLM_FILE rows filtered on STATUS and on the SELF_DECLARATION flag, using default
     * paging. A null value list from the API becomes an empty list so callers can stream it
     * without a null check.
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
     * Reads the file at this path into a ReportRequestDTO with a new Jackson ObjectMapper. On a
     * read or parse failure it logs and returns null, and checkDataCoherence treats a null request
     * as having no sales.
     */
    public ReportRequestDTO generateJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO reportRequestDTO = null;
        try {
            reportRequestDTO = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO.class);
        } catch (IOException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
        }
        return reportRequestDTO;
    }

    /**
     * Same as generateJson for the V2 layout, where each sale groups its terminals under postSap
     * entries that carry a command post.
     */
    public ReportRequestDTO_V2 generateJsonV2(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO_V2 reportRequestDTO = null;
        try {
            reportRequestDTO = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO_V2.class);
        } catch (IOException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
        }
        return reportRequestDTO;
    }

    /**
     * Validates each sales entry in turn and returns DTOs for the terminals accepted. Each entry
     * adds false to completed if its subscription is missing, its terminals are bound elsewhere,
     * or the already-received lookup fails. It adds true if it passes. An entry rejected by the
     * wallet-operation check or the duplicate check adds no flag at all. For example, one good
     * entry and one with an unknown subscription give [true, false], which updateSlmFileStatus
     * turns into PARTIAL.
     */
    public List<TerminalDTO> checkDataCoherence(ReportRequestDTO reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        List<TerminalDTO> terminalDTOList = new ArrayList<>();

        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {
                // The sales document code is used when present. Otherwise the subscription is
                // looked up by tracker name and external reference.
                Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());
                if(subscription == null){
                    List<String> terminals = reportSalesRequestDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
                    log.warn("subscription with code {} or external ref  {} and tracker {} not found for terminals {}.",
                            reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);
                    completed.add(false);
                    StringBuilder sb = new StringBuilder();
                    sb.append("*subscription with code ").append(reportSalesRequestDTO.getSalesDoc())
                            .append(" or external ref ").append(reportSalesRequestDTO.getExternalReference())
                            .append("and tracker ").append(reportSalesRequestDTO.getTracker())
                            .append(" not found")
                            .append("not found for terminals").append(terminals);

                    jobExecutionResult.addReport(sb.toString());
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                // A self-declaration job whose subscription lacks PR_SELF_DECLARATION only logs.
                // In every other case, a subscription without PR_SLM_SERVER logs and adds a report
                // line. Neither branch skips the entry, so its terminals are still processed
                // below.
                if(isSelfDeclarationJob && subscription.getServiceInstances().stream().noneMatch(si -> si.getCode().equals("PR_SELF_DECLARATION"))){
                    List<String> terminals = reportSalesRequestDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
                    log.warn("subscription with code {} or external ref  {} and tracker {} does not have SELF service for terminals {}.",
                            reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);

                } else if (subscription.getServiceInstances().stream().noneMatch(si -> si.getCode().equals("PR_SLM_SERVER"))){
                    List<String> terminals = reportSalesRequestDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
                    log.warn("subscription with code {} or external ref  {} and tracker {} does not have SLM service for terminals {}.",
                            reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), terminals);
                    StringBuilder sb = new StringBuilder();
                    sb.append("*subscription with code ").append(reportSalesRequestDTO.getSalesDoc())
                            .append(" or external ref ").append(reportSalesRequestDTO.getExternalReference())
                            .append("and tracker ").append(reportSalesRequestDTO.getTracker())
                            .append(" not found")
                            .append("not found for terminals").append(terminals);
                    jobExecutionResult.addReport(sb.toString());
                }
                // An existing RC_CH_SLM_SERVER wallet operation for the report month means the
                // subscription was already rated for it, so the whole entry is skipped with a
                // report line.
                try {
                    checkExistenceOfWalletOperation(subscription,  reportRequestDTO.getMonth());
                }
                catch (IngenicoBusinessException e){
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    log.warn(e.getMessage());
                    continue;
                }

                // Serials are checked in order: first for duplicates inside the entry, then for
                // terminals bound elsewhere, then for terminals already received this month. This
                // is why the removal in checkAlreadyReceivedTerminals can assume each serial
                // appears once.
                List<String> serialNumberList = reportSalesRequestDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                }
                catch (IngenicoBusinessException e){
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    log.warn(e.getMessage());
                    continue;
                }

                try {
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                }
                catch (IngenicoBusinessException e){
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    completed.add(false);
                    continue;
                }
                // alreadyReceived is an output list filled by the helper. A true return means the
                // lookup itself failed and the entry has already been flagged false.
                List<String> alreadyReceived = new ArrayList<>();
                boolean error = checkAlreadyReceivedTerminals(completed, jobExecutionResult, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived);
                if(error){
                    continue;
                }
                // Terminals already activated for the month are dropped rather than rejected. Each
                // one counts as a warning item, and one summary report line is added.
                List<ReportTerminalRequestDTO> terminals = reportSalesRequestDTO.getTerminals().stream().filter(t -> !alreadyReceived.contains(t.getSn())).collect(Collectors.toList());
                if(!alreadyReceived.isEmpty()){
                    jobExecutionResult.addNbItemsProcessedWithWarning(alreadyReceived.size());
                    jobExecutionResult.addReport("*".concat(""+alreadyReceived.size()).concat(" terminals already billed for the period"));
                }
                // The command post passed is null, so these DTOs have no command post.
                // toSubscriptionTerminalDTO then counts them under a null key, which is the key
                // updateServiceQuantity reads.
                terminalDTOList.addAll(terminals.stream().map(t ->
                        getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, null)
                ).collect(Collectors.toList()));
                completed.add(true);
            }
        }

        return terminalDTOList;
    }

    /**
     * Thin wrapper over subscriptionService.findByCode, used by the V2 path, which resolves
     * subscriptions by sales document code only.
     */
    private Subscription findSubscriptionByCode(String code) throws IngenicoBusinessException {
        Subscription subscription = subscriptionService.findByCode(code);
        return subscription;
    }

    /**
     * A non-null code always wins, even an empty one. Only a null code falls back to looking the
     * code up by tracker name and external reference. For example, a null code with tracker T1 and
     * reference R9 resolves T1/R9 to a code first, and returns null if that lookup finds none.
     */
    private Subscription findSubscriptionByCodeOrExternalCode(String code, String externalReference, String trackerName) {
        Subscription subscription;
        if(code != null) subscription = subscriptionService.findByCode(code);
        else {
            String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(trackerName, externalReference);
            if(subscriptionCode == null)
                return null;
            subscription = subscriptionService.findByCode(subscriptionCode);
        }
        return subscription;
    }

    /**
     * V2 counterpart of checkDataCoherence. Here the subscription comes from the sales document
     * code only, there are no service-presence checks, serials are gathered across all postSap
     * groups, and a duplicate-serial failure adds false to completed. Accepted DTOs keep their
     * group's command post, and already-received terminals are dropped without a warning count.
     */
    public List<TerminalDTO> checkDataCoherenceV2(ReportRequestDTO_V2 reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        List<TerminalDTO> terminalDTOList = new ArrayList<>();

        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {
                Subscription subscription = findSubscriptionByCode(reportSalesRequestDTO.getSalesDoc());
                if(subscription == null){
                    log.warn("subscription with code {} or external ref {} and tracker {} not found",
                            reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTrackerName());
                    StringBuilder errorHistory = new StringBuilder();
                    errorHistory.append("*subscription with code ").append(reportSalesRequestDTO.getSalesDoc())
                            .append(" or external ref ").append(reportSalesRequestDTO.getExternalReference())
                            .append(" not found");
                    jobExecutionResult.addReport(errorHistory.toString());
                    completed.add(false);
                    continue;
                }

                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                try {
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                }
                catch (IngenicoBusinessException e){
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    continue;
                }

                List<String> serialNumberList = new ArrayList<>();
                // Flattening before the duplicate check means a serial listed under two different
                // postSap groups also counts as a duplicate.
                reportSalesRequestDTO.getPostSap().stream().forEach(postSapDTO ->
                        serialNumberList.addAll(postSapDTO.getTerminals().stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList())));
                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                }
                catch (IngenicoBusinessException e){
                    log.warn(e.getMessage());
                    completed.add(false);
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    continue;
                }

                List<String> alreadyReceived = new ArrayList<>();
                boolean error = checkAlreadyReceivedTerminals(completed, jobExecutionResult, serialNumberList, reportRequestDTO.getMonth(), alreadyReceived);
                if (error) {
                    continue;
                }
                // Terminals are mapped per postSap group so each DTO carries that group's command
                // post. updateServiceQuantityV2 later uses it to pick the matching service
                // instance.
                List<TerminalDTO> terminals = reportSalesRequestDTO.getPostSap().stream().flatMap(postSapDTO ->
                        postSapDTO.getTerminals().stream()
                                .filter(terminal -> !alreadyReceived.contains(terminal.getSn()))
                                .map(terminal -> getTerminalDTO(billingAccount, subscription, terminal, isSelfDeclarationJob, postSapDTO.getCommandPost()))
                ).collect(Collectors.toList());
                terminalDTOList.addAll(terminals);
                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    /**
     * Fills alreadyReceived with the serials found for the month and removes them from
     * serialNumberList in place. It returns true only when the lookup throws the business
     * exception, which is unchecked since findAlreadyReceivedTerminals declares nothing. In that
     * case it records a report line and a false flag.
     */
    private boolean checkAlreadyReceivedTerminals(List<Boolean> completed, JobExecutionResultImpl jobExecutionResult, List<String> serialNumberList, String month, List<String> alreadyReceived) {
        try {
            alreadyReceived.addAll(findAlreadyReceivedTerminals(month, serialNumberList));
            if (alreadyReceived.isEmpty()) {
                return false;
            }
            log.warn("Terminals {} already registered for this month", alreadyReceived);
            // List.remove(Object) removes only the first occurrence. That is enough here because
            // duplicate serials were already rejected.
            alreadyReceived.forEach(serialNumberList::remove);
            return false;
        } catch (IngenicoBusinessException e) {
            log.warn(e.getMessage());
            jobExecutionResult.addReport("*".concat(e.getMessage()));
            completed.add(false);
            return true;
        }
    }

    /**
     * The second argument is the report month. An existing RC_CH_SLM_SERVER wallet operation for
     * that subscription and month makes it throw, and a missing one returns normally.
     */
    private void checkExistenceOfWalletOperation(Subscription subscription, String reportRequestDTO) throws IngenicoBusinessException {
        WalletOperation walletOperation = walletOperationServiceIngenico.findBySubscriptionAndPeriodAndCode(subscription, reportRequestDTO, "RC_CH_SLM_SERVER");
        if (walletOperation != null)
            throw new IngenicoBusinessException("Wallet Operation with code {} already exist", "RC_CH_SLM_SERVER");
    }

    /**
     * Compares the list size with its distinct size. For [A, B, A] the sizes are 3 and 2, so the
     * warning count grows by the full list size of 3 and the business exception is thrown.
     */
    public void checkForDuplicatedTerminals(List<String> serialNumberList, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        List<String> duplicatedTerminals = serialNumberList.stream().distinct().collect(Collectors.toList());
        if(serialNumberList.size() != duplicatedTerminals.size()){
            jobExecutionResult.addNbItemsProcessedWithWarning(serialNumberList.size());
            throw new IngenicoBusinessException("There is duplicated terminals in the file");
        }
    }

    /**
     * Returns the serials from the list that the named query finds for this month, or an empty
     * list when none match.
     */
    public List<String> findAlreadyReceivedTerminals(String month, List<String> serialNumberList) {
        try {
            List<String> terminalList = getEntityManager().createNamedQuery("Terminal.getTerminalsByPeriodAndActivated").setParameter("month", month).setParameter("serialNumberList", serialNumberList).getResultList();
            if(!terminalList.isEmpty())
                return terminalList;
            else return Collections.emptyList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Groups DTOs by subscription code and counts terminals per command post. The first DTO seen
     * for a code supplies the tracker name and external reference. For example, three DTOs for S1
     * with posts P1, P1 and null give {P1=2, null=1}; HashMap allows the null key.
     */
    private Map<String, SubscriptionTerminalDTO> toSubscriptionTerminalDTO(List<TerminalDTO> terminalDTOList) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = new HashMap<>();
        terminalDTOList.forEach(terminal -> {
            SubscriptionTerminalDTO subscriptionTerminalDTO = salesDocAndSubTerminalDTOMap.get(terminal.getSubscriptionCode());
            if(subscriptionTerminalDTO == null) {
                subscriptionTerminalDTO = new SubscriptionTerminalDTO(terminal.getSubscriptionCode(), terminal.getTrackerName(), terminal.getExternalReference());
                salesDocAndSubTerminalDTOMap.put(terminal.getSubscriptionCode(), subscriptionTerminalDTO);
            }
            subscriptionTerminalDTO.getCommandPostAndQuantityMap().merge(terminal.getCommandPost(), 1L, Long::sum);
        });
        return salesDocAndSubTerminalDTOMap;
    }

    /**
     * Applies V1 terminal counts to each subscription's first service instance whose code contains
     * SLM. Subscriptions that cannot be resolved are logged and skipped, and subscriptions with no
     * such service get a report line.
     */
    public void updateServiceQuantity(List<TerminalDTO> terminalDTOList, JobExecutionResultImpl jobExecutionResult) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap= toSubscriptionTerminalDTO(terminalDTOList);
        salesDocAndSubTerminalDTOMap.forEach(
                (k, v) -> {
                    Subscription subscription = findSubscriptionByCodeOrExternalCode(v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
                    if(subscription == null){
                        log.warn("subscription with code {} or externalReference {} and tracker {} not found", v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
                        return;
                    }
                    Optional<ServiceInstance> serviceInstanceOptional = subscription.getServiceInstances().stream()
                            .filter(si -> si.getCode().contains("SLM")).findFirst();
                    if(serviceInstanceOptional.isPresent()) {
                        ServiceInstance serviceInstance = serviceInstanceOptional.get();
                        // V1 DTOs carry no command post, so their whole count sits under the null
                        // key built by toSubscriptionTerminalDTO.
                        long nbTerminals = v.getCommandPostAndQuantityMap().get(null);
                        // On the BC_ANDROID_MONTHLY_25TH billing cycle the quantity is replaced,
                        // and on other cycles it is increased. With a current quantity of 10 and 4
                        // terminals, that gives 4 or 14.
                        if(subscription.getBillingCycle().getCode().equals("BC_ANDROID_MONTHLY_25TH")){
                            serviceInstance.setQuantity(BigDecimal.valueOf(nbTerminals));
                        }
                        else {
                            serviceInstance.setQuantity(serviceInstance.getQuantity().add(BigDecimal.valueOf(nbTerminals)));
                        }
                        log.info("update serviceInstance {} with quantity {}", serviceInstance.getId(), serviceInstance.getQuantity());
                        serviceInstanceService.update(serviceInstance);
                    } else {
                        log.error("no SLM service available for subscription {}", subscription.getCode());
                        jobExecutionResult.addReport("no SLM service available for subscription " + subscription.getCode());
                    }
                }
        );
    }

    /**
     * V2 quantity update. For each subscription and each command post it finds the service
     * instance whose COMMAND_POST attribute equals that post, and updates its quantity with the
     * same replace-or-add rule. Only SLM-coded instances are replaced. Failures go into
     * errorHistory instead of throwing. For self-declaration files, a one-shot charge for the
     * terminal count is also applied per command post.
     */
    public void updateServiceQuantityV2(Boolean isSelfDeclaration, StringBuilder errorHistory, List<TerminalDTO> terminalDTOList) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);
        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
                    Subscription subscription = subscriptionService.findByCode(v.getSubscriptionCode());
                    if (subscription == null) {
                        errorHistory.append("*").append("*subscription is null for code ").append(v.getSubscriptionCode());
                        return;
                    }
                    v.getCommandPostAndQuantityMap().forEach((commandPostValue, nbTerminals) -> {
                        Optional<ServiceInstance> serviceInstance = subscription.getServiceInstances()
                                .stream()
                                .filter(si -> {
                                    Optional<AttributeInstance> attributeInstance = si.getAttributeInstances()
                                            .stream()
                                            .filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST"))
                                            .findFirst();
                                    // A service instance without a COMMAND_POST attribute does
                                    // not match. A null string value throws
                                    // NullPointerException.
                                    return attributeInstance.isPresent() && attributeInstance.get().getStringValue().equals(commandPostValue);
                                })
                                .findFirst();
                        // When no instance matches, only this command post is skipped. The other
                        // posts of the same subscription are still processed.
                        if (serviceInstance.isEmpty()) {
                            String warningLog = "ServiceInstance not found for the subscription id " + subscription.getId() +
                                    " and the commandPost (attributeInstance) entered in the JSON file";
                            errorHistory.append("ServiceInstance not found for the subscription id ").append(subscription.getId())
                                    .append(" and the commandPost (attributeInstance) entered in the JSON file");
                            logger.log(Level.WARNING, warningLog);
                            return;
                        }
                        serviceInstance.ifPresent(si -> {
                            if (si.getCode().contains("SLM") && subscription.getBillingCycle().getCode().equals("BC_ANDROID_MONTHLY_25TH")) {
                                si.setQuantity(BigDecimal.valueOf(nbTerminals));
                            } else {
                                si.setQuantity(si.getQuantity().add(BigDecimal.valueOf(nbTerminals)));
                            }
                        });
                        serviceInstanceService.update(serviceInstance.get());
                        // The charge is applied after the quantity update and uses the same
                        // terminal count as its quantity.
                        if (isSelfDeclaration) {
                            ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto =
                                    getShotChargeInstanceRequestDto(serviceInstance.get(), BigDecimal.valueOf(nbTerminals));
                            subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
                        }
                    });
                }
        );
    }

    /**
     * Builds the OS_CH_SELF_DECLARATION one-shot charge request. The amount with tax and the
     * amount without tax are both set to calculateExceptionalCharge's result, and this method does
     * not scale that amount by the quantity. The operation date is now, and a wallet is created if
     * needed.
     */
    private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(ServiceInstance serviceInstance,
                                                                                        BigDecimal quantity) {
        double billedAmount = calculateExceptionalCharge(serviceInstance);
        ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
        oneShotChargeInstanceRequestDto.setQuantity(quantity);
        oneShotChargeInstanceRequestDto.setCreateWallet(true);
        oneShotChargeInstanceRequestDto.setOneShotCharge("OS_CH_SELF_DECLARATION");
        oneShotChargeInstanceRequestDto.setSubscription(serviceInstance.getSubscription().getCode());
        oneShotChargeInstanceRequestDto.setAmountWithoutTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setAmountWithTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setOperationDate(new Date());
        oneShotChargeInstanceRequestDto.setCustomFields(buildCustomFields(serviceInstance));

        return oneShotChargeInstanceRequestDto;
    }

    /**
     * Builds two custom fields for the charge. CF_OS_COMMAND_POST comes from the service's product
     * attribute. CF_OS_END_OF_PERIOD is the next charge date of the first recurring charge
     * instance that has one. Unlike calculateExceptionalCharge, there is no billing-account
     * fallback, so that date can be null.
     */
    private static CustomFieldsDto buildCustomFields(ServiceInstance serviceInstance) {
        String commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST");

        CustomFieldDto commandPostCF = new CustomFieldDto();
        commandPostCF.setCode("CF_OS_COMMAND_POST");
        commandPostCF.setStringValue(commandPost);

        Optional<RecurringChargeInstance> chargeInstance = serviceInstance.getRecurringChargeInstances()
                .stream()
                .filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();

        Date nextInvoiceDate = chargeInstance
                .map(RecurringChargeInstance::getNextChargeDate)
                .orElse(null);

        CustomFieldDto EndOfPeriodCF = new CustomFieldDto();
        EndOfPeriodCF.setCode("CF_OS_END_OF_PERIOD");
        EndOfPeriodCF.setDateValue(nextInvoiceDate);

        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.getCustomField().add(commandPostCF);
        customFieldsDto.getCustomField().add(EndOfPeriodCF);

        return customFieldsDto;
    }

    /**
     * Multiplies the PRICE attribute by the months from the start of the current DateUtils period
     * to the next invoice date. The next invoice date comes from the first recurring charge with a
     * next charge date, or else from the billing account. For example, a PRICE of 12.5 and 3
     * months give 37.5. A missing PRICE gives 0.0, so the charge amount is zero.
     */
    private static double calculateExceptionalCharge(ServiceInstance service) {
        Double unitAmount = getUnitAmount(service);
        Optional<RecurringChargeInstance> chargeInstance = service.getRecurringChargeInstances()
                .stream()
                .filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();
        Date nextInvoiceDate = chargeInstance.isPresent() ? chargeInstance.get().getNextChargeDate() :
                service.getSubscription().getUserAccount().getBillingAccount().getNextInvoiceDate();
        LocalDateTime billingDate = DateUtils.getStartDateOfPeriod(LocalDateTime.now());
        LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        return unitAmount * monthBetween;
    }

    /**
     * Takes the first attribute instance coded PRICE, or 0.0 when there is none.
     */
    private static Double getUnitAmount(ServiceInstance service) {
        Optional<AttributeInstance> attributeInstance = service.getAttributeInstances()
                .stream()
                .filter(qt -> qt.getAttribute().getCode().equals("PRICE"))
                .findFirst();

        return attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0.0;
    }

    /**
     * For self-declaration files, any existing terminal with a listed serial is a conflict. For
     * other files, the check uses the query bound to this subscription code. When conflicts exist,
     * the warning count grows by the number of conflicting terminals, and the exception message
     * lists their serials.
     */
    public void checkTerminalsInError(List<String> serialNumberList, boolean isSelfDeclarationJob, String subscriptionCode, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        List<Terminal> terminalInErrorList;
        if(isSelfDeclarationJob){
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
        } else {
            terminalInErrorList = findTerminalsBySerialNumberAndNotThisSubscription(subscriptionCode, serialNumberList);
        }

        if(!terminalInErrorList.isEmpty()){
            jobExecutionResult.addNbItemsProcessedWithWarning(terminalInErrorList.size());
            throw new IngenicoBusinessException("Terminals are already bound to another subscription {}",
                    terminalInErrorList.stream().map(Terminal::getSerialNumber).collect(Collectors.toList()).toString());
        }
    }

    /**
     * Builds the DTO for one reported terminal. Self-declaration terminals get today at midnight
     * as both first and last connection. Others parse the report's yyyy-MM-dd strings through
     * DateUtils.
     */
    public TerminalDTO getTerminalDTO(BillingAccount billingAccount, Subscription subscription, ReportTerminalRequestDTO reportTerminalRequestDTO, boolean isSelfDeclarationJob, String commandPost) {
        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setBillingAccountCode(billingAccount.getCode());
        terminalDTO.setSerialNumber(reportTerminalRequestDTO.getSn());
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setTrackerName((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"));
        terminalDTO.setExternalReference((String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
        if(StringUtils.isNotBlank(commandPost)) {
            terminalDTO.setCommandPost(commandPost);
        }
        if(isSelfDeclarationJob){
            terminalDTO.setLastConnection(getCurrentDate());
            terminalDTO.setFirstConnection(getCurrentDate());
        } else {
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(), "yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(), "yyyy-MM-dd"));
        }
        // A single licence DTO is reused across the loop, so only the values of the last licence
        // entry remain. An empty licence list leaves it with its defaults.
        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();
        for(ReportLicensesRequestDTO reportLicenseRequestDTO : reportTerminalRequestDTO.getLicenses()){
            terminalLicenceDTO.setLicense(reportLicenseRequestDTO.getLicense());
            terminalLicenceDTO.setQuantity(reportLicenseRequestDTO.getQuantity());
        }
        terminalDTO.setLicenceDTO(terminalLicenceDTO);
        return terminalDTO;
    }

    /**
     * Formatting today's date as yyyy-MM-dd and parsing it back drops the time of day, giving
     * midnight in the default time zone. If parsing fails, it returns null.
     */
    private Date getCurrentDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(new Date());
            return sdf.parse(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs in its own transaction, so the SLM_FILE status is committed even if the caller's
     * transaction rolls back. That only works when it is called through the bean proxy, as
     * updateSlmFileStatus does. It writes STATUS, UPDATED, EXECUTION_COUNT and ERROR_HISTORY to
     * the row with the given id. Any exception is logged and swallowed, and the row is left as it
     * was.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTable(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new Date());
            // EXECUTION_COUNT goes up by one from its text form, so 2 or "2" become 3, and a
            // missing value starts at 1. Text that is not an integer throws NumberFormatException,
            // which the catch below handles.
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ?
                    Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 :
                    1;
            properties.put("EXECUTION_COUNT", executionCount);
            properties.put("ERROR_HISTORY", errorHistory);
            customTableRecordDto.setValues(properties);
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
            PagingAndFiltering pagingAndFiltering = new PagingAndFiltering();
            Map<String, Object> filters = new HashMap<>();
            filters.put("SELF_DECLARATION", false);
            pagingAndFiltering.setFilters(filters);
            // This list call is made only to read the custom table code from its response, which
            // replaces the SLM_FILE code set above.
            CustomTableDataResponseDto customTableDataResponseDto = customTableApi.list(customEntityInstance.getTableName(), pagingAndFiltering);
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode(customTableDataResponseDto.getCustomTableData().getCustomTableCode());

            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update SLM_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    public String getPathForSLMFile(String fileName, String customerCode) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String dir = providerRoot + "/SLM";
        return dir + "/" + customerCode + "/" + fileName;
    }

    /**
     * Converts the date with DateUtils.formatDateForSLM, the same month format that addTerminal
     * passes to create for history entries.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, Date date){
        return countBySubscriptionAndPeriod(subscription, DateUtils.formatDateForSLM(date));
    }

    /**
     * Returns the named query's count for the subscription and month. Any failure is logged and
     * reported as 0.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, String month){
        try {
            return (Long) getEntityManager().createNamedQuery("Terminal.getCountTerminalsBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("month", month)
                    .getSingleResult();
        } catch (Exception e) {
            log.error("Failed to count terminals for subscription {} and month {}", subscription.getCode(), month);
            return 0L;
        }
    }

    /**
     * Takes at most one row in the named query's own order, and returns null when there is none.
     */
    public Terminal findFirstActiveBySubscription(Subscription subscription){
        try {
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.getFirstActiveTerminalBySubscription")
                    .setParameter("subscription", subscription)
                    .setMaxResults(1)
                    .getResultList();

            return terminalList.isEmpty() ? null : terminalList.get(0);
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Adds self-declaration terminals to an ACTIVE subscription that has PR_SELF_DECLARATION. A
     * missing or inactive subscription, or one without that service, throws the business
     * exception.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException{
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String subscriptionCode = terminalCreationRequestDTO.getBillingSubscriptionCode();

        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        if(subscription == null || !subscription.getStatus().equals(SubscriptionStatusEnum.ACTIVE)){
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }
        if(!subscription.getServiceInstances().stream().anyMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))){
            throw new IngenicoBusinessException("The subscription {} is not a self declaration subscription", subscriptionCode);
        }
        // Quantity is read from the PR_SELF_DECLARATION service instance checked above.
        ServiceInstance serviceInstance = subscription.getServiceInstances().stream().filter(t -> t.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
        // The request must list exactly CF_SI_INITIAL_QUANTITY serials. The count is taken before
        // duplicates are removed, so a quantity of 3 with [A, A, B] passes and yields two
        // responses.
        Long quantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
        // Only "true" in any letter case turns on simulation. Any other text means the terminals
        // are really created.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        if(terminalCreationRequestDTO.getTerminalSerialNumberList().size() != quantity.intValue()){
            throw new IngenicoBusinessException("The subscription has {} declared terminals and you added {} terminals", quantity.toString(), String.valueOf(terminalCreationRequestDTO.getTerminalSerialNumberList().size()));
        }
        // Each distinct serial is handled on its own, so one failing serial does not stop the
        // others.
        for (String serialNumber : terminalCreationRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
            terminalDecommissioningResponseDTOList.add(addTerminal(serialNumber, subscription, isSimulation));
        }
        // update OS charge with it's quantity to handle the quantity in invoice
        long addedTerminals = terminalDecommissioningResponseDTOList.stream().filter(terminal -> ActionStatusEnum.SUCCESS.equals(terminal.getStatus())).count();
        // In simulation nothing is charged. Otherwise a single one-shot charge is applied, with
        // the count of SUCCESS responses as its quantity.
        if(!isSimulation && addedTerminals > 0){
            ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance, BigDecimal.valueOf(addedTerminals));
            subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
        }
        return terminalDecommissioningResponseDTOList;
    }

    /**
     * Returns a response that starts as FAIL. A serial that already exists stays FAIL, with a
     * message that says whether it is bound to this subscription or to another one. Otherwise a
     * simulation only reports SUCCESS, and a real request creates the terminal and reports
     * SUCCESS.
     */
    public TerminalActionResponseDTO addTerminal(String serialNumber, Subscription subscription, Boolean isSimulation) throws IngenicoBusinessException{
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        terminalDecommissioningResponseDTO.setSubscriptionCode(subscription.getCode());
        // get terminal by serial number and add error in case terminal exist in db
        Terminal terminal = findTerminalBySerialNumber(serialNumber);
        if(terminal != null){
            if(terminal.getSubscription().equals(subscription)){
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to this subscription", ActionStatusEnum.FAIL));
            } else {
                terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to subscription " + terminal.getSubscription().getCode(), ActionStatusEnum.FAIL));
            }
            return terminalDecommissioningResponseDTO;
        }
        // add success message in case the request is simulation and messageList is empty
        if(isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()){
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        // create the terminal in case the request is not simulation and messageList is empty
        if(!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()){
            // Creates it as a self-declaration terminal for the current month string, using
            // initDTO, so the history entry has a null last connection and lastActivePeriod comes
            // from the last wallet operation.
            create(subscription, initDTO(subscription, serialNumber), DateUtils.formatDateForSLM(new Date()), Offer.SELF_DECLARATION.getValue());
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " has been added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        return terminalDecommissioningResponseDTO;
    }

    /**
     * Maps the flags to a row status: all true gives DONE, a mix gives PARTIAL, and no true gives
     * REJECTED. These cases cover every list. An empty list counts as all true, since allMatch
     * holds on it, so it gives DONE.
     */
    public void updateSlmFileStatus(List<Boolean> completed, CustomTableRecordDto customEntityInstance, String errorHistory) {
        TerminalService self = sessionContext.getBusinessObject(TerminalService.class);
        if (completed.stream().allMatch(Boolean::booleanValue)) {
            self.updateCustomTable(customEntityInstance, "DONE", errorHistory);
        } else if (completed.stream().anyMatch(Boolean::booleanValue) && completed.stream().anyMatch(b -> !b)) {
            self.updateCustomTable(customEntityInstance, "PARTIAL", errorHistory);
        } else if (completed.stream().noneMatch(Boolean::booleanValue)) {
            self.updateCustomTable(customEntityInstance, "REJECTED", errorHistory);
        }
    }
}

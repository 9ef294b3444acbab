/*
 * Stores Terminal entities and processes SLM report files kept as records of the SLM_FILE custom
 * table. initJobAndGetDataToProcess lists the records waiting for work, generateJson and
 * generateJsonV2 read a report file into DTOs, and checkDataCoherence or checkDataCoherenceV2
 * check each sale entry and turn its terminals into TerminalDTOs. Those checks fill a
 * caller-supplied list of booleans, and updateSlmFileStatus reads that same list to pick the
 * record's next status. updateServiceQuantity and updateServiceQuantityV2 adjust service instance
 * quantities from a report, and the V2 variant can also apply a self-declaration one-shot charge.
 * Other methods create, rate, swap or count terminals, and addTerminals registers self-declared
 * terminals one serial number at a time.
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
import org.cyberix.api.dto.custom.CustomTableDataResponseDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.invoiceterm.InvoiceTermDTO;
import org.cyberix.dto.invoiceterm.TerminalResponseDTO;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminal.TerminalLicenceDTO;
import org.cyberix.dto.terminal.action.MessageResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.dto.terminalreport.PostSapDTO;
import org.cyberix.dto.terminalreport.ReportLicensesRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportTerminalRequestDTO;
import org.cyberix.enumeration.Offer;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.DSLTerminalHistory;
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
 * Stateless EJB on top of PersistenceService for Terminal; getEntityManager, log, create, update,
 * paramBeanFactory, currentUser and customFieldInstanceService are inherited, since none of them
 * is declared here.
 */
@Stateless
public class TerminalService extends PersistenceService<Terminal> {

    /**
     * Resolves subscriptions by code for the report checks, the quantity updates and addTerminals.
     */
    @Inject
    private SubscriptionService subscriptionService;
    /**
     * Lists and updates records of the SLM_FILE custom table.
     */
    @Inject
    private CustomTableApi customTableApi;
    // Calls to updateCustomTable go through this reference so that its REQUIRES_NEW applies.
    @Inject
    private TerminalService self;
    /**
     * Supplies the subscription's latest wallet operation in create and the per-month
     * RC_CH_SLM_SERVER lookup in checkExistenceOfWalletOperation.
     */
    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;
    /**
     * Persists the quantity changes made in updateServiceQuantity and updateServiceQuantityV2.
     */
    @Inject
    private ServiceInstanceService serviceInstanceService;
    /**
     * Maps a tracker name and external reference to a subscription code when a sale entry has no
     * sales document code.
     */
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;
    /**
     * Applies the OS_CH_SELF_DECLARATION one-shot charges built by
     * getShotChargeInstanceRequestDto.
     */
    @Inject
    private SubscriptionApi subscriptionApi;
    /**
     * Saves the SWAP history rows written by swapTerminal.
     */
    @Inject
    private DSLHistoryService dslHistoryService;
    /**
     * Native query for the ids of a subscription's terminals that have no decommissioning date;
     * the id is bound as BigInteger and the ids come back as BigInteger, which both
     * findActiveTerminalsBySubscription overloads turn into Long.
     */
    private static final String FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION = "SELECT t.id FROM ing_terminal t WHERE t.subscription_id = :subscriptionId AND t.decommissioning_date is null";
    /**
     * Native query read by position in findTerminalsByInvoiceId, with seven columns per row:
     * account description, user account code, subscription code, terminal type, serial_number1,
     * the terminal's earliest activation month as MM/YYYY taken over its whole history, and the
     * activation date of the matching history row. A terminal yields one row for each of its
     * history rows inside the date window.
     */
    private static final String FIND_TERMINALS_BY_INVOICE = "SELECT\n" +
            "bua.description,\n" +
            "bua.code as \"clientCode\",\n" +
            "bbs.code as \"subscriptionCode\",\n" +
            "it.type,\n" +
            "it.serial_number1,\n" +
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
     * Returns the single terminal with this serial number, or null when the named query finds
     * none.
     */
    public Terminal findTerminalBySerialNumber(String serialNumber) {
        try {
            return (Terminal) getEntityManager().createNamedQuery("Terminal.getTerminalBySerialNumber")
                    .setParameter("serialNumber", serialNumber)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Loads every terminal whose serial number is in the given list; checkTerminalsInError uses it
     * for self-declaration reports.
     */
    public List<Terminal> findTerminalsBySerialNumberList(List<String> serialNumberList) {
        try {
            return (List<Terminal>) getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberList")
                    .setParameter("serialNumberList", serialNumberList)
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Binds the subscription code and the serial list to the named query; checkTerminalsInError
     * uses the result outside self-declaration to find serials that are already taken.
     */
    public List<Terminal> findTerminalsBySerialNumberAndNotThisSubscription(String subscriptionCode, List<String> serialNumberList) {
        try {
            return (List<Terminal>) getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberAndNotThisSubscription")
                    .setParameter("subscriptionCode", subscriptionCode)
                    .setParameter("serialNumberList", serialNumberList)
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    public List<TerminalResponseDTO> findTerminalsByInvoiceId(InvoiceTermDTO invoiceDTO) {
        try {

            // The window is built around the date one month before the invoice's last transaction
            // date, not around the transaction date itself.
            LocalDateTime dateActivationTerminal = invoiceDTO.getLastTransactionDate().minusMonths(1);

            // Start and end come from DateUtils for the period that contains the shifted date, and
            // the query keeps history rows whose activation date lies between them.
            LocalDateTime startDateActivationTerminal = DateUtils.getStartDateOfPeriod(dateActivationTerminal);
            LocalDateTime endDateActivationTerminal = DateUtils.getEndDateOfPeriod(dateActivationTerminal);

            // The invoice links to terminals only through its billing account, so every terminal
            // under any user account of that billing account can appear.
            List<Object[]> result = getEntityManager().createNativeQuery(FIND_TERMINALS_BY_INVOICE)
                    .setParameter("invoiceId", invoiceDTO.getId())
                    .setParameter("startDateActivationTerminal", startDateActivationTerminal)
                    .setParameter("endDateActivationTerminal", endDateActivationTerminal)
                    .getResultList();

            List<TerminalResponseDTO> terminalResponses = new ArrayList<>();

            for (Object[] row : result) {
                TerminalResponseDTO terminalResponse = new TerminalResponseDTO();
                terminalResponse.setNomClient((String) row[0]);
                terminalResponse.setClientCode((String) row[1]);
                terminalResponse.setSubscriptionCode((String) row[2]);
                terminalResponse.setProduit((String) row[3]);
                terminalResponse.setSerialNumber((String) row[4]);
                // Column 5 is the subquery result, already a string formatted by the database.
                terminalResponse.setPremierMoisActivation((String) row[5]);

                // Rows only pass the BETWEEN filter when activation_date is set, so this timestamp
                // is not null here.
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

    @SuppressWarnings("unchecked")
    public List<Long> findActiveTerminalsBySubscription(List<Long> subscriptionIdList) {
        try {
            // Runs the native query once per subscription id and appends the results; an empty id
            // list gives an empty list, a repeated id repeats its terminals, and a null id fails
            // on unboxing in BigInteger.valueOf.
            List<Long> terminalsId = new ArrayList<>();
            for (Long subscriptionId : subscriptionIdList) {
                terminalsId.addAll(((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                        .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                        .getResultList()).stream().map(BigInteger::longValue).collect(Collectors.toList()));
            }
            return terminalsId;
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    public List<Long> findActiveTerminalsBySubscription(Long subscriptionId) {
        try {
            // Single-id form of the same query.
            return ((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION)
                    .setParameter("subscriptionId", BigInteger.valueOf(subscriptionId))
                    .getResultList()).stream().map(BigInteger::longValue).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    public ServiceInstance findServiceInstanceByCommandPostAndSubscription(Subscription subscription, String commandPost) {
        if (subscription == null) {
            throw new IngenicoBusinessException("Subscription must not be null");
        }
        // Returns the first service instance, in the subscription's iteration order, that has a
        // COMMAND_POST attribute equal to commandPost, or null when none has one; null service
        // instances and attributes are skipped.
        for (ServiceInstance serviceInstance : subscription.getServiceInstances()) {
            if (serviceInstance == null) {
                continue;
            }
            for (AttributeInstance attributeInstance : serviceInstance.getAttributeInstances()) {
                if (attributeInstance == null || attributeInstance.getAttribute() == null) {
                    continue;
                }
                // A null commandPost never equals a stored value, so it makes the whole method
                // return null.
                if ("COMMAND_POST".equals(attributeInstance.getAttribute().getCode()) && attributeInstance.getStringValue().equals(commandPost)) {
                    return serviceInstance;
                }
            }
        }
        return null;
    }

    public void create(BillingAccount billingAccount, Subscription subscription, TerminalDTO terminalDTO, String month, String type) {

        ServiceInstance serviceInstance = findServiceInstanceByCommandPostAndSubscription(subscription, terminalDTO.getCommandPost());

        // The service instance set below can be null when no COMMAND_POST attribute matches;
        // updateTerminal retries that lookup on a later rating.
        Terminal terminal = new Terminal();
        terminal.setBillingAccount(billingAccount);
        terminal.setServiceInstance(serviceInstance);
        terminal.setSerialNumber(terminalDTO.getSerialNumber());
        terminal.setVersion(1);
        terminal.setCounterActivation(1L);
        // Starts the activation counter at 1 for this first month and the reference at 36, the
        // same 36 that getDecommissionedTerminalsNumber subtracts from.
        terminal.setCounterReference(36L);
        // Only self-declaration terminals get a last active period at creation, taken from the end
        // date of the subscription's latest wallet operation; other types leave it unset until
        // updateTerminal sets it from the last connection.
        if (type.equals(Offer.SELF_DECLARATION.getValue())) {
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            if (lastWo != null) {
                log.info("lastWo.getEndDate() : {}", lastWo.getEndDate());
                terminal.setLastActivePeriod(lastWo.getEndDate());
            }
        }
        // A blank command post leaves the field unset instead of storing an empty value.
        if (StringUtils.isNotBlank(terminalDTO.getCommandPost())) {
            terminal.setCommandPost(terminalDTO.getCommandPost());
        }
        terminal.setType(type);
        terminal.setCommentText(terminalDTO.getCommentText());
        terminal.setSubscription(subscription);

        // This first history entry records the month, so a later updateTerminal call for the same
        // month throws instead of counting the terminal twice.
        TerminalHistory terminalHistory = new TerminalHistory(terminal, terminalDTO.getLastConnection(), month);

        List<TerminalHistory> terminalHistoryList = new ArrayList<>();
        terminalHistoryList.add(terminalHistory);

        terminal.setTerminalHistoryList(terminalHistoryList);

        super.create(terminal);
    }

    /**
     * Builds the minimal DTO addTerminal needs: serial, subscription code and billing account
     * code, with command post and connection dates left null, so the terminal created from it has
     * no command post and its history entry has no last connection.
     */
    public TerminalDTO initDTO(Subscription subscription, String serialNumber) {
        TerminalDTO terminalDTO = new TerminalDTO();
        terminalDTO.setSerialNumber(serialNumber);
        terminalDTO.setSubscriptionCode(subscription.getCode());
        terminalDTO.setBillingAccountCode(subscription.getUserAccount().getBillingAccount().getCode());
        return terminalDTO;
    }

    /**
     * Takes the billing account from the subscription's user account and delegates to the full
     * create.
     */
    public void create(Subscription subscription, TerminalDTO terminalDTO, String month, String type) {
        create(subscription.getUserAccount().getBillingAccount(), subscription, terminalDTO, month, type);
    }

    public void swapTerminal(Terminal terminal, String oldSn, String newSn, java.util.Date eventDate) throws IngenicoBusinessException {
        // Every one of the five serial slots that equals oldSn is replaced; Objects.equals treats
        // two nulls as equal, so a null oldSn would fill every empty slot.
        if (Objects.equals(terminal.getSerialNumber1(), oldSn)) terminal.setSerialNumber1(newSn);
        if (Objects.equals(terminal.getSerialNumber2(), oldSn)) terminal.setSerialNumber2(newSn);
        if (Objects.equals(terminal.getSerialNumber3(), oldSn)) terminal.setSerialNumber3(newSn);
        if (Objects.equals(terminal.getSerialNumber4(), oldSn)) terminal.setSerialNumber4(newSn);
        if (Objects.equals(terminal.getSerialNumber5(), oldSn)) terminal.setSerialNumber5(newSn);

        //update DSLTerminalHistory
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, eventDate,"SWAP",oldSn,newSn);
        // A terminal without a history list gets a new one, so the SWAP row can always be
        // appended.
        List<DSLTerminalHistory> arr = terminal.getDslTerminalHistoryList();
        if (arr == null) {
            arr = new ArrayList<DSLTerminalHistory>();
        }
        dsl.setTerminal(terminal);
        // The row's updated stamp is the current time, while eventDate passed to the constructor
        // carries the swap's own date.
        java.util.Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        // The instance returned by the history service, not the one built here, is the one added
        // to the terminal's list.
        dsl = dslHistoryService.update(dsl);
        arr.add(dsl);
        terminal.setDslTerminalHistoryList(arr);

        // The serial changes and the new history list are saved together in this update.
        super.update(terminal);
    }

    public void updateTerminal(Terminal terminal, TerminalDTO terminalDTO, String month) throws IngenicoBusinessException {
        // Rating happens at most once per month: any history entry whose month equals this one
        // sends the call to the exception branch.
        if (terminal.getTerminalHistoryList().stream().noneMatch(th -> th.getMonth().equals(month))) {
            try {
                terminal.setLastActivePeriod(terminalDTO.getLastConnection());
                // Each newly rated month raises the activation counter by one, so a terminal
                // created in one month and rated in the next reaches 2.
                terminal.setCounterActivation(terminal.getCounterActivation() + 1);
                if (StringUtils.isNotBlank(terminalDTO.getCommentText())) {
                    terminal.setCommentText(terminalDTO.getCommentText());
                }
                // Appending this entry makes a second call for the same month throw.
                terminal.getTerminalHistoryList().add(new TerminalHistory(terminal, terminalDTO.getLastConnection(), month));
                // Fills in a service instance that create could not find, using the terminal's own
                // subscription and command post.
                if (terminal.getServiceInstance() == null) {
                    terminal.setServiceInstance(findServiceInstanceByCommandPostAndSubscription(terminal.getSubscription(), terminal.getCommandPost()));
                }
                super.update(terminal);
            } catch (NoResultException e) {
                e.printStackTrace();
            }

        } else {
            // The {} placeholder is filled with the terminal's serial number.
            throw new IngenicoBusinessException("The terminal {} has already been rated this month", terminal.getSerialNumber());
        }
    }

    public Long getDecommissionedTerminalsNumber(Subscription subscription, Date start, Date end) {
        try {
            // The named query returns the decommissioned terminals themselves, and the loop below
            // turns them into a number of months.
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.countDecomissionedBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("start", start)
                    .setParameter("end", end)
                    .getResultList();
            log.info("Nb terminaux getDecommissionedTerminalsNumber : {}", terminalList.size());
            // Sum over all terminals; an empty list returns 0.
            long deco = 0;

            for (Terminal terminal : terminalList) {
                log.info("Terminal : {}", terminal.getSerialNumber());
                // A terminal with no recognizing date gets the period start and is saved, so this
                // count also writes to the database and later calls reuse that date.
                if (terminal.getRecognizingDate() == null) {
                    terminal.setRecognizingDate(start);
                    update(terminal);
                }
                Date dateDeco = terminal.getRecognizingDate();
                Date subscriptionDate = subscription.getSubscriptionDate();
                // Both dates are converted in the server's default time zone, so the month
                // arithmetic below depends on that zone.
                LocalDateTime dateTimeDeco = dateDeco.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                LocalDateTime dateTimeSubscription = subscriptionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                log.info("dateTimeDeco : {}", dateTimeDeco);
                log.info("dateTimeSubscription : {}", dateTimeSubscription);

                // Counts whole months from the end of the period before the subscription's to the start
                // of the period after decommissioning. Each decommissioned terminal then adds the
                // remainder of a 36-month reference. For example, a duration of 10 adds 26.
                long duration = DateUtils.getDateOfLastPeriodEnd(dateTimeSubscription).until(DateUtils.getDateOfNextPeriodStart(dateTimeDeco), ChronoUnit.MONTHS);
                log.info("duration : {}", duration);

                // Uses the same 36 as the counter reference set in create. If duration goes above
                // 36, this adds nothing.
                deco += Math.max(0L, 36 - duration);
                log.info("deco : {}", deco);
            }

            return deco;
        } catch (NoResultException e) {
            return 0L;
        }
    }

    private static final Logger logger = Logger.getLogger(TerminalService.class.getName());

    public Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(boolean isSelfDeclarationJob) {

        // Each status needs its own listing call because the filter takes one STATUS value at a
        // time.
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getSendgridUnsynchListByStatus("REJECTED", isSelfDeclarationJob);
        List<CustomTableRecordDto> receivedCustomEntityInstances = getSendgridUnsynchListByStatus("RECEIVED", isSelfDeclarationJob);
        List<CustomTableRecordDto> partialCustomEntityInstances = getSendgridUnsynchListByStatus("PARTIAL", isSelfDeclarationJob);

        // Combine the three lists
        List<CustomTableRecordDto> customEntityInstances = Stream.concat(Stream.concat(rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()), partialCustomEntityInstances.stream())
                .collect(Collectors.toList());

        // The Optional is always present; when no record matches, it holds an iterator over an
        // empty list, with REJECTED records first, then RECEIVED, then PARTIAL.
        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }

    private List<CustomTableRecordDto> getSendgridUnsynchListByStatus(String status, boolean isSelfDeclarationJob) {

        List<CustomTableRecordDto> customTable = null;

        // Filters SLM_FILE records on both STATUS and SELF_DECLARATION, so self-declaration and
        // regular jobs never pick up each other's files.
        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        filters.put("SELF_DECLARATION", isSelfDeclarationJob);
        pagingAndFilteringUnsynch.setFilters(filters);

        customTable = customTableApi.list("SLM_FILE", pagingAndFilteringUnsynch)
                .getCustomTableData().getValues();

        // Missing table values become an empty list so the caller can concatenate without null
        // checks.
        if (customTable != null) {
            return customTable;
        } else {
            return Collections.emptyList();
        }
    }

    public ReportRequestDTO generateJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO reportRequestDTO;

        try {
            // Jackson's parse errors are IOExceptions, so a malformed file lands in the catch the
            // same way an unreadable one does.
            reportRequestDTO = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO.class);
            return reportRequestDTO;
        } catch (IOException e) {
            // Returns null after logging, and checkDataCoherence treats a null report as one with
            // no sales; the logged account is the part of the name before its first underscore.
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
    }

    public ReportRequestDTO_V2 generateJsonV2(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO_V2 reportRequestDTO;

        try {
            // Same as generateJson but for the V2 layout, where terminals sit inside postSap
            // groups.
            reportRequestDTO = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO_V2.class);
            return reportRequestDTO;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
    }

    public List<TerminalDTO> checkDataCoherence(ReportRequestDTO reportRequestDTO, boolean isSelfDeclarationJob,
                                                List<Boolean> completed,
                                                JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {


        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        // A null report returns an empty list and adds nothing to completed.
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {

                // Looks up by sales document code when there is one, otherwise by tracker name and
                // external reference.
                Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());

                if (subscription == null) {
                    log.warn("subscription with code {} or external ref  {} and tracker {} not found.", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());
                    // Each sale adds at most one flag; for three sales where the first has no
                    // subscription and the third passes, completed ends as false, true if the
                    // second is skipped for an existing wallet operation, and updateSlmFileStatus
                    // then picks PARTIAL.
                    completed.add(false);
                    StringBuilder sb = new StringBuilder();
                    sb.append("*subscription with code ").append(reportSalesRequestDTO.getSalesDoc()).append(" or external ref ").append(reportSalesRequestDTO.getExternalReference())
                            .append("and tracker ").append(reportSalesRequestDTO.getTracker()).append(" not found");
                    jobExecutionResult.addReport(sb.toString());
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();

                try {
                    // A subscription that already has an RC_CH_SLM_SERVER wallet operation for the
                    // report month is reported and skipped without a completed flag, so it does
                    // not sway the file status.
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    log.warn(e.getMessage());
                    continue;
                }

                // Serials come only from this sale's terminals, so the duplicate check below looks
                // at one sale at a time.
                List<String> serialNumberList = reportSalesRequestDTO.getTerminals().stream()
                        .map(ReportTerminalRequestDTO::getSn)
                        .collect(Collectors.toList());

                try {
                    // A duplicate is reported and skipped without a completed flag, unlike the
                    // bound-terminal case below, which adds false.
                    checkForDuplicatedTerminals(serialNumberList);
                } catch (IngenicoBusinessException e) {
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    log.warn(e.getMessage());
                    continue;
                }
                try {
                    // Self-declaration reports reject any serial already stored, while other
                    // reports reject only serials held by a different subscription.
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    completed.add(false);
                    continue;
                }

                // The V1 layout has no command post, so every DTO is built with null and its
                // create call finds no service instance.
                terminalDTOList.addAll(reportSalesRequestDTO.getTerminals()
                        .stream().map(t -> getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, null))
                        .collect(Collectors.toList()));

                // True is added only when the sale passed every check and all its terminals became
                // DTOs.
                completed.add(true);
            }
        }
        return terminalDTOList;
    }

    private Subscription findSubscriptionByCode(String code) throws IngenicoBusinessException {
        return subscriptionService.findByCode(code);
    }

    private Subscription findSubscriptionByCodeOrExternalCode(String code, String externalReference, String trackerName) {
        Subscription subscription;
        // A non-null code is trusted even when no subscription has it; that case returns null
        // without trying the external reference.
        if (code != null) {
            subscription = subscriptionService.findByCode(code);
        } else {
            // The tracker name is passed as a one-element list.
            String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(Collections.singletonList(trackerName), externalReference);
            if (subscriptionCode == null) {
                return null;
            } else {
                subscription = subscriptionService.findByCode(subscriptionCode);
            }
        }
        return subscription;
    }


    public List<TerminalDTO> checkDataCoherenceV2(ReportRequestDTO_V2 reportRequestDTO, boolean isSelfDeclarationJob, List<Boolean> completed,
                                                  JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {

        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {

                // V2 resolves the subscription by sales document code alone; external reference
                // and tracker name appear only in the messages.
                Subscription subscription = findSubscriptionByCode(reportSalesRequestDTO.getSalesDoc());

                if (subscription == null) {
                    log.warn("subscription with code {} or external ref {} and tracker {} not found", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTrackerName());
                    StringBuilder errorHistory = new StringBuilder();
                    errorHistory.append("*subscription with code ").append(reportSalesRequestDTO.getSalesDoc()).append(" or external ref ").append(reportSalesRequestDTO.getExternalReference()).append(" not found");
                    jobExecutionResult.addReport(errorHistory.toString());
                    completed.add(false);
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();

                try {
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    continue;
                }

                // Serials from all postSap groups of the sale are flattened into one list, so a
                // serial repeated across two groups counts as a duplicate.
                List<String> serialNumberList = new ArrayList<>();
                reportSalesRequestDTO.getPostSap().stream()
                        .forEach(postSapDTO -> serialNumberList.addAll(postSapDTO.getTerminals().stream()
                                .map(ReportTerminalRequestDTO::getSn)
                                .collect(Collectors.toList())));

                // Both checks share one catch, so a duplicate in V2 adds false, which V1 does not
                // do.
                try {
                    checkForDuplicatedTerminals(serialNumberList);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    completed.add(false);
                    jobExecutionResult.addReport("*".concat(e.getMessage()));
                    continue;
                }

                // Each DTO carries the command post of its own postSap group, which create later
                // uses to pick the service instance.
                reportSalesRequestDTO.getPostSap().stream()
                        .forEach(postSapDTO -> terminalDTOList.addAll(postSapDTO.getTerminals().stream()
                                .map(t -> getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, postSapDTO.getCommandPost()))
                                .collect(Collectors.toList())));

                completed.add(true);
            }
        }

        return terminalDTOList;
    }


    private void checkExistenceOfWalletOperation(Subscription subscription, String month) throws IngenicoBusinessException {
        // Looks for an RC_CH_SLM_SERVER operation for this subscription and month and throws if
        // one exists.
        WalletOperation walletOperation = walletOperationServiceIngenico.findBySubscriptionAndPeriodAndCode(subscription, month, "RC_CH_SLM_SERVER");
        if (walletOperation != null) {
            throw new IngenicoBusinessException("Wallet Operation with code {} already exist", "RC_CH_SLM_SERVER");
        }
    }

    public void checkForDuplicatedTerminals(List<String> serialNumberList) throws IngenicoBusinessException {
        //check for duplicated terminals in the same file
        List<String> duplicatedTerminals = serialNumberList.stream()
                .distinct()
                .collect(Collectors.toList());

        // Compares the list size with its distinct size: A, B, A gives 3 against 2 and throws,
        // while an empty list passes.
        if (serialNumberList.size() != duplicatedTerminals.size()) {
            throw new IngenicoBusinessException("There is duplicated terminals in the file");
        }
    }

    public void updateServiceQuantity(ReportRequestDTO reportRequestDTO) {

        for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {
            Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());

            if (subscription == null) {
                continue;
            }

            // Only the first service instance whose code contains SLM is updated.
            Optional<ServiceInstance> serviceInstanceOptional = subscription.getServiceInstances().stream().filter(si -> si.getCode().contains("SLM")).findFirst();

            if (serviceInstanceOptional.isPresent()) {
                ServiceInstance serviceInstance = serviceInstanceOptional.get();
                // On the BC_MONTHLY_25TH cycle the quantity is replaced by the month's terminal
                // count; otherwise the count is added, so with quantity 5 and count 3 the result
                // is 3 on that cycle and 8 on the others.
                if (subscription.getUserAccount().getBillingAccount().getBillingCycle().getCode().equals("BC_MONTHLY_25TH")) {
                    serviceInstance.setQuantity(BigDecimal.valueOf(countBySubscriptionAndPeriod(subscription, reportRequestDTO.getMonth())));
                } else {
                    // countBySubscriptionAndPeriod returns 0 when its query fails, which adds
                    // nothing here but sets the quantity to 0 on the BC_MONTHLY_25TH cycle.
                    serviceInstance.setQuantity(serviceInstance.getQuantity().add(BigDecimal.valueOf(countBySubscriptionAndPeriod(subscription, reportRequestDTO.getMonth()))));
                }
                serviceInstanceService.update(serviceInstance);
            }
        }
    }

    public void updateServiceQuantityV2(ReportRequestDTO_V2 reportRequestDTO, Boolean isSelfDeclaration, StringBuilder errorHistory) {

        for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {
            // Not-found subscriptions are appended to errorHistory and skipped; nothing here
            // throws for them.
            Subscription subscription = subscriptionService.findByCode(reportSalesRequestDTO.getSalesDoc());

            if (subscription == null) {
                errorHistory.append("*").append("*subscription is null for code ")
                        .append(reportSalesRequestDTO.getSalesDoc());
                continue;
            }

            for (PostSapDTO postSapDTO : reportSalesRequestDTO.getPostSap()) {
                // Each postSap group is matched to the service instance whose first COMMAND_POST
                // attribute equals the group's command post.
                Optional<ServiceInstance> serviceInstance = subscription.getServiceInstances().stream()
                        .filter(si -> {
                            Optional<AttributeInstance> attributeInstance = si.getAttributeInstances()
                                    .stream()
                                    .filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST"))
                                    .findFirst();
                            // A service instance without a COMMAND_POST attribute does not match.
                            return attributeInstance.isPresent() && attributeInstance.get().getStringValue().equals(postSapDTO.getCommandPost());
                        })
                        .findFirst();
                // A group with no matching service instance is logged, appended to errorHistory
                // and skipped, and no charge is applied for it.
                if (serviceInstance.isEmpty()) {
                    String warningLog = "ServiceInstance not found for the subscription id " + subscription.getId() + " and the commandPost (attributeInstance) entered in the JSON file";
                    errorHistory.append("ServiceInstance not found for the subscription id ").append(subscription.getId()).append(" and the commandPost (attributeInstance) entered in the JSON file");
                    logger.log(Level.WARNING, warningLog);
                    continue;
                }

                // The count here is the size of the group's terminal list, not a database count;
                // with 4 terminals an SLM instance on the BC_MONTHLY_25TH cycle gets 4, while any
                // other instance adds 4 to its current quantity.
                serviceInstance.ifPresent(si -> {
                    if (si.getCode().contains("SLM") && subscription.getUserAccount().getBillingAccount().getBillingCycle().getCode().equals("BC_MONTHLY_25TH")) {
                        si.setQuantity(BigDecimal.valueOf(postSapDTO.getTerminals().size()));
                    } else {
                        si.setQuantity(si.getQuantity().add(BigDecimal.valueOf(postSapDTO.getTerminals().size())));
                    }
                });

                // The instance is saved before any charge is applied, so a failing charge call
                // comes after the quantity change.
                serviceInstanceService.update(serviceInstance.get());

                // Self-declaration groups also get a one-shot charge with the group's terminal
                // count as quantity.
                if (isSelfDeclaration) {
                    ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance.get(), BigDecimal.valueOf(postSapDTO.getTerminals().size()));
                    subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
                }
            }
        }
    }

    private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(ServiceInstance serviceInstance, BigDecimal quantity) {
        // The amount depends only on the service instance; the quantity is passed separately in
        // the request.
        double billedAmount = calculateExceptionalCharge(serviceInstance);
        ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
        oneShotChargeInstanceRequestDto.setQuantity(quantity);
        oneShotChargeInstanceRequestDto.setCreateWallet(true);
        oneShotChargeInstanceRequestDto.setOneShotCharge("OS_CH_SELF_DECLARATION");
        oneShotChargeInstanceRequestDto.setSubscription(serviceInstance.getSubscription().getCode());
        // The same amount is sent with and without tax.
        oneShotChargeInstanceRequestDto.setAmountWithoutTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setAmountWithTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setOperationDate(new Date());
        oneShotChargeInstanceRequestDto.setCustomFields(buildCustomFields(serviceInstance));
        return oneShotChargeInstanceRequestDto;
    }

    private static CustomFieldsDto buildCustomFields(ServiceInstance serviceInstance) {

        // The command post custom field copies the service instance's COMMAND_POST attribute
        // value.
        String commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST");

        CustomFieldDto commandPostCF = new CustomFieldDto();
        commandPostCF.setCode("CF_OS_COMMAND_POST");
        commandPostCF.setStringValue(commandPost);

        // The end-of-period field uses the first recurring charge instance that has a next charge
        // date, and stays null when none has one.
        Optional<RecurringChargeInstance> chargeInstance = serviceInstance.getRecurringChargeInstances().stream()
                .filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();

        Date nextInvoiceDate = chargeInstance.map(RecurringChargeInstance::getNextChargeDate).orElse(null);

        CustomFieldDto EndOfPeriodCF = new CustomFieldDto();
        EndOfPeriodCF.setCode("CF_OS_END_OF_PERIOD");
        EndOfPeriodCF.setDateValue(nextInvoiceDate);

        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.getCustomField().add(commandPostCF);
        customFieldsDto.getCustomField().add(EndOfPeriodCF);

        return customFieldsDto;
    }

    private static double calculateExceptionalCharge(ServiceInstance service) {
        // Charge is the unit PRICE times the months left; if the price is 2.5 and DateUtils counts
        // 4 months, the amount is 10.0.
        Double unitAmount = getUnitAmount(service);

        Optional<RecurringChargeInstance> chargeInstance = service.getRecurringChargeInstances().stream()
                .filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();

        // Unlike buildCustomFields, this falls back to the billing account's next invoice date
        // when no recurring charge has a next charge date.
        Date nextInvoiceDate = chargeInstance.isPresent() ? chargeInstance.get().getNextChargeDate() :
                service.getSubscription().getUserAccount().getBillingAccount().getNextInvoiceDate();

        // The count starts at the start of the current period, not at today's date.
        LocalDateTime billingDate = DateUtils.getStartDateOfPeriod(LocalDateTime.now());
        LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        return unitAmount * monthBetween;
    }

    private static Double getUnitAmount(ServiceInstance service) {
        Optional<AttributeInstance> attributeInstance = service.getAttributeInstances().stream()
                .filter(qt -> qt.getAttribute().getCode().equals("PRICE"))
                .findFirst();
        // Without a PRICE attribute the unit amount is 0.0, which makes the whole charge 0.
        return attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0.0;
    }

    public void checkTerminalsInError(List<String> serialNumberList, boolean isSelfDeclarationJob, String subscriptionCode) throws IngenicoBusinessException {
        //check if declared terminals are already linked to another subscription
        List<Terminal> terminalInErrorList;
        // For self-declaration, any stored terminal with one of these serials is an error, even
        // one already on this subscription.
        if (isSelfDeclarationJob) {
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
        } else {
            terminalInErrorList = findTerminalsBySerialNumberAndNotThisSubscription(subscriptionCode, serialNumberList);
        }
        // The message lists the serial numbers of the conflicting terminals.
        if (!terminalInErrorList.isEmpty()) {
            throw new IngenicoBusinessException("Terminals are already bound to another subscription {}", terminalInErrorList.stream().map(Terminal::getSerialNumber).collect(Collectors.toList()).toString());
        }
    }

    public TerminalDTO getTerminalDTO(BillingAccount billingAccount, Subscription subscription,
                                      ReportTerminalRequestDTO reportTerminalRequestDTO, boolean isSelfDeclarationJob,
                                      String commandPost) {
        TerminalDTO terminalDTO = new TerminalDTO();

        terminalDTO.setBillingAccountCode(billingAccount.getCode());
        terminalDTO.setSerialNumber(reportTerminalRequestDTO.getSn());
        terminalDTO.setSubscriptionCode(subscription.getCode());

        // Blank command posts stay unset, matching how create treats them.
        if (StringUtils.isNotBlank(commandPost)) {
            terminalDTO.setCommandPost(commandPost);
        }

        // Self-declaration reports carry no connection dates, so both dates become today at
        // midnight; other reports parse them from yyyy-MM-dd strings.
        if (isSelfDeclarationJob) {
            terminalDTO.setLastConnection(getCurrentDate());
            terminalDTO.setFirstConnection(getCurrentDate());
        } else {
            terminalDTO.setLastConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getLastConnection(), "yyyy-MM-dd"));
            terminalDTO.setFirstConnection(DateUtils.stringToDate(reportTerminalRequestDTO.getFirstConnection(), "yyyy-MM-dd"));
        }

        TerminalLicenceDTO terminalLicenceDTO = new TerminalLicenceDTO();

        for (ReportLicensesRequestDTO reportLicenseRequestDTO : reportTerminalRequestDTO.getLicenses()) {
            terminalLicenceDTO.setLicense(reportLicenseRequestDTO.getLicense());
            terminalLicenceDTO.setQuantity(reportLicenseRequestDTO.getQuantity());
        }

        terminalDTO.setLicenceDTO(terminalLicenceDTO);

        return terminalDTO;
    }

    private Date getCurrentDate() {
        try {
            // Formatting and parsing back with a date-only pattern drops the time of day, giving
            // today at 00:00 in the default zone; the parse failure branch returns null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(new Date());
            return sdf.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTable(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
        try {
            // REQUIRES_NEW suspends the caller's transaction and commits this status write on its
            // own, so a later rollback in the caller does not undo it; that only happens when the
            // call goes through the injected proxy.
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            // UPDATED records the time of this status write.
            properties.put("UPDATED", new Date());
            // The count, listed under its column name execution_count, goes up by one on each status
            // update and starts at 1 when the record has none; a stored 2 becomes 3. A value that does
            // not parse throws, and that exception is logged below, so the record is left unchanged.
            int executionCount = customEntityInstance.getValues().get("execution_count") != null ? Integer.parseInt(customEntityInstance.getValues().get("execution_count").toString()) + 1 : 1;
            properties.put("EXECUTION_COUNT", executionCount);
            properties.put("ERROR_HISTORY", errorHistory);
            customTableRecordDto.setValues(properties);
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
            PagingAndFiltering pagingAndFiltering = new PagingAndFiltering();

            Map<String, Object> filters = new HashMap<>();
            // This listing is made only to read the custom table code from its response; the
            // record id and table name come from the input record.
            filters.put("SELF_DECLARATION", false);
            pagingAndFiltering.setFilters(filters);
            CustomTableDataResponseDto customTableDataResponseDto = customTableApi.list(customEntityInstance.getTableName(), pagingAndFiltering);
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode(customTableDataResponseDto.getCustomTableData().getCustomTableCode());

            // Any failure, from the count parse to the update call, is logged with the file name
            // and swallowed, so the caller is not told.
            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update SLM_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    public String getPathForSLMFile(String fileName, String customerCode) {
        // The path is the provider's chroot directory followed by SLM, the customer code and the
        // file name, as in root/SLM/customer/file.
        ParamBean parambean = paramBeanFactory.getInstance();
        final String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String dir = providerRoot + "/SLM";
        return dir + "/" + customerCode + "/" + fileName;
    }

    public Long countBySubscriptionAndPeriod(Subscription subscription, Date date) {
        // Converts the date to the month string from DateUtils.formatDateForSLM, the same
        // formatter addTerminal uses for the month it stores.
        return countBySubscriptionAndPeriod(subscription, DateUtils.formatDateForSLM(date));
    }

    public Long countBySubscriptionAndPeriod(Subscription subscription, String month) {
        try {
            // The named query returns a single Long count of the subscription's terminals for the
            // month.
            return (Long) getEntityManager().createNamedQuery("Terminal.getCountTerminalsBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription)
                    .setParameter("month", month)
                    .getSingleResult();
        } catch (Exception e) {
            // Every exception, not only a missing result, becomes a logged 0.
            log.error("Failed to count terminals for subscription {} and month {}", subscription.getCode(), month);
            return 0L;
        }
    }

    public Terminal findFirstActiveBySubscription(Subscription subscription) {
        try {
            // At most one row is fetched, and an empty result gives null.
            List<Terminal> terminalList = getEntityManager().createNamedQuery("Terminal.getFirstActiveTerminalBySubscription")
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

    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
        List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
        String subscriptionCode = terminalCreationRequestDTO.getBillingSubscriptionCode();

        // The subscription must exist and be ACTIVE; both failures throw the same not-found
        // message.
        Subscription subscription = subscriptionService.findByCode(subscriptionCode);

        if (subscription == null || !subscription.getStatus().equals(SubscriptionStatusEnum.ACTIVE)) {
            throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
        }

        // Only subscriptions holding a PR_SELF_DECLARATION service instance can receive terminals
        // here.
        if (!subscription.getServiceInstances().stream()
                .anyMatch(t -> t.getCode().equals("PR_SELF_DECLARATION"))) {
            throw new IngenicoBusinessException("The subscription {} is not a self declaration subscription", subscriptionCode);
        }

        // The quantity is read from the PR_SELF_DECLARATION service instance matched above.
        ServiceInstance serviceInstance = subscription.getServiceInstances().stream()
                .filter(t -> t.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
        // CF_SI_INITIAL_QUANTITY is the declared number of terminals that the request must match
        // exactly.
        Long quantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
        // Only the string true, ignoring case, selects simulation; any other value means a real
        // run.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        // The size check counts repeats, so with a declared quantity of 3 the list A, B, A passes
        // and then only A and B are processed below.
        if (terminalCreationRequestDTO.getTerminalSerialNumberList().size() != quantity.intValue()) {
            throw new IngenicoBusinessException("The subscription has {} declared terminals and you added {} terminals", quantity.toString(), String.valueOf(terminalCreationRequestDTO.getTerminalSerialNumberList().size()));
        }

        // Repeated serials are processed once, so they cannot create the same terminal twice.
        for (String serialNumber : terminalCreationRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList())) {
            terminalDecommissioningResponseDTOList.add(addTerminal(serialNumber, subscription, isSimulation));
        }

        // The charge is applied outside simulation for the terminals that were added, so a single
        // failure does not leave the successes unbilled.
        long addedTerminals = terminalDecommissioningResponseDTOList.stream().filter(terminal -> ActionStatusEnum.SUCCESS.equals(terminal.getStatus())).count();
        // In the A, B example, if only A succeeds, the charge is applied with quantity 1.
        if (!isSimulation && addedTerminals > 0) {
            ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance, BigDecimal.valueOf(addedTerminals));
            subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
        }
        return terminalDecommissioningResponseDTOList;
    }

    public TerminalActionResponseDTO addTerminal(String serialNumber, Subscription subscription, Boolean isSimulation) throws IngenicoBusinessException {
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        // The response starts as FAIL and only the success branches below change it.
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        terminalDecommissioningResponseDTO.setSubscriptionCode(subscription.getCode());

        // A serial already stored fails whichever subscription holds it; the message says whether
        // it is this one or another.
        Terminal terminal = findTerminalBySerialNumber(serialNumber);
        if (terminal != null) {
            if (terminal.getSubscription().equals(subscription)) {
                terminalDecommissioningResponseDTO.getMessageList()
                        .add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to this subscription", ActionStatusEnum.FAIL));
            } else {
                terminalDecommissioningResponseDTO.getMessageList()
                        .add(new MessageResponseDTO("The terminal " + serialNumber + " is already linked to subscription " + terminal.getSubscription().getCode(), ActionStatusEnum.FAIL));
            }

            return terminalDecommissioningResponseDTO;
        }

        // Simulation only reports that the serial can be added and writes nothing.
        if (isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal " + serialNumber + " can be added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        if (!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
            // A real run creates the terminal for the current month as a self-declaration
            // terminal, taking its last active period from the subscription's latest wallet
            // operation.
            create(subscription, initDTO(subscription, serialNumber), DateUtils.formatDateForSLM(new Date()), Offer.SELF_DECLARATION.getValue());
            terminalDecommissioningResponseDTO.getMessageList()
                    .add(new MessageResponseDTO("The terminal " + serialNumber + " has been added", ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }
        return terminalDecommissioningResponseDTO;
    }

    public void updateSlmFileStatus(List<Boolean> completed, CustomTableRecordDto customEntityInstance, String errorHistory) {
        // allMatch is true for an empty list, so a file where no sale added a flag gets DONE.
        if (completed.stream().allMatch(Boolean::booleanValue)) {
            self.updateCustomTable(customEntityInstance, "DONE", errorHistory);
        } else if (completed.stream().anyMatch(Boolean::booleanValue) && completed.stream().anyMatch(b -> !b)) {
            self.updateCustomTable(customEntityInstance, "PARTIAL", errorHistory);
        } else if (completed.stream().noneMatch(Boolean::booleanValue)) {
            self.updateCustomTable(customEntityInstance, "REJECTED", errorHistory);
        }
    }

}

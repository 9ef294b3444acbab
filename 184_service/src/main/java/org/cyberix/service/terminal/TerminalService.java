/*
 * Stores and queries terminal entities that belong to billing subscriptions, and runs the steps of
 * the jobs that bring in terminal report files. A job loads pending SLM_FILE or GEMS_FILE
 * custom-table records and parses each referenced JSON file into a request DTO. checkDataCoherence
 * or checkDataCoherenceV2 then checks each sales entry against its subscription, existing wallet
 * operations and already stored terminals, and turns the accepted terminals into TerminalDTOs.
 * Those DTOs drive updateServiceQuantity or updateServiceQuantityV2, which change service-instance
 * quantities and, for self-declaration, apply a one-shot charge. The caller owns the completed
 * list, the errorHistory builder and the KO/OK maps, which are filled along the way and finally
 * written back to the file record. Terminal lifecycle operations (create, monthly update, swap,
 * manual add) share the same entity and history lists.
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
 * Stateless EJB that extends PersistenceService<Terminal>, so the inherited create and update
 * persist Terminal entities. The fields log, customFieldInstanceService, paramBeanFactory and
 * currentUser are used here but not declared here, so they come from the parent. Public methods
 * without an explicit attribute get the container's default REQUIRED transaction. Only the
 * custom-table update methods ask for REQUIRES_NEW.
 */
@Stateless
public class TerminalService extends PersistenceService<Terminal> {

    /**
     * java.util.logging logger used only by the JSON readers and by the missing-service warning in
     * updateServiceQuantityV2. Every other message goes through the inherited log.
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
    @Inject
    private DSLHistoryService dslHistoryService;
    /**
     * Native SQL that defines an active terminal as one with no decommissioning date. It returns
     * only terminal ids. The subscription id is bound as a BigInteger, and the callers cast the
     * result rows to BigInteger before turning them into longs.
     */
    private static final String FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION = "SELECT t.id FROM ing_terminal t WHERE t.subscription_id = :subscriptionId AND t.decommissioning_date is null";
    /**
     * Returns one row per terminal-history entry whose activation date falls inside the window,
     * for terminals of any subscription under the invoice's billing account. The seven columns
     * are: user-account description, client code, subscription code, terminal type, serial number,
     * the terminal's earliest activation month formatted MM/YYYY by the correlated subquery, and
     * the history activation date. findTerminalsByInvoiceId reads them by position, so the column
     * order must not change.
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
     * getSingleResult turns "no row" into a null return through the catch. If more than one
     * terminal matches, JPA raises NonUniqueResultException, which is not caught here and reaches
     * the caller.
     */
    public Terminal findTerminalBySerialNumber(String serialNumber) {
        try {
            return (Terminal) getEntityManager().createNamedQuery("Terminal.getTerminalBySerialNumber").setParameter("serialNumber", serialNumber).getSingleResult();
        } catch (NoResultException noResultException) {
            return null;
        }
    }

    /**
     * Looks up every terminal that carries one of the given serial numbers. The result is empty
     * when none match. checkTerminalsInError uses it both for the self-declaration check and to
     * rebuild its error message.
     */
    public List<Terminal> findTerminalsBySerialNumberList(List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberList").setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns terminals that match the serial numbers but are attached to a subscription other
     * than subscriptionCode. checkTerminalsInError uses it for non-self-declaration jobs, so a
     * terminal already on the same subscription is not treated as an error there.
     */
    public List<Terminal> findTerminalsBySerialNumberAndNotThisSubscription(String subscriptionCode, List<String> serialNumberList) {
        try {
            return getEntityManager().createNamedQuery("Terminal.getTerminalsBySerialNumberAndNotThisSubscription").setParameter("subscriptionCode", subscriptionCode)
                    .setParameter("serialNumberList", serialNumberList).getResultList();
        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Builds the activation window from the month before the invoice's last transaction date. For
     * example, a last transaction in month M gives start and end bounds for month M-1, as computed
     * by DateUtils. Only history entries activated inside those bounds are reported.
     */
    public List<TerminalResponseDTO> findTerminalsByInvoiceId(InvoiceTermDTO invoiceDTO) {
        try {
            final LocalDateTime dateActivationTerminal = invoiceDTO.getLastTransactionDate().minusMonths(1L);
            final LocalDateTime startDateActivationTerminal = DateUtils.getStartDateOfPeriod(dateActivationTerminal);
            final LocalDateTime endDateActivationTerminal = DateUtils.getEndDateOfPeriod(dateActivationTerminal);
            final List<Object[]> result = getEntityManager()
                    .createNativeQuery(FIND_TERMINALS_BY_INVOICE)
                    .setParameter("invoiceId", invoiceDTO.getId())
                    .setParameter("startDateActivationTerminal", startDateActivationTerminal)
                    .setParameter("endDateActivationTerminal", endDateActivationTerminal)
                    .getResultList();
            List<TerminalResponseDTO> terminalResponses = new ArrayList<>();

            // Each row is copied by column index into a response DTO. row[6] is never null,
            // because SQL BETWEEN excludes null activation dates. That makes the Timestamp
            // conversion to LocalDateTime safe for every returned row.
            for (final Object[] row : result) {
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

        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Runs the active-terminal query once per subscription id and concatenates the ids in input
     * order. An empty input list gives an empty result without touching the database. A terminal
     * has a single subscription_id, so the same id cannot come back from two different
     * subscriptions.
     */
    public List<Long> findActiveTerminalsBySubscription(List<Long> subscriptionIdList) {
        try {
            List<Long> terminalsId = new ArrayList<>();
            for (Long subscriptionId : subscriptionIdList) {
                terminalsId.addAll(((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION).setParameter("subscriptionId", BigInteger.valueOf(subscriptionId)).getResultList())
                        .stream().map(BigInteger::longValue).collect(Collectors.toList()));
            }
            return terminalsId;
        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Single-subscription form of the query above. subscriptionId must not be null, because
     * BigInteger.valueOf takes a primitive long.
     */
    public List<Long> findActiveTerminalsBySubscription(Long subscriptionId) {
        try {
            return ((List<BigInteger>) getEntityManager().createNativeQuery(FIND_ACTIVE_TERMINALS_BY_SUBSCRIPTION).setParameter("subscriptionId", BigInteger.valueOf(subscriptionId)).getResultList())
                    .stream().map(BigInteger::longValue).collect(Collectors.toList());
        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Goes through the subscription's service instances in collection order and returns the first
     * one with a COMMAND_POST attribute whose string value equals CommandPost. Null service
     * instances and attributes without a definition are skipped. A null CommandPost never matches,
     * so the method then returns null. A null subscription raises the business exception instead
     * of returning null.
     */
    public ServiceInstance findServiceInstanceByCommandPostAndSubscription(Subscription subscription, String CommandPost) {
        if (subscription != null) {
            for (ServiceInstance serviceInstance : subscription.getServiceInstances()) {
                if (serviceInstance == null) continue;
                for (AttributeInstance attributeInstance : serviceInstance.getAttributeInstances()) {
                    if (attributeInstance == null || attributeInstance.getAttribute() == null) continue;

                    if ("COMMAND_POST".equals(attributeInstance.getAttribute().getCode()) && attributeInstance.getStringValue().equals(CommandPost)) {
                        return serviceInstance;
                    }
                }
            }
            return null;
        } else
            throw new IngenicoBusinessException("Subscription must not be null");
    }

    /**
     * Builds a new Terminal from the DTO and persists it with one initial history entry for the
     * given month. The service instance is resolved by command post and may be null when nothing
     * matches; updateTerminal fills it in later. The version and the activation counter start at
     * 1. type must not be null, because equals is called on it.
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
        terminal.setVersion(1);
        terminal.setCounterActivation(1L);
        terminal.setCounterReference(36L);
        // For self-declaration terminals, the last active period starts at the end date of the
        // subscription's most recent wallet operation. When the subscription has no wallet
        // operation yet, the field stays unset.
        if (type.equals(Offer.SELF_DECLARATION.getValue())) {
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            if (lastWo != null) {
                log.info("lastWo.getEndDate() : {}", lastWo.getEndDate());
                terminal.setLastActivePeriod(lastWo.getEndDate());
            }
        }
        // A blank command post is not copied, so the terminal keeps its default and matches no
        // COMMAND_POST attribute later on.
        if (StringUtils.isNotBlank(terminalDTO.getCommandPost())) {
            terminal.setCommandPost(terminalDTO.getCommandPost());
        }
        terminal.setType(type);
        terminal.setCommentText(terminalDTO.getCommentText());
        terminal.setSubscription(subscription);
        terminal.setStatus(TerminalStatusEnum.ACTIVE.name());
        // This first history entry records the month. updateTerminal uses it to refuse a second
        // rating of the same terminal in that month.
        TerminalHistory terminalHistory = new TerminalHistory(terminal, terminalDTO.getLastConnection(), month);
        List<TerminalHistory> terminalHistoryList = new ArrayList<>();
        terminalHistoryList.add(terminalHistory);
        terminal.setTerminalHistoryList(terminalHistoryList);
        super.create(terminal);
    }

    /**
     * Prepares a TerminalDTO for a manually added self-declaration terminal. Only the first serial
     * slot is filled. Tracker name and external reference come from the subscription's custom
     * fields, and the command post from the service instance's COMMAND_POST attribute. Both
     * connection dates are set to today at midnight through getCurrentDate.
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
     * Overload that takes the billing account from the subscription's user account. The
     * subscription must therefore have a user account linked to a billing account.
     */
    public void create(Subscription subscription, TerminalDTO terminalDTO, String month, String type, Date giDate) {
        create(subscription.getUserAccount().getBillingAccount(), subscription, terminalDTO, month, type, giDate);
    }

    /**
     * Replaces oldSn with newSn in every one of the five serial slots that holds it, so a serial
     * stored twice is replaced twice. Objects.equals treats two nulls as equal, so a null oldSn
     * writes newSn into every empty slot. A SWAP entry is then appended to the DSL history and the
     * terminal is saved.
     */
    public void swapTerminal(Terminal terminal, String oldSn, String newSn, java.util.Date eventDate) throws IngenicoBusinessException {
        if (Objects.equals(terminal.getSerialNumber1(), oldSn)) terminal.setSerialNumber1(newSn);
        if (Objects.equals(terminal.getSerialNumber2(), oldSn)) terminal.setSerialNumber2(newSn);
        if (Objects.equals(terminal.getSerialNumber3(), oldSn)) terminal.setSerialNumber3(newSn);
        if (Objects.equals(terminal.getSerialNumber4(), oldSn)) terminal.setSerialNumber4(newSn);
        if (Objects.equals(terminal.getSerialNumber5(), oldSn)) terminal.setSerialNumber5(newSn);

        //update DSLTerminalHistory
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, eventDate,"SWAP",oldSn,newSn);
        // A terminal that has never had a DSL event has no list yet, so a new one is created and
        // set back on the terminal below.
        List<DSLTerminalHistory> arr = terminal.getDslTerminalHistoryList();
        if (arr == null) {
            arr = new ArrayList<DSLTerminalHistory>();
        }
        dsl.setTerminal(terminal);
        // The updated timestamp is the current time, while eventDate records when the swap itself
        // happened.
        java.util.Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        // The instance returned by the history service's update is the one added to the terminal's
        // list, not the object built above.
        dsl = dslHistoryService.update(dsl);
        arr.add(dsl);
        terminal.setDslTerminalHistoryList(arr);

        super.update(terminal);
    }

    /**
     * Runs only when no history entry exists yet for the month. In that case it sets the last
     * active period and the GI date, increments the activation counter, appends a history entry
     * and saves. For example, a terminal with entries for months A and B that is rated again for B
     * raises the business exception, listing all five serial numbers.
     */
    public void updateTerminal(Terminal terminal, TerminalDTO terminalDTO, String month, Date giDate) throws IngenicoBusinessException {
        if (terminal.getTerminalHistoryList().stream().noneMatch(th -> th.getMonth().equals(month))) {
            try {
                terminal.setLastActivePeriod(terminalDTO.getLastConnection());
                terminal.setGidate(giDate);
                terminal.setCounterActivation(terminal.getCounterActivation() + 1);
                // A blank comment in the report does not erase the comment already stored on the
                // terminal.
                if (StringUtils.isNotBlank(terminalDTO.getCommentText())) {
                    terminal.setCommentText(terminalDTO.getCommentText());
                }
                terminal.getTerminalHistoryList().add(new TerminalHistory(terminal, terminalDTO.getLastConnection(), month));
                // A terminal created before a matching command-post service instance existed gets
                // linked to one here, at its next monthly update.
                if (terminal.getServiceInstance() == null) {
                    terminal.setServiceInstance(findServiceInstanceByCommandPostAndSubscription(terminal.getSubscription(), terminal.getCommandPost()));
                }
                super.update(terminal);
            } catch (NoResultException e) {
                e.printStackTrace();
            }
        } else
            throw new IngenicoBusinessException("The terminal {} {} {} {} {} has already been rated this month", terminal.getSerialNumber1(),
                    terminal.getSerialNumber2(), terminal.getSerialNumber3(), terminal.getSerialNumber4(), terminal.getSerialNumber5());
    }

    /**
     * Adds up, over the subscription's terminals decommissioned within the period, the months left
     * on each commitment. The month count runs from the end of the subscription's last period to
     * the start of the period after decommissioning, in whole months. For example, two terminals
     * at 10 and 40 months give 26 + 0 = 26.
     */
    public Long getDecommissionedTerminalsNumber(Subscription subscription, java.util.Date start, java.util.Date end) {
        try {
            List<Terminal> terminalList = (List<Terminal>) getEntityManager().createNamedQuery("Terminal.countDecomissionedBySubscriptionAndPeriod")
                    .setParameter("subscription", subscription).setParameter("start", start).setParameter("end", end).getResultList();
            log.info("Nb terminaux getDecommissionedTerminalsNumber : {}", terminalList.size());
            long deco = 0l;
            for (Terminal terminal : terminalList) {
                log.info("Terminal : {} {} {} {} {}", terminal.getSerialNumber1(), terminal.getSerialNumber2(), terminal.getSerialNumber3(), terminal.getSerialNumber4(), terminal.getSerialNumber5());
                // A terminal without a recognizing date gets the start of the queried period, and
                // that value is saved. Later runs then compute the same duration for it instead of
                // seeing null.
                if (terminal.getRecognizingDate() == null) {
                    terminal.setRecognizingDate(start);
                    update(terminal);
                }
                java.util.Date dateDeco = terminal.getRecognizingDate();
                java.util.Date subscriptionDate = subscription.getSubscriptionDate();
                // Both dates are converted in the JVM default time zone, so the month count can
                // shift by one if the server zone changes.
                LocalDateTime dateTimeDeco = dateDeco.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                LocalDateTime dateTimeSubscription = subscriptionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                log.info("dateTimeDeco : {}", dateTimeDeco);
                log.info("dateTimeSubscription : {}", dateTimeSubscription);
                long duration = DateUtils.getDateOfLastPeriodEnd(dateTimeSubscription).until(DateUtils.getDateOfNextPeriodStart(dateTimeDeco), ChronoUnit.MONTHS);
                log.info("duration : {}", duration);
                // each decommissioned terminal counts the months left on a 36-month commitment
                deco = deco + Math.max(0L, 36 - duration);
                log.info("deco : {}", deco);
            }
            return deco;
        } catch (NoResultException noResultException) {
            return 0L;
        }
    }

    /**
     * Loads SLM_FILE records in the REJECTED, RECEIVED and PARTIAL statuses, filtered by the
     * self-declaration flag. They are concatenated in that order, so rejected files are processed
     * first. The Optional is always present, even when the iterator covers an empty list.
     */
    public Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(boolean isSelfDeclarationJob) {
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getSendgridUnsynchListByStatus("REJECTED", isSelfDeclarationJob);
        List<CustomTableRecordDto> receivedCustomEntityInstances = getSendgridUnsynchListByStatus("RECEIVED", isSelfDeclarationJob);
        List<CustomTableRecordDto> partialCustomEntityInstances = getSendgridUnsynchListByStatus("PARTIAL", isSelfDeclarationJob);
        List<CustomTableRecordDto> customEntityInstances = Stream.concat(Stream.concat(
                        rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()),
                        partialCustomEntityInstances.stream())
                .collect(Collectors.toList());
        return Optional.of(new SynchronizedIterator(customEntityInstances));
    }

    /**
     * Filters the SLM_FILE table on STATUS and on the SELF_DECLARATION flag. A null value list
     * from the API becomes an empty list, so callers can concatenate the results without null
     * checks.
     */
    private List<CustomTableRecordDto> getSendgridUnsynchListByStatus(String status, boolean isSelfDeclarationJob) {
        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        filters.put("SELF_DECLARATION", isSelfDeclarationJob);
        pagingAndFilteringUnsynch.setFilters(filters);
        List customTable = customTableApi.list("SLM_FILE", pagingAndFilteringUnsynch)
                .getCustomTableData().getValues();
        if (customTable != null) return customTable;
        return Collections.emptyList();
    }

    /**
     * Same three statuses as the SLM loader, but from GEMS_FILE and with no self-declaration
     * filter. The combined list is sorted by the filename value, so files are processed in name
     * order whatever their status. Every record needs a non-null filename, because the comparator
     * uses natural String order.
     */
    public Optional<Iterator<CustomTableRecordDto>> initGemsDailyReportJobsAndGetDataToProcess() {
        List<CustomTableRecordDto> rejectedCustomEntityInstances = getCustomTableGEMSByStatus("REJECTED");
        List<CustomTableRecordDto> receivedCustomEntityInstances = getCustomTableGEMSByStatus("RECEIVED");
        List<CustomTableRecordDto> partialCustomEntityInstances = getCustomTableGEMSByStatus("PARTIAL");
        List<CustomTableRecordDto> customEntityInstances = Stream.concat(Stream.concat(
                        rejectedCustomEntityInstances.stream(), receivedCustomEntityInstances.stream()),
                        partialCustomEntityInstances.stream())
                .collect(Collectors.toList());
        return Optional.of(new SynchronizedIterator(customEntityInstances.stream()
                .sorted(Comparator.comparing(c -> (String) c.getValues().get("filename"))).collect(Collectors.toList())));
    }

    /**
     * Filters GEMS_FILE on STATUS alone. A null value list becomes an empty list.
     */
    private List<CustomTableRecordDto> getCustomTableGEMSByStatus(String status) {
        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        Map<String, Object> filters = new HashMap<>();
        filters.put("STATUS", status);
        pagingAndFilteringUnsynch.setFilters(filters);
        List customTable = customTableApi.list("GEMS_FILE", pagingAndFilteringUnsynch)
                .getCustomTableData().getValues();
        if (customTable != null) return customTable;
        return Collections.emptyList();
    }

    /**
     * Parses the JSON file at the given path into a ReportRequestDTO with a fresh Jackson
     * ObjectMapper. On any IOException it logs the text before the first underscore and returns
     * null; for example, "data/C1_report.json" logs "data/C1". checkDataCoherence turns a null
     * request into an empty terminal list.
     */
    public ReportRequestDTO generateJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO dailyReportRequest;
        try {
            dailyReportRequest = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO.class);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
        return dailyReportRequest;
    }

    /**
     * Same as generateJson but reads the V2 report layout. A null return is skipped by
     * checkDataCoherenceV2, which then returns an empty list.
     */
    public ReportRequestDTO_V2 generateJsonV2(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        ReportRequestDTO_V2 dailyReportRequest;
        try {
            dailyReportRequest = mapper.readValue(Paths.get(filename).toFile(), ReportRequestDTO_V2.class);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get ReportRequestDTO with Billing Account : {}", filename.split("_")[0]);
            e.printStackTrace();
            return null;
        }
        return dailyReportRequest;
    }

    /**
     * Reads a GEMS daily report into a decommissioning, lost and swap request DTO, and returns
     * null when the file cannot be read or parsed.
     */
    public TerminalDecLostSwapRequestDTO generateGEMSDailyReportJson(String filename) {
        ObjectMapper mapper = new ObjectMapper();
        TerminalDecLostSwapRequestDTO dailyReportRequest;
        try {
            dailyReportRequest = mapper.readValue(Paths.get(filename).toFile(), TerminalDecLostSwapRequestDTO.class);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unable to get TerminalDecLostSwapRequestDTO ");
            e.printStackTrace();
            return null;
        }
        return dailyReportRequest;
    }

    /**
     * The V1 layout has one serial number per terminal, so the list has exactly one entry per
     * terminal, nulls included.
     */
    private List<String> getSerialNumbersOfTerminals(List<ReportTerminalRequestDTO> reportTerminalRequestDTOs) {
        return reportTerminalRequestDTOs.stream().map(ReportTerminalRequestDTO::getSn).collect(Collectors.toList());
    }

    /**
     * Flattens every post's terminals into their five serial slots, keeping nulls. The list
     * therefore holds five entries per terminal; for example, posts with 1 and 2 terminals give 15
     * entries. That size is what the KO map records for a rejected V2 entry.
     * checkForDuplicatedTerminals ignores the repeated nulls.
     */
    private List<String> getSerialNumbersOfTerminalsV2(List<PostSapDTO> postSapDTOs) {
        if (postSapDTOs == null) return Collections.emptyList();
        List<String> serialNumberList = new ArrayList<>();
        postSapDTOs.forEach(postSapDTO -> {
            postSapDTO.getTerminals().forEach(terminal -> {
                serialNumberList.add(terminal.getSn1());
                serialNumberList.add(terminal.getSn2());
                serialNumberList.add(terminal.getSn3());
                serialNumberList.add(terminal.getSn4());
                serialNumberList.add(terminal.getSn5());
            });
        });
        return serialNumberList;
    }

    /**
     * Validates every sales entry of a V1 report and returns the TerminalDTOs to register. Each
     * entry adds one boolean to completed, true when its terminals were accepted. Rejected entries
     * add their serial-number count to subscriptionKoMap under their salesDoc. For example, a
     * missing subscription for an entry with 4 terminals adds 4 to that key and moves on to the
     * next entry.
     */
    public List<TerminalDTO> checkDataCoherence(ReportRequestDTO reportRequestDTO, boolean isSelfDeclarationJob,
                                                List<Boolean> completed, JobExecutionResultImpl jobExecutionResult,
                                                StringBuilder errorHistory, Map<String, Integer> subscriptionKoMap) throws IngenicoBusinessException {

        Date gid = null;
        if (reportRequestDTO == null) {
            return new ArrayList<>();
        }
        log.info(reportRequestDTO.toString());
        // The GI date is parsed once for the whole report in dd/MM/yyyy format. A malformed value
        // adds an error line but does not stop processing, and the terminals then get a null GI
        // date.
        if (reportRequestDTO.getGidate()!=null && !reportRequestDTO.getGidate().isBlank()) {
            try {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                java.util.Date d = df.parse(reportRequestDTO.getGidate());
                gid = new Date(d.getTime());
            } catch (ParseException | NullPointerException e) {
                errorHistory.append(" *GIDate malformed for salesOrg ".concat(reportRequestDTO.getSalesOrg()));
            }
        }
        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        String customerId = reportRequestDTO.getCustomerId();
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO reportSalesRequestDTO : reportRequestDTO.getSales()) {
                List<String> serialNumberList = getSerialNumbersOfTerminals(reportSalesRequestDTO.getTerminals());
                // salesDoc takes priority. Tracker name and external reference are used only when
                // salesDoc is null.
                Subscription subscription = findSubscriptionByCodeOrExternalCode(reportSalesRequestDTO.getSalesDoc(),
                        reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker());
                if (subscription == null) {
                    completed.add(false);
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s not found for terminals %s.",
                            customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();

                // These service checks only log and record a warning; the entry is still
                // processed. In a self-declaration job that does have PR_SELF_DECLARATION, the
                // else branch still reports a missing PR_SLM_SERVER.
                if (isSelfDeclarationJob && subscription.getServiceInstances().stream().noneMatch(si->si.getCode().equals("PR_SELF_DECLARATION"))){
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s does not have SELF service for terminals %s.",
                            customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                } else if (subscription.getServiceInstances().stream().noneMatch(si->si.getCode().equals("PR_SLM_SERVER"))){
                    String message = String.format("customer %s subscription with code %s or external ref %s and tracker %s does not have SLM service for terminals %s.",
                            customerId, reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), reportSalesRequestDTO.getTracker(), serialNumberList);
                    log.warn(message);
                    errorHistory.append("\n").append(message);
                }

                // An existing RC_CH_SLM_SERVER wallet operation for the report month means the
                // subscription was already rated for that period, so the whole entry is rejected.
                try {
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    errorHistory.append("\n*").append(e.getMessage());
                    completed.add(false);
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                // Duplicates within the entry are checked before terminals bound elsewhere, and
                // either one rejects the whole entry. Both checks add to the job's warning count
                // before they throw.
                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    errorHistory.append("\n*").append(e.getMessage());
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    completed.add(false);
                    continue;
                }
                // The lambda below needs an effectively final copy of the GI date, which was
                // assigned inside the try block.
                Date finalGiD = gid;
                List<String> alreadyReceived = new ArrayList<>();

				// Terminals already recorded for the month are filtered out here, and the rest
				// still become DTOs. The V1 path passes a null command post, which is why
				// updateServiceQuantity reads the null key. The check returns true only when the
				// lookup throws, and in that case the entry is counted as KO.
				if (!checkAlreadyReceivedSerialNumbers(completed, jobExecutionResult, errorHistory, serialNumberList,
						reportRequestDTO.getMonth(), alreadyReceived)) {
					List<ReportTerminalRequestDTO> terminals = reportSalesRequestDTO.getTerminals().stream()
							.filter(t -> terminalIsNotReceived(t, alreadyReceived)).collect(Collectors.toList());
					if (!alreadyReceived.isEmpty())
						errorHistory.append("\n*").append(alreadyReceived.size()).append(" terminals already billed for the period");
					terminalDTOList.addAll(terminals.stream()
							.map(t -> getTerminalDTO(billingAccount, subscription, t, isSelfDeclarationJob, null, finalGiD))
							.collect(Collectors.toList()));
					completed.add(true);
				} else subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
            }
        }
        return terminalDTOList;
    }

    /**
     * When code is non-null it alone decides the result: an unknown code returns null with no
     * fallback to tracker and external reference. When code is null, both tracker name and
     * external reference are used to look up a subscription code, and null is returned if none is
     * found.
     */
    public Subscription findSubscriptionByCodeOrExternalCode(String code, String externalReference, String trackerName) {
        Subscription subscription;
        if (code != null) {
            subscription = subscriptionService.findByCode(code);
        } else {
            String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(List.of(trackerName), externalReference);
            if (subscriptionCode == null) return null;
            subscription = subscriptionService.findByCode(subscriptionCode);
        }
        return subscription;
    }

    /**
     * V2 counterpart of checkDataCoherence. Subscriptions are found by salesDoc code only, with no
     * tracker fallback, and the service-presence warnings are not raised. Command posts come from
     * each post entry. A wallet-operation conflict here records the KO count but adds nothing to
     * completed.
     */
    public List<TerminalDTO> checkDataCoherenceV2(ReportRequestDTO_V2 reportRequestDTO, boolean isSelfDeclarationJob,
                                                  List<Boolean> completed, JobExecutionResultImpl jobExecutionResult,
                                                  StringBuilder errorHistory, Map<String, Integer> subscriptionKoMap) throws IngenicoBusinessException {
        List<TerminalDTO> terminalDTOList = new ArrayList<>();
        if (null != reportRequestDTO) {
            for (ReportSalesRequestDTO_V2 reportSalesRequestDTO : reportRequestDTO.getSales()) {
                List<String> serialNumberList = getSerialNumbersOfTerminalsV2(reportSalesRequestDTO.getPostSap());
                Subscription subscription = subscriptionService.findByCode(reportSalesRequestDTO.getSalesDoc());
                if (subscription == null) {
                    String message = String.format("subscription with code %s or external ref %s not found, %d terminals rejected", reportSalesRequestDTO.getSalesDoc(), reportSalesRequestDTO.getExternalReference(), serialNumberList.size());
                    log.warn(message);
                    errorHistory.append("\n*").append(message);
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    completed.add(false);
                    continue;
                }
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                try {
                    checkExistenceOfWalletOperation(subscription, reportRequestDTO.getMonth());
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    errorHistory.append("\n*").append(e.getMessage());
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                try {
                    checkForDuplicatedTerminals(serialNumberList, jobExecutionResult);
                    checkTerminalsInError(serialNumberList, isSelfDeclarationJob, subscription.getCode(), jobExecutionResult);
                } catch (IngenicoBusinessException e) {
                    log.warn(e.getMessage());
                    completed.add(false);
                    errorHistory.append("\n*").append(e.getMessage());
                    subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
                    continue;
                }
                // The GI date is parsed again for each sales entry. It comes from the report
                // header, so every entry gets the same value or the same error line.
                Date gid = null;
                if (reportRequestDTO.getGidate()!=null  && !reportRequestDTO.getGidate().isBlank()) {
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
				if (!checkAlreadyReceivedSerialNumbers(completed, jobExecutionResult, errorHistory, serialNumberList,
						reportRequestDTO.getMonth(), alreadyReceived)) {
					// Each post's terminals become DTOs that carry that post's command post, so
					// updateServiceQuantityV2 can group them by post. A terminal is dropped when
					// any of its five serial numbers was already received for the month.
					List<TerminalDTO> terminals = reportSalesRequestDTO.getPostSap().stream().flatMap(postSapDTO -> {
						return postSapDTO.getTerminals().stream()
								.filter(terminal -> terminalIsNotReceived_V2(terminal, alreadyReceived))
								.map(terminal -> getTerminalDTO_V2(billingAccount, subscription, terminal,
										isSelfDeclarationJob, postSapDTO.getCommandPost(), finalGid));
					}).collect(Collectors.toList());
					terminalDTOList.addAll(terminals);
					completed.add(true);
				} else
					subscriptionKoMap.merge(reportSalesRequestDTO.getSalesDoc(), serialNumberList.size(), Integer::sum);
            }
        }
        return terminalDTOList;
    }

    /**
     * V1 filter: one serial number per terminal, so a single lookup in the received list decides.
     */
    private boolean terminalIsNotReceived(ReportTerminalRequestDTO terminal, List<String> alreadyReceived) {
        return !alreadyReceived.contains(terminal.getSn());
    }

    /**
     * A terminal is kept only when none of its five serial slots appears in the received list.
     * Null slots match only if the received list itself holds null, and
     * findAlreadyReceivedSerialNumbers removes nulls.
     */
    private boolean terminalIsNotReceived_V2(ReportTerminalRequestDTO_V2 terminal, List<String> alreadyReceived) {
        return !alreadyReceived.contains(terminal.getSn1())
                && !alreadyReceived.contains(terminal.getSn2())
                && !alreadyReceived.contains(terminal.getSn3())
                && !alreadyReceived.contains(terminal.getSn4())
                && !alreadyReceived.contains(terminal.getSn5());
    }

    /**
     * Fills the caller's alreadyReceived list, which must start empty, and removes those serials
     * from serialNumberList in place. Both found and not-found cases return false, meaning
     * "continue". True is returned only when the lookup throws the business exception, after
     * adding false to completed and the message to the history.
     */
    private boolean checkAlreadyReceivedSerialNumbers(List<Boolean> completed, JobExecutionResultImpl jobExecutionResult,
                                                      StringBuilder errorHistory, List<String> serialNumberList,
                                                      String month, List<String> alreadyReceived) {

        try {
            alreadyReceived.addAll(findAlreadyReceivedSerialNumbers(month, serialNumberList));
            if (alreadyReceived.isEmpty()) return false;
            log.warn("Terminals {} already registered for this month", alreadyReceived);
            // List.remove(Object) removes only the first occurrence, so a serial listed twice
            // keeps one copy in serialNumberList.
            alreadyReceived.forEach(serialNumberList::remove);
            return false;
        } catch (IngenicoBusinessException e) {
            log.warn(e.getMessage());
            errorHistory.append("*".concat(e.getMessage()));
            completed.add(false);
            return true;
        }
    }

    /**
     * Rejects the subscription for the period when a wallet operation with code RC_CH_SLM_SERVER
     * already exists. The exception carries that code, and the callers copy its message into the
     * error history.
     */
    private void checkExistenceOfWalletOperation(Subscription subscription, String period) throws IngenicoBusinessException {
        WalletOperation walletOperation = walletOperationServiceIngenico.findBySubscriptionAndPeriodAndCode(subscription, period, "RC_CH_SLM_SERVER");
        if (walletOperation != null) {
            throw new IngenicoBusinessException("Wallet Operation with code {} already exist", new String[]{"RC_CH_SLM_SERVER"});
        }
    }

    /**
     * Throws on the first non-null serial number seen twice. Nulls may repeat, which matters for
     * the five-slot V2 lists. For example, [A, null, B, null] passes, while [A, B, A] throws and
     * adds 3, the full list size, to the warning count.
     */
    public static void checkForDuplicatedTerminals(List<String> serialNumberList, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        Set<String> uniqueTerminals = new HashSet<>();
        for (String serialNumber : serialNumberList) {
            // HashSet.add runs before the null test, so a null is still stored, and a second null
            // fails add but is then let through by the null test.
            if (!uniqueTerminals.add(serialNumber) && serialNumber != null) {
                jobExecutionResult.addNbItemsProcessedWithWarning(serialNumberList.size());
                throw new IngenicoBusinessException("There is duplicated terminals in the file");
            }
        }
    }

    /**
     * The named query returns arrays, and every non-null column of every row becomes a string in
     * the result. A row with two filled serial slots out of five therefore contributes two
     * entries. This is the list checked against the five-slot V2 terminals.
     */
    public List<String> findAlreadyReceivedSerialNumbers(String month, List<String> serialNumberList) {
        try {
            List<Object[]> terminalListResults = getEntityManager().createNamedQuery("Terminal.getTerminalsByPeriodAndActivated")
                    .setParameter("month", month).setParameter("serialNumberList", serialNumberList).getResultList();
            if (terminalListResults.isEmpty()) return Collections.emptyList();
            return terminalListResults
                    .stream()
                    .flatMap(Arrays::stream)
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .collect(Collectors.toList());
        } catch (NoResultException noResultException) {
            return Collections.emptyList();
        }
    }

    /**
     * Groups DTOs by subscription code and counts terminals per command post within each group.
     * HashMap accepts a null key, so terminals without a command post are counted under null. For
     * example, posts P1, P1 and null for subscription S1 give {P1=2, null=1}. The first DTO seen
     * for a code supplies the tracker name and external reference.
     */
    private Map<String, SubscriptionTerminalDTO> toSubscriptionTerminalDTO(List<TerminalDTO> terminalDTOList) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = new HashMap<>();
        terminalDTOList.forEach(terminal -> {
            SubscriptionTerminalDTO subscriptionTerminalDTO = salesDocAndSubTerminalDTOMap.get(terminal.getSubscriptionCode());
            if (subscriptionTerminalDTO == null) {
                subscriptionTerminalDTO = new SubscriptionTerminalDTO(
                        terminal.getSubscriptionCode(),
                        terminal.getTrackerName(),
                        terminal.getExternalReference());
                salesDocAndSubTerminalDTOMap.put(terminal.getSubscriptionCode(), subscriptionTerminalDTO);
            }
            subscriptionTerminalDTO.getCommandPostAndQuantityMap().merge(terminal.getCommandPost(), 1L, Long::sum);
        });
        return salesDocAndSubTerminalDTOMap;
    }

    /**
     * For each subscription group, finds the first service instance whose code contains SLM and
     * adds the terminal count to its quantity. For example, a quantity of 4 with 3 new terminals
     * becomes 7. On the billing cycle checked below the quantity is replaced instead, giving 3. A
     * missing SLM service is written to the job report, and that subscription is skipped.
     */
    public void updateServiceQuantity(List<TerminalDTO> terminalDTOList, JobExecutionResultImpl jobExecutionResult) {
        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);
        salesDocAndSubTerminalDTOMap.forEach((k, v) -> {
            Subscription subscription = findSubscriptionByCodeOrExternalCode(v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
            if (subscription == null) {
                log.warn("subscription with code {} or externalReference {} and tracker {} not found", v.getSubscriptionCode(), v.getExternalReference(), v.getTrackerName());
                return;
            }
            // The first SLM match in the service-instance collection order is the one updated,
            // when several codes contain SLM.
            Optional<ServiceInstance> serviceInstanceOptional = subscription.getServiceInstances().stream().filter(si -> si.getCode().contains("SLM")).findFirst();
            if (serviceInstanceOptional.isPresent()) {
                ServiceInstance serviceInstance = serviceInstanceOptional.get();
                // terminals built without a command post are counted under the null key
                long nbTerminals = v.getCommandPostAndQuantityMap().get(null);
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
     * For each subscription and command post, finds the service instance whose COMMAND_POST
     * attribute equals the post value, then updates its quantity. In a self-declaration run it
     * also applies a one-shot charge for that number of terminals. A post with no matching
     * instance adds an error line and is skipped, while the other posts of the same subscription
     * are still handled.
     */
    public void updateServiceQuantityV2(Boolean isSelfDeclaration,
            StringBuilder errorHistory, List<TerminalDTO> terminalDTOList) {

        Map<String, SubscriptionTerminalDTO> salesDocAndSubTerminalDTOMap = toSubscriptionTerminalDTO(terminalDTOList);

        salesDocAndSubTerminalDTOMap.forEach((k, v)-> {
            Subscription subscription = subscriptionService.findByCode(v.getSubscriptionCode());
            if (subscription == null) {
                errorHistory.append("\n*").append("*subscription is null for code ").append(v.getSubscriptionCode());
                return;
            }

            v.getCommandPostAndQuantityMap().forEach((commandPostValue, nbTerminals) -> {
                log.warn("Command Post: {}", commandPostValue);
                Optional<ServiceInstance> serviceInstance = subscription.getServiceInstances().stream()
                        .filter(si ->{
                            // Keeps only service instances that have a COMMAND_POST attribute with
                            // exactly this value. A null commandPostValue never matches, so DTOs
                            // grouped under the null key always end up in the not-found branch.
                            List<AttributeInstance> attributeInstance = si.getAttributeInstances()
                                    .stream()
                                    .filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST")).collect(Collectors.toList());
                            List<AttributeInstance> attributeInstance2 = attributeInstance.stream()
                                    .filter(ai -> ai.getStringValue().equals(commandPostValue))
                                    .collect(Collectors.toList());
                            return !attributeInstance2.isEmpty();
                        }).findFirst();
                log.warn("serviceInstance empty: {}", serviceInstance.isEmpty());
                
                if(serviceInstance.isEmpty()) {
                	String warningLog = String.format("ServiceInstance not found for the subscription %s and the commandPost (attributeInstance) entered in the JSON file", subscription);
    				errorHistory.append("\n").append(warningLog);
                	logger.log(Level.WARNING, warningLog);
                	return;
                }
                
                
                serviceInstance.ifPresent(si ->{
                			// The quantity is replaced only for an SLM instance on the billing
                			// cycle whose code is tested here. In every other case it is
                			// increased, and a null quantity counts as 0; for example, null plus 5
                			// terminals gives 5.
                			if(si.getCode().contains("SLM") && subscription.getBillingCycle().getCode().contains("BC_ANDROID_MONTHLY_25TH")) {
                				si.setQuantity(BigDecimal.valueOf(nbTerminals));
                			}else {
                				BigDecimal quant = (si.getQuantity() == null) ? new BigDecimal(0) : si.getQuantity();
                				quant = quant.add(BigDecimal.valueOf(nbTerminals));
                				si.setQuantity(quant);
                				log.warn("SI.getQuantity: {}", si.getQuantity());
                			}
                		});
                log.warn("saving service instance");
                serviceInstanceService.update(serviceInstance.get());
                // The flush writes the pending quantity change to the database before the one-shot
                // charge is requested in the same transaction.
                serviceInstanceService.getEntityManager().flush();
                if(isSelfDeclaration){
                    ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance.get(), BigDecimal.valueOf(nbTerminals));
                    subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
                }
            });
            log.warn("Exit");
        });
    }

    /**
     * Builds the OS_CH_SELF_DECLARATION one-shot charge for the given quantity. The amount comes
     * from calculateExceptionalCharge and is used both with and without tax. The operation date is
     * the current time, and wallet creation is requested.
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
     * Sets two custom fields on the charge. CF_OS_COMMAND_POST holds the instance's COMMAND_POST
     * attribute. CF_OS_END_OF_PERIOD holds the next charge date of the first recurring charge that
     * has one, or null when none does.
     */
    private static CustomFieldsDto buildCustomFields(ServiceInstance serviceInstance) {
        String commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST");
        CustomFieldDto commandPostCF = new CustomFieldDto();
        commandPostCF.setCode("CF_OS_COMMAND_POST");
        commandPostCF.setStringValue(commandPost);

        Optional<RecurringChargeInstance> chargeInstance = serviceInstance.getRecurringChargeInstances()
                .stream().filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();

        java.util.Date nextInvoiceDate = (java.util.Date) chargeInstance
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
     * Multiplies the ZA01 unit amount by the months from the start of the current period to the
     * next charge date. When no recurring charge has a next date, the billing account's next
     * invoice date is used instead. For example, a unit amount of 2.5 with 3 months gives 7.5. The
     * quantity is not applied here; it is sent separately in the charge request.
     */
    private static double calculateExceptionalCharge(ServiceInstance service) {
        Double unitAmount = getUnitAmount(service);

        Optional<RecurringChargeInstance> chargeInstance = service.getRecurringChargeInstances()
                .stream().filter(ci -> ci.getNextChargeDate() != null)
                .findFirst();
        java.util.Date nextInvoiceDate = chargeInstance.isPresent() ? chargeInstance.get().getNextChargeDate() :
                service.getSubscription().getUserAccount().getBillingAccount().getNextInvoiceDate();

        LocalDateTime billingDate = DateUtils.getStartDateOfPeriod(LocalDateTime.now());
        LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        return unitAmount * monthBetween;
    }

    /**
     * Reads the double value of the first ZA01 attribute. When the attribute is absent the result
     * is 0, so the exceptional charge amount is also 0.
     */
    private static Double getUnitAmount(ServiceInstance service) {
        Optional<AttributeInstance> attributeInstance = service.getAttributeInstances()
                .stream()
                .filter(qt -> qt.getAttribute().getCode().equals("ZA01"))
                .findFirst();
        return attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0D;
    }


    /**
     * In self-declaration jobs any stored terminal with one of these serials is an error. In other
     * jobs only terminals on a different subscription count. The warning count adds the number of
     * conflicting terminals. The message is then built from every terminal matching the serials,
     * with each of the five slots listed separately.
     */
    public void checkTerminalsInError(List<String> serialNumberList, boolean isSelfDeclarationJob, String subscriptionCode, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        List<Terminal> terminalInErrorList;
        if (isSelfDeclarationJob) {
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
        } else {
            terminalInErrorList = findTerminalsBySerialNumberAndNotThisSubscription(subscriptionCode, serialNumberList);
        }
        if (!terminalInErrorList.isEmpty()) {
            jobExecutionResult.addNbItemsProcessedWithWarning(terminalInErrorList.size());
            terminalInErrorList = findTerminalsBySerialNumberList(serialNumberList);
            throw new IngenicoBusinessException("Terminals are already bound to another subscription {} {} {} {} {}", terminalInErrorList.stream().map(Terminal::getSerialNumber1).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber2).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber3).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber4).collect(Collectors.toList()).toString(),
                    terminalInErrorList.stream().map(Terminal::getSerialNumber5).collect(Collectors.toList()).toString());

        }
    }

    /**
     * Builds the DTO for one V1 terminal, using serial and product number slot 1 only and a
     * licence quantity of "1". Self-declaration terminals get today as both connection dates.
     * Other jobs parse the report's connection dates in yyyy-MM-dd format.
     */
    public TerminalDTO getTerminalDTO(BillingAccount billingAccount, Subscription subscription,
                                      ReportTerminalRequestDTO reportTerminalRequestDTO,
                                      boolean isSelfDeclarationJob, String commandPost, Date giDate) {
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
     * V2 form that copies all five serial and product slots. The report id must be a numeric
     * string, because Long.parseLong throws NumberFormatException otherwise. Connection dates and
     * the licence follow the same rules as the V1 builder.
     */
    public TerminalDTO getTerminalDTO_V2(BillingAccount billingAccount, Subscription subscription,
                                         ReportTerminalRequestDTO_V2 reportTerminalRequestDTO,
                                         boolean isSelfDeclarationJob,String commandPost, Date giDate) {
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
     * Formats the current time as yyyy-MM-dd and parses it back, which gives today at midnight in
     * the default time zone. It returns null only if parsing its own output fails.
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
     * Requests its own transaction so that the file status is committed apart from the caller's
     * work. Any failure is logged and swallowed. EXECUTION_COUNT goes up by one from the stored
     * value, or starts at 1 when the value is absent; a stored "3" becomes 4. ERROR_HISTORY is the
     * KO map, then the OK map, then the history, on separate lines, for example "KO{S1=5}\n\n…"
     * when there is no OK map.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableSLM(CustomTableRecordDto customEntityInstance, String status, String errorHistory,
                                     Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new java.util.Date());
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ?
                    Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 : 1;
            properties.put("EXECUTION_COUNT", executionCount);
            properties.put("ERROR_HISTORY", (subscriptionKoMap != null && !subscriptionKoMap.isEmpty() ? "KO" + subscriptionKoMap : "") + "\n" + (subscriptionOkMap != null && !subscriptionOkMap.isEmpty() ? "OK" + subscriptionOkMap : "") + "\n" + errorHistory);
            customTableRecordDto.setValues(properties);
            unitaryCustomTableDataDto.setValue(customTableRecordDto);
            unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
            // The id and table name of the original record are what make the API update that row
            // instead of creating a new one.
            customTableRecordDto.setId(customEntityInstance.getId());
            customTableRecordDto.setTableName(customEntityInstance.getTableName());
            customTableApi.update(unitaryCustomTableDataDto);
        } catch (Exception e) {
            log.error("Failed to update SLM_FILE record for file {}", customEntityInstance.getValues().get("filename"), e);
        }
    }

    /**
     * GEMS counterpart of updateCustomTableSLM. It writes the error history exactly as given, with
     * no KO/OK summaries, and uses the same execution counting and the same way of swallowing
     * failures.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateCustomTableGEMS(CustomTableRecordDto customEntityInstance, String status, String errorHistory) {
        try {
            UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
            CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("STATUS", status);
            properties.put("UPDATED", new java.util.Date());
            int executionCount = customEntityInstance.getValues().get("EXECUTION_COUNT") != null ?
                    Integer.parseInt(customEntityInstance.getValues().get("EXECUTION_COUNT").toString()) + 1 : 1;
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
     * Builds the SLM file path under the chroot directory of the current user's provider, in the
     * form root/SLM/customerCode/fileName, joined with the platform separator.
     */
    public String getPathForSLMFile(String fileName, String customerCode) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        return String.join(File.separator, providerRoot, "SLM", customerCode, fileName);
    }

    /**
     * Same layout as the SLM path, but under a GEMS folder and an event-date subfolder:
     * root/GEMS/eventDate/fileName.
     */
    public String getPathForGEMSFile(String fileName, String eventDate) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        return String.join(File.separator, providerRoot, "GEMS", eventDate, fileName);
    }

    /**
     * Converts the date to the month key format used by the terminal history, then counts through
     * the string overload.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, java.util.Date date) {
        return countBySubscriptionAndPeriod(subscription, DateUtils.formatDateForSLM(date));
    }

    /**
     * Any failure of the count query, including no result, is logged and reported as 0.
     */
    public Long countBySubscriptionAndPeriod(Subscription subscription, String month) {
        try {
            return (Long) getEntityManager()
                    .createNamedQuery("Terminal.getCountTerminalsBySubscriptionAndPeriod").setParameter("subscription", subscription).setParameter("month", month).getSingleResult();
        } catch (Exception e) {
            log.error("Failed to count terminals for subscription {} and month {}", subscription.getCode(), month);
            return 0L;
        }
    }

    /**
     * setMaxResults(1) limits the query to one row, so "first" follows the ordering defined in the
     * named query. It returns null when the subscription has no active terminal.
     */
    public Terminal findFirstActiveBySubscription(Subscription subscription) {
        try {

            List<Terminal> terminalList = getEntityManager()
                    .createNamedQuery("Terminal.getFirstActiveTerminalBySubscription")
                    .setParameter("subscription", subscription).setMaxResults(1).getResultList();
            if (terminalList.isEmpty()) return null;
            return terminalList.get(0);
        } catch (NoResultException e) {
            return null;
        }
    }
    
    /**
     * Adds terminals by hand to an active self-declaration subscription. The list size, duplicates
     * included, must equal the CF_SI_INITIAL_QUANTITY custom field. After that, each distinct
     * serial is processed once; for example, [A, B, A] with a quantity of 3 passes and adds A and
     * B. isSimulation is true only for the text "true" in any letter case.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
    	List<TerminalActionResponseDTO> terminalDecommissioningResponseDTOList = new ArrayList<>();
    	String subscriptionCode = terminalCreationRequestDTO.getBillingSubscriptionCode();
    	Subscription subscription = subscriptionService.findByCode(subscriptionCode);
    	// A subscription that exists but is not ACTIVE is rejected with the same "cannot find"
    	// message as a missing one.
    	if(subscription == null || !subscription.getStatus().equals(SubscriptionStatusEnum.ACTIVE)) {
    		throw new IngenicoBusinessException("Cannot find subscription with code {}", subscriptionCode);
    	}
    	if(subscription.getServiceInstances().stream().noneMatch(t->t.getCode().equals("PR_SELF_DECLARATION"))) {
    		throw new IngenicoBusinessException("The subscription {} is not a self declaration subscription", subscriptionCode);
    	}
    	ServiceInstance serviceInstance = subscription.getServiceInstances().stream().filter(t->t.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
    	Long quantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
    	boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
    	if(terminalCreationRequestDTO.getTerminalSerialNumberList().size() != quantity.intValue()) {
    		throw new IngenicoBusinessException("The subscription has {} declared terminals and you added {} terminals", quantity.toString(), String.valueOf(terminalCreationRequestDTO.getTerminalSerialNumberList().size()));
    	}
    	List<String> distinctSerialNumber = terminalCreationRequestDTO.getTerminalSerialNumberList().stream().distinct().collect(Collectors.toList());
    	for (String serialNumber : distinctSerialNumber) {
    		terminalDecommissioningResponseDTOList.add(addTerminal(serialNumber, subscription, serviceInstance, isSimulation)); 
    	}

    	// The one-shot charge is applied outside simulation for the terminals that were added. It
    	// is billed for the number of distinct serial numbers added.
    	long addedTerminals = terminalDecommissioningResponseDTOList.stream().filter(terminal -> ActionStatusEnum.SUCCESS.equals(terminal.getStatus())).count();
    	if (!isSimulation && addedTerminals > 0) {
    		ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(serviceInstance, BigDecimal.valueOf(addedTerminals));
    		subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
    	}
    	
    	return terminalDecommissioningResponseDTOList;
    }

    /**
     * The response starts as FAIL and becomes SUCCESS only when the serial is not yet stored
     * anywhere. In a simulation, nothing is persisted. Otherwise the terminal is created as
     * SELF_DECLARATION for the current month with no GI date. A serial already on this
     * subscription or on another one gets its own failure message.
     */
    public TerminalActionResponseDTO addTerminal(String serialNumber, Subscription subscription, ServiceInstance serviceInstance,
                                            Boolean isSimulation) throws IngenicoBusinessException {
        TerminalActionResponseDTO terminalDecommissioningResponseDTO = new TerminalActionResponseDTO();
        terminalDecommissioningResponseDTO.setSerialNumber(serialNumber);
        terminalDecommissioningResponseDTO.setMessageList(new ArrayList<>());
        terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.FAIL);
        terminalDecommissioningResponseDTO.setSubscriptionCode(subscription.getCode());
        
        Terminal terminal = findTerminalBySerialNumber(serialNumber);
        if (terminal!=null) {
        	if(terminal.getSubscription().equals(subscription)) {
        		terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal "+serialNumber+ " is already linked to this subscription",ActionStatusEnum.FAIL));
        	}else {
        		terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal "+serialNumber+ " is already linked to subscription "+terminal.getSubscription().getCode(),ActionStatusEnum.FAIL));
        	}
        	return terminalDecommissioningResponseDTO;
        }

        if(isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
        	terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal "+serialNumber+ " can be added",ActionStatusEnum.SUCCESS));
            terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        }

        if(!isSimulation && terminalDecommissioningResponseDTO.getMessageList().isEmpty()) {
        	create(subscription, initDTO(subscription,serviceInstance, serialNumber), 
					DateUtils.formatDateForSLM(new java.util.Date()), Offer.SELF_DECLARATION.getValue(), null);
        	terminalDecommissioningResponseDTO.getMessageList().add(new MessageResponseDTO("The terminal "+serialNumber+ " has been added",ActionStatusEnum.SUCCESS));
        	terminalDecommissioningResponseDTO.setStatus(ActionStatusEnum.SUCCESS);
        } 
        return terminalDecommissioningResponseDTO;
    }

    /**
     * Derives the file status from completed. All true gives DONE, a mix gives PARTIAL, and no
     * true gives REJECTED. An empty list counts as all true, so a file with no sales entries ends
     * up DONE. For example, [true, false] gives PARTIAL and [false] gives REJECTED.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateSlmFileStatus(List<Boolean> completed, CustomTableRecordDto customEntityInstance, String errorHistory, Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        if (completed.stream().allMatch(Boolean::booleanValue)) {
            updateCustomTableSLM(customEntityInstance, "DONE", errorHistory, subscriptionKoMap, subscriptionOkMap);
        } else if (completed.stream().anyMatch(Boolean::booleanValue) && completed.stream().anyMatch(b -> !b)) {
            updateCustomTableSLM(customEntityInstance, "PARTIAL", errorHistory, subscriptionKoMap, subscriptionOkMap);
        } else if (completed.stream().noneMatch(Boolean::booleanValue)) {
            updateCustomTableSLM(customEntityInstance, "REJECTED", errorHistory, subscriptionKoMap, subscriptionOkMap);
        }
    }

    /**
     * GEMS files are always marked DONE, and any problems are recorded only in the error history
     * text.
     */
    public void updateGemsFileStatus(CustomTableRecordDto customEntityInstance, String errorHistory) {
        updateCustomTableGEMS(customEntityInstance, "DONE", errorHistory);
    }

    /**
     * Sums the per-subscription terminal counts into KO and OK totals. For example, KO {S1=5,
     * S2=10} with an empty OK map gives {KO=15}. A key is present only when its map is non-null
     * and non-empty.
     */
    public static Map<String, Integer> buildSubscriptionMap(Map<String, Integer> subscriptionKoMap, Map<String, Integer> subscriptionOkMap) {
        Map<String, Integer> subscriptionMap = new HashMap<>();

        if (subscriptionKoMap != null && !subscriptionKoMap.isEmpty()) {
            subscriptionMap.put("KO", subscriptionKoMap.values().stream().mapToInt(Integer::intValue).sum());
        }

        if (subscriptionOkMap != null && !subscriptionOkMap.isEmpty()) {
            subscriptionMap.put("OK", subscriptionOkMap.values().stream().mapToInt(Integer::intValue).sum());
        }

        return subscriptionMap;
    }

}

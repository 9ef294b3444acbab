/*
 * Builds per-billing-account financial report CSV files from invoice lines of active subscriptions
 * that carry a HARDWARE charge instance. The inputs chain together. getOfferCodeList turns a
 * comma-separated string into validated offer codes. initJobAndGetDataToProcess finds the billing
 * accounts with matching invoices in a period. For each account, prepareFinancialReportConstants
 * and prepareFinancialReportLinePropertiesMap read its financial-report custom field map, and
 * getInvoiceLineIdByBAOfferPeriodHardware lists its invoice lines. generateFinancialReport then
 * turns each line into header and detail rows, accumulated in a map of reports keyed by header
 * hash. generateCSV flattens that map into one semicolon-separated file per name and period.
 */
package org.cyberix.service.financialReport;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.Constantes;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.FinancialReport;
import org.cyberix.model.FinancialReportAmounts;
import org.cyberix.model.FinancialReportDetail;
import org.cyberix.model.FinancialReportHeader;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceLineService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless EJB; the log and currentUser fields it uses are not declared here and so come from
 * BaseService.
 */
@Stateless
public class FinancialReportService extends BaseService {

    /**
     * Used for its EntityManager to run both native queries, and to load the billing account whose
     * custom field map drives the report constants and line properties.
     */
    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private CustomFieldInstanceService customFieldInstanceService;

    @Inject
    private TerminalService terminalService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    private OfferTemplateService offerTemplateService;

    @Inject
    private InvoiceLineService invoiceLineService;

    /**
     * Supplies the contract duration in months, which decides both the periodicity bucket and the
     * amortisation inputs of each report line.
     */
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    /**
     * Distinct billing account ids that have at least one invoice dated in the period whose
     * subscription is ACTIVE and belongs to one of the listed offers. That subscription must have
     * a charge instance code containing HARDWARE, and the invoice must hold a non-zero invoice
     * line with a rated transaction. The doubled backslashes produce \:\: so the JPA provider does
     * not parse ::Date as a named parameter and PostgreSQL receives its date cast. The start bound
     * is exclusive and the end bound inclusive.
     */
    private static final String FIND_BA_BY_OFFER_HARDWARE = "select distinct ba.id from " +
            "billing_billing_account ba JOIN billing_invoice bi on ba.id=bi.billing_account_id " +
            "JOIN billing_invoices_subscriptions bis ON bis.invoice_id=bi.id  " +
            " JOIN billing_subscription bs ON bs.id=bis.subscription_id  " +
            "JOIN billing_service_instance bsi ON bsi.subscription_id=bs.id " +
            "JOIN billing_charge_instance bci ON bci.service_instance_id=bsi.id join cat_offer_template cot on bs.offer_id = cot.id  " +
            "JOIN billing_invoice_line bil on bil.invoice_id = bi.id " +
            "JOIN billing_rated_transaction brt on brt.invoice_line_id = bil.id WHERE cot.code in ( :offerCodeList ) AND " +
            "bi.invoice_date\\:\\:Date > TO_DATE(:startDateOfPeriod, 'YYYY-MM-DD') AND bi.invoice_date\\:\\:Date <= TO_DATE(:endDateOfPeriod, 'YYYY-MM-DD') " +
            "AND bci.code LIKE '%HARDWARE%' AND bil.amount_without_tax<>0 AND bs.status= 'ACTIVE'";

    /**
     * Same joins and filters as the account query, restricted to one account, returning invoice
     * line ids. The HARDWARE test applies to a charge instance of the subscription, while the
     * invoice line is joined only through the invoice. So any line on such an invoice with a
     * non-zero amount and a rated transaction is returned.
     */
    private static final String FIND_INVOICELINEID_BY_OFFER_HARDWARE = "select distinct bil.id from " +
            "billing_billing_account ba JOIN billing_invoice bi on ba.id=bi.billing_account_id " +
            "JOIN billing_invoices_subscriptions bis ON bis.invoice_id=bi.id  " +
            " JOIN billing_subscription bs ON bs.id=bis.subscription_id  " +
            "JOIN billing_service_instance bsi ON bsi.subscription_id=bs.id " +
            "JOIN billing_charge_instance bci ON bci.service_instance_id=bsi.id join cat_offer_template cot on bs.offer_id = cot.id  " +
            "JOIN billing_invoice_line bil on bil.invoice_id = bi.id " +
            "JOIN billing_rated_transaction brt on brt.invoice_line_id = bil.id WHERE cot.code in ( :offerCodeList ) AND " +
            "ba.id = :baId AND " +
            "bi.invoice_date\\:\\:Date > TO_DATE(:startDateOfPeriod, 'YYYY-MM-DD') AND bi.invoice_date\\:\\:Date <= TO_DATE(:endDateOfPeriod, 'YYYY-MM-DD') " +
            "AND bci.code LIKE '%HARDWARE%' AND bil.amount_without_tax<>0 AND bs.status= 'ACTIVE'";

    /**
     * The returned Optional is always present, since Optional.of receives a freshly built
     * iterator. Whether there is work is decided by the iterator's contents, and the
     * SynchronizedIterator wrapper is what is handed to the job.
     */
    public Optional<Iterator<Long>> initJobAndGetDataToProcess(List<String> offerCodeList, Date period) {

        List<Long> baIdList = getBAByOfferPeriodHardware(offerCodeList, period);
        log.info("baIdList {}", baIdList);
        return Optional.of(new SynchronizedIterator(baIdList));
    }

    /**
     * Null or empty offer codes and a null period short-circuit to an immutable empty list before
     * any query runs.
     */
    public List<Long> getBAByOfferPeriodHardware(List<String> offerCodeList, Date period) {
        if ((offerCodeList == null) || (offerCodeList.isEmpty())) {
            log.warn("offerCode List is empty");
            return Collections.emptyList();
        }
        if (period == null) {
            log.warn("period not set");
            return Collections.emptyList();
        }

        try {
            // Both bounds come from the same period, normalised by the DateUtils V2 helpers. They
            // are then formatted with DATE_PATTERN so TO_DATE in the query can parse them as
            // 'YYYY-MM-DD'.
            Date startDateOfPeriod = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(period));
            Date endDateOfPeriod = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));

            // The native query's rows are read as BigInteger ids. The list parameter expands into
            // the IN clause of the SQL.
            List<BigInteger> list = billingAccountService.getEntityManager()
                    .createNativeQuery(FIND_BA_BY_OFFER_HARDWARE)
                    .setParameter("offerCodeList", offerCodeList)
                    .setParameter("startDateOfPeriod", DateUtils.formatDateWithPattern(startDateOfPeriod, DateUtils.DATE_PATTERN))
                    .setParameter("endDateOfPeriod", DateUtils.formatDateWithPattern(endDateOfPeriod, DateUtils.DATE_PATTERN))
                    .getResultList();

            // If converting the rows fails, for example when a row is not a BigInteger, the error
            // is logged and null is returned instead of an empty list. Callers must therefore
            // handle a null result as well as an empty one.
            List<Long> result = null;
            try {
                result = list.stream()
                        .map(BigInteger::longValue)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                log.error("Unable to convert result to ids: {}", e.getMessage());
            }
            log.info("baIds {}", result);
            return (result);
        } catch (NoResultException e) {
            log.warn("No result");
            return Collections.emptyList();
        }
    }

    /**
     * Only the period is checked here. offerCodeList goes straight into the IN clause, so it must
     * already be a non-empty list, such as the output of getOfferCodeList.
     */
    public List<Long> getInvoiceLineIdByBAOfferPeriodHardware(Long billingAccountId, List<String> offerCodeList, Date period) {

        if (period == null) {
            log.warn("period not set");
            return Collections.emptyList();
        }

        try {
            Date startDateOfPeriod = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(period));
            Date endDateOfPeriod = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));

            List<BigInteger> list = billingAccountService.getEntityManager()
                    .createNativeQuery(FIND_INVOICELINEID_BY_OFFER_HARDWARE)
                    .setParameter("offerCodeList", offerCodeList)
                    .setParameter("startDateOfPeriod", DateUtils.formatDateWithPattern(startDateOfPeriod, DateUtils.DATE_PATTERN))
                    .setParameter("endDateOfPeriod", DateUtils.formatDateWithPattern(endDateOfPeriod, DateUtils.DATE_PATTERN))
                    .setParameter("baId", billingAccountId)
                    .getResultList();

            // As in the account query, a conversion failure yields null, not an empty list.
            List<Long> result = null;
            try {
                result = list.stream()
                        .map(BigInteger::longValue)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                log.error("Unable to convert result to ids: {}", e.getMessage());
            }
            return (result);
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Example: " A, B ,C" is split and trimmed into [A, B, C], and "A,,B" gives [A, "", B] because
     * inner empty tokens are kept. The result holds the codes of the offer templates that
     * findByCodes returns. Blank input or an IngenicoBusinessException from the lookup returns
     * null, not an empty list.
     */
    public List<String> getOfferCodeList(String offerCodes) {
        List<String> offerTemplateCodeList = null;
        if (!StringUtils.isBlank(offerCodes)) {
            List<String> offerCodeSplit = Arrays.stream(offerCodes.split(",")).map(String::trim).collect(Collectors.toList());

            try {
                List<OfferTemplate> offerTemplateList = offerTemplateService.findByCodes(offerCodeSplit);
                offerTemplateCodeList = offerTemplateList.stream().map(BusinessEntity::getCode).collect(Collectors.toList());
            } catch (IngenicoBusinessException e) {
                log.error("Wrong Offer Code in list {}", offerCodes);
            }
        } else {
            log.error("Empty Offer Code List");
        }
        return offerTemplateCodeList;
    }

    // csv generation for FinancialReport service
    protected static Logger logger = LoggerFactory.getLogger(FinancialReportService.class.getName());

    /**
     * One header row of ten columns comes first, followed by one fourteen-column row per detail,
     * in the iteration order of the report's detail map. The rows differ in width, so the CSV
     * mixes record lengths.
     */
    public List<String[]> generateCsvBlock(FinancialReport financialReport) {
        List<String[]> list = new ArrayList<>();
        String[] labels = new String[]{
                financialReport.getHeader().getCompanyCode(),
                financialReport.getHeader().getDocumentType(),
                financialReport.getHeader().getDocumentDate(),
                financialReport.getHeader().getDocumentPostingDate(),
                financialReport.getHeader().getInvoiceSales(),
                financialReport.getHeader().getCurrencyKey(),
                financialReport.getHeader().getDocumentHeaderText(),
                financialReport.getHeader().getFiscalPeriod(),
                financialReport.getHeader().getCurrRate(),
                financialReport.getHeader().getTransRate()};

        list.add(labels);

        // Each detail row reads getAmountInDocument, while generateFinancialReport fills details
        // through setAmount.
        for(FinancialReportDetail financialReportDetail:financialReport.getDetailMap().values()) {
            String[] detailString = new String[]{
                    financialReportDetail.getLineNumber(),
                    financialReportDetail.getPostingKey(),
                    financialReportDetail.getGlAccount(),
                    financialReportDetail.getAmountInDocument(),
                    financialReportDetail.getVatCode(),
                    financialReportDetail.getCostCenter(),
                    financialReportDetail.getInternOrder(),
                    financialReportDetail.getProfitCenter(),
                    financialReportDetail.getAssignment(),
                    financialReportDetail.getItemText(),
                    financialReportDetail.getCustomer(),
                    financialReportDetail.getArticle(),
                    financialReportDetail.getSalesOrder(),
                    financialReportDetail.getContractNumber()};

            list.add(detailString);

        }
        return list;
    }


    /**
     * Each report in the map contributes its own header-and-details block, in the map's value
     * order. All blocks are written in a single call, so one file holds every report built for
     * this name and period.
     */
    public void generateCSV(Map<Integer, FinancialReport> financialReportMap, Date period, String name){

        List<String[]> cvsData = new ArrayList<>();
        for(FinancialReport financialReport:financialReportMap.values()){
            cvsData.addAll(generateCsvBlock(financialReport));
        }
        saveDataToFile(cvsData, period, name);
    }

    /**
     * Writes to <provider chroot>/financial_report/INGENICO_Financial_Report_<name>_<period
     * string>.csv, using ';' as the separator.
     */
    private void saveDataToFile(List<String[]> csvData, Date period, String  name) {
        try {

            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            String dir = String.join(File.separator, providerRoot, "financial_report");
            File directory = new File(dir);
            // The result of mkdirs is ignored. If the directory cannot be created, the FileWriter
            // below throws IOException, which surfaces as UncheckedIOException.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String filename = String.join(File.separator, dir, "INGENICO_Financial_Report_" + name + "_" + DateUtils.getPeriodAsString(period));
            File file = new File(filename + ".csv");

            // An existing file is never overwritten. A second run for the same name and period
            // only logs a warning and discards csvData.
            if (!file.exists()) {

                // try-with-resources closes the CSV writer and with it the FileWriter, which
                // encodes text in the platform default charset.
                try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename + ".csv"))
                        .withSeparator(';')
                        .build()) {
                    writer.writeAll(csvData);
                }
            } else {
                log.warn("file {} already generated", filename);
            }
        } catch (IOException e) {
            // The IOException is logged through the static logger rather than the inherited log,
            // then rethrown unchecked so the caller's transaction or job sees the failure.
            logger.error("Unable to create file based on Recognize Revenue");
            e.printStackTrace();
            throw new UncheckedIOException("Unable to write financial report file", e);
        }
    }

    /**
     * @param billingAccountId a billingAccountId
     * @return Map of Variables defined at baCF level, need for the generation of the revenue Report
     * @throws IngenicoBusinessException business Exception
     */
    public Map<String, String> prepareFinancialReportConstants(Long billingAccountId) throws IngenicoBusinessException {

        // Reads the billing account's financial-report custom field map and flattens its
        // semicolon-separated "headers" and "details" strings into 1-based keys; it throws
        // InvalidParameterException when the account is missing. Empty fields are skipped, so
        // later getOrDefault calls fall back to "". For example, the default headers string
        // ";SA;;;;;Taas worldPay;" splits into seven tokens (split drops the trailing empty one).
        // It yields only headers_2=SA and headers_7=Taas worldPay. A missing custom field map
        // returns an empty map, and every constant then reads as "".
        BillingAccount billingAccount = billingAccountService.findById(billingAccountId);
        log.info("processing billingAccount {}", billingAccount);
        if (billingAccount == null) {
            throw new InvalidParameterException("billingAccount", null);
        }

        Map<String, String> resultMap = new HashMap<>();

        Map<String, String> billingAccountFinancialReportMap;

        billingAccountFinancialReportMap = (Map<String, String>) billingAccount.getCfValue(Constantes.CF_BA.CF_BA_FINANCIALREPORT_MAP.toString());
        log.debug(Constantes.CF_BA.CF_BA_FINANCIALREPORT_MAP + " {}", billingAccountFinancialReportMap);

        if (billingAccountFinancialReportMap != null) {

            String fields[] = billingAccountFinancialReportMap.getOrDefault("headers", ";SA;;;;;Taas worldPay;").split(";");
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].isEmpty()) resultMap.put("headers_" + (i + 1), fields[i]);
            }
            // The default details string yields details_2, details_3, details_5=A9, details_6,
            // details_10=TAAS and details_11. details_4 is never read, because the amount column
            // is computed.
            fields = billingAccountFinancialReportMap.getOrDefault("details", ";PostingKey Map;GLAccount Map;;A9;CostCenter Map;;;;TAAS;customer Map;").split(";");
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].isEmpty()) resultMap.put("details_" + (i + 1), fields[i]);
            }
            // Spaces in the filename become underscores because it is later embedded in the output
            // file name. The key is always present when the custom field map exists, possibly as
            // an empty string.
            resultMap.put("filename", billingAccountFinancialReportMap.getOrDefault("filename", "").replaceAll(" ", "_"));

        }

        log.debug("details {}", resultMap);
        return (resultMap);
    }


    /**
     * @param billingAccountId a billingAccountId
     * @return Map of line properties defined at baCF level, keyed by line number
     */
    public Map<Integer, FinancialReportLineProperties> prepareFinancialReportLinePropertiesMap(Long billingAccountId) {


        // Keyed by line number 1 to 19, matching the amount slots built in
        // generateFinancialReport. Only non-blank lines_N entries become
        // FinancialReportLineProperties. For example, a custom field map holding only lines_3 and
        // lines_7 yields {3, 7}, and only those lines can ever appear in a report. A missing
        // custom field map gives an empty map, so no detail lines are produced.
        Map<Integer, FinancialReportLineProperties> resultMap = new HashMap<>();

        BillingAccount billingAccount = billingAccountService.findById(billingAccountId);
        log.info("processing billingAccount {}", billingAccount);
        if (billingAccount == null) {
            throw new InvalidParameterException("billingAccount", null);
        }

        Map<String, String> billingAccountFinancialReportMap = (Map<String, String>) billingAccount.getCfValue(Constantes.CF_BA.CF_BA_FINANCIALREPORT_MAP.toString());
        log.debug(Constantes.CF_BA.CF_BA_FINANCIALREPORT_MAP + " {}", billingAccountFinancialReportMap);

        if (billingAccountFinancialReportMap != null) {

            for (int j = 1; j <= 19; j++) {

                String fields = billingAccountFinancialReportMap.getOrDefault("lines_" + j, "");
                if (!StringUtils.isBlank(fields)) {
                    resultMap.put(j, new FinancialReportLineProperties(fields));
                }
            }
        }
        log.debug("lines {}", resultMap);

        return (resultMap);
    }

    /**
     * @param subscription as a Subscription
     * @return subscription age in months, -1 if subscription is in the future
     * @throws IngenicoBusinessException if parameter is null
     */
    public int getSubscriptionMonthsAge(final Subscription subscription) throws IngenicoBusinessException {

        // Both dates are normalised with getStartDateOfPeriodV2 before counting months, and the
        // result is clamped at -1. So a subscription whose month count is -4 reports -1, and one
        // starting in the current period reports 0.
        if (subscription == null) {
            throw new InvalidParameterException("subscription", null);
        }

        Date subscriptionDate = subscription.getSubscriptionDate();
        LocalDateTime subscriptionDateLocal = DateUtils.getStartDateOfPeriodV2(subscriptionDate);
        LocalDateTime today = DateUtils.getStartDateOfPeriodV2(new Date());
        log.debug("subscriptionDateLocal {} today {}", subscriptionDateLocal, today);

        return (Math.max(-1, DateUtils.getMonthBetween(subscriptionDateLocal, today)));
    }

    /**
     * @param invoiceLineId                         invoiceLineID
     * @param financialReportMap                    cumulative financialReport, needed for generation of financialReport depending of billingAccount
     * @param billingAccountFinancialReportConstants Map of constants (headers_N, details_N)
     * @param financialReportLinePropertiesMap       Map containing Line Properties
     * @return a FinancialReport (header + details), null if no objects created
     */
    public FinancialReport generateFinancialReport(Long invoiceLineId, Map<Integer, FinancialReport> financialReportMap, Map<String, String> billingAccountFinancialReportConstants, Map<Integer, FinancialReportLineProperties> financialReportLinePropertiesMap) {

        // Returns null when the invoice line cannot be loaded, when the subscription is past its
        // contract, or when any step throws. An existing report is updated in place when
        // financialReportMap already holds one under the same header hash. A newly created report
        // is returned but not put into the map, so the caller must store it for later lines to
        // merge into it.
        InvoiceLine invoiceLine = null;
        try {
            invoiceLine = invoiceLineService.findById(invoiceLineId);
        } catch (Exception e) {
            log.error("invoiceLine id {} not found", invoiceLineId);
        }

        if (invoiceLine == null) {
            return null;
        }

        try {
            // A null subscription on the invoice line throws here, and the catch at the end turns
            // that into a null result.
            log.debug("{} {}", invoiceLine.getSubscription(), invoiceLine.getSubscription().getSubscriptionDate());
            int contractDurationMonth = subscriptionServiceIngenico.getSubscriptionContractDurationMonth(invoiceLine.getSubscription());
            log.debug("contractDurationMonth {}", contractDurationMonth);
            int subscriptionMonthsAge = getSubscriptionMonthsAge(invoiceLine.getSubscription());
            log.debug("subscriptionMonthsAge {}", subscriptionMonthsAge);
            FinancialReportLineProperties.ePeriodicity currentPeriodicity = checkSubscriptionPeriodicity(subscriptionMonthsAge, contractDurationMonth);
            log.debug("currentPeriodicity {} ", currentPeriodicity);

            // Past the contract duration nothing is posted, so no header or detail is created for
            // this line.
            if (currentPeriodicity == FinancialReportLineProperties.ePeriodicity.AFTER_CONTRACT) {
                return null;
            }

            // get associated serviceInstance through the charge instance of the first rated transaction
            ChargeInstance chargeInstance = invoiceLine.getRatedTransactions().get(0).getChargeInstance();
            // The service instance comes from the charge instance of the first rated transaction,
            // and an empty list throws and yields null. If the charge has no service instance, one
            // is located by the charge's CF_OS_COMMAND_POST value within the same subscription. If
            // that also finds none, the getId call below throws.
            ServiceInstance serviceInstance = chargeInstance.getServiceInstance();
            if (serviceInstance == null) {
                String cm = (String) chargeInstance.getCfValue("CF_OS_COMMAND_POST");
                serviceInstance = terminalService.findServiceInstanceByCommandPostAndSubscription(invoiceLine.getSubscription(), cm);
            }
            Long id = serviceInstance.getId();
            // The instance is looked up again by id through serviceInstanceService, and that
            // result is used for the product attribute reads below.
            serviceInstance = (ServiceInstance) serviceInstanceService.findById(id);

            FinancialReport financialReport;
            FinancialReportHeader financialReportHeader = new FinancialReportHeader();

            financialReportHeader.setCompanyCode(invoiceLine.getBillingAccount().getSeller().getCode());
            financialReportHeader.setDocumentType(billingAccountFinancialReportConstants.getOrDefault("headers_2", ""));
            // Document and posting dates both come from the invoice date as dd/MM/yyyy. The fiscal
            // period is its two-digit month, so an invoice dated 15 March gives "03".
            financialReportHeader.setDocumentDate(DateUtils.formatDateWithPattern(invoiceLine.getInvoice().getInvoiceDate(), "dd/MM/yyyy"));
            financialReportHeader.setDocumentPostingDate(DateUtils.formatDateWithPattern(invoiceLine.getInvoice().getInvoiceDate(), "dd/MM/yyyy"));
            financialReportHeader.setInvoiceSales(invoiceLine.getSubscription().getCode());
            financialReportHeader.setCurrencyKey(invoiceLine.getBillingAccount().getTradingCurrency().getCurrencyCode());
            financialReportHeader.setDocumentHeaderText(billingAccountFinancialReportConstants.getOrDefault("headers_7", ""));
            financialReportHeader.setFiscalPeriod(DateUtils.formatDateWithPattern(invoiceLine.getInvoice().getInvoiceDate(), "MM"));
            financialReportHeader.setCurrRate(billingAccountFinancialReportConstants.getOrDefault("headers_9", ""));
            financialReportHeader.setTransRate(billingAccountFinancialReportConstants.getOrDefault("headers_10", ""));

            // Merging relies on FinancialReportHeader.hashCode. Invoice lines whose headers hash
            // equally share one report and so one CSV block, while any differing header value
            // starts a new report.
            if ((financialReportMap != null) && (financialReportMap.containsKey(financialReportHeader.hashCode()))) {
                financialReport = financialReportMap.get(financialReportHeader.hashCode());
            } else {
                financialReport = new FinancialReport(financialReportHeader);
            }


            // FinancialReportDetail template prefilled with the known data
            FinancialReportDetail detail = new FinancialReportDetail();
            // Template detail holding the account-level constants and the values shared by every
            // line of this invoice line. Each configured report line copies it and overrides only
            // its own fields.
            detail.setLineNumber(billingAccountFinancialReportConstants.getOrDefault("details_1", ""));
            detail.setPostingKey(billingAccountFinancialReportConstants.getOrDefault("details_2", ""));
            detail.setGlAccount(billingAccountFinancialReportConstants.getOrDefault("details_3", ""));
            detail.setAmount(BigDecimal.ZERO);
            detail.setVatCode(billingAccountFinancialReportConstants.getOrDefault("details_5", ""));
            detail.setCostCenter(billingAccountFinancialReportConstants.getOrDefault("details_6", ""));
            detail.setInternOrder(billingAccountFinancialReportConstants.getOrDefault("details_7", ""));
            detail.setProfitCenter(billingAccountFinancialReportConstants.getOrDefault("details_8", ""));
            detail.setAssignment(billingAccountFinancialReportConstants.getOrDefault("details_9", ""));
            detail.setItemText(billingAccountFinancialReportConstants.getOrDefault("details_10", ""));
            detail.setCustomer(billingAccountFinancialReportConstants.getOrDefault("details_11", ""));
            detail.setArticle((String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "HWCODE"));
            detail.setSalesOrder(invoiceLine.getSubscription().getCode());
            detail.setContractNumber((String) customFieldInstanceService.getCFValue(invoiceLine.getSubscription(), "CF_SUB_CONTRACT_CODE"));

            // fetch relevant CF
            Double annualRate = (Double) customFieldInstanceService.getCFValue(invoiceLine.getSubscription(), "CF_SUB_ANNUAL_RATE");
            // CF_SUB_ANNUAL_RATE is stored as a percentage, so 4.5 becomes 0.045. A missing value
            // fails on unboxing and the method returns null.
            annualRate = annualRate / 100;
            log.debug("annualRate {} ", annualRate);

            Map<String, Double> pricingConditionValueMap = new HashMap<>();
            // A missing product attribute leaves the key mapped to null. HashMap.putIfAbsent
            // replaces null mappings, so both conditions default to 0 below. A non-Double
            // attribute value would fail this cast instead.
            pricingConditionValueMap.put("ZT1B", (Double) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "ZT1B"));
            pricingConditionValueMap.put("ZTL1", (Double) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "ZTL1"));
            log.debug("pricingConditionValueMap {} ", pricingConditionValueMap);

            // missing pricing conditions default to zero
            pricingConditionValueMap.putIfAbsent("ZT1B", Double.valueOf(0));
            pricingConditionValueMap.putIfAbsent("ZTL1", Double.valueOf(0));
            log.debug("pricingConditionValueMap {} ", pricingConditionValueMap);

            Map<String, FinancialReportAmounts> financialReportAmountsMap = new HashMap<>();
            // Both amount calculators share the annual rate and contract duration and differ only
            // in their pricing condition value.
            financialReportAmountsMap.put("ZT1B", new FinancialReportAmounts(annualRate, contractDurationMonth, pricingConditionValueMap.get("ZT1B")));
            financialReportAmountsMap.put("ZTL1", new FinancialReportAmounts(annualRate, contractDurationMonth, pricingConditionValueMap.get("ZTL1")));

            log.debug("financialReportAmountsMap {}", financialReportAmountsMap);
            log.debug("financialReportAmountsMap.mensualRate {}", financialReportAmountsMap.get("ZT1B").getMensualRate());


            // amount of each report line, keyed by line number
            Map<Integer, BigDecimal> amountMap = new HashMap<>();

            amountMap.put(1, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getMensualCapitalRefund(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(2, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(3, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getCapitalRefundDelta12(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(4, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(5, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getCapitalRefundDelta12(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(6, BigDecimal.valueOf(pricingConditionValueMap.get("ZT1B").doubleValue()));
            amountMap.put(7, BigDecimal.valueOf(financialReportAmountsMap.get("ZT1B").getMensualInterest(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(8, BigDecimal.valueOf(pricingConditionValueMap.get("ZTL1").doubleValue()));
            amountMap.put(9, BigDecimal.valueOf(pricingConditionValueMap.get("ZTL1").doubleValue()));
            amountMap.put(10, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(11, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getMensualInterest(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(12, BigDecimal.valueOf(pricingConditionValueMap.get("ZTL1").doubleValue()));
            amountMap.put(13, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getCapitalRefundDelta12(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(14, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getCapitalRefundDelta12(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(15, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(16, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(17, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getVa(subscriptionMonthsAge + 1).doubleValue()));
            amountMap.put(18, BigDecimal.valueOf(pricingConditionValueMap.get("ZTL1").doubleValue()));
            amountMap.put(19, BigDecimal.valueOf(financialReportAmountsMap.get("ZTL1").getMensualInterest(subscriptionMonthsAge + 1).doubleValue()));

            log.debug("amountMap {}", amountMap);

            for (Integer i : financialReportLinePropertiesMap.keySet()) {
                FinancialReportLineProperties financialReportLineProperties = financialReportLinePropertiesMap.get(i);
                if (financialReportLineProperties.getPeriodicities().contains(currentPeriodicity)) {

                    log.info("processing details {}", i);
                    FinancialReportDetail detailLineFromMap = financialReport.getDetailMap().getOrDefault(i, null);
                    if (detailLineFromMap == null) {
                        // Line-specific values from the line properties override the template, and
                        // the template's HWCODE article is cleared unless the line's article flag
                        // is set.
                        FinancialReportDetail detailLine = new FinancialReportDetail(detail);
                        detailLine.setLineNumber(financialReportLineProperties.getId());
                        detailLine.setPostingKey(financialReportLineProperties.getPostingKey());
                        detailLine.setGlAccount(financialReportLineProperties.getGLAccount());
                        detailLine.setAmount(amountMap.getOrDefault(i, BigDecimal.ZERO));
                        detailLine.setCostCenter(financialReportLineProperties.getCodeSgl());
                        detailLine.setCustomer(financialReportLineProperties.getCustomer());
                        if (!financialReportLineProperties.isArticle())
                            detailLine.setArticle("");  // only put article if stated by flag
                        financialReport.getDetailMap().put(i, detailLine);
                    } else {
                        detailLineFromMap.setAmount(detailLineFromMap.getAmount().add(amountMap.getOrDefault(i, BigDecimal.ZERO)));
                    }

                }
            }
            return (financialReport);
        } catch (Exception e) {
            log.error("InvoiceLine {} : Exception {}", invoiceLine, e.getMessage());
            return null;
        }
    }

    /**
     * With a 36-month contract, age -1 or 0 gives FIRST_MONTH, ages 1 to 36 give DURING_CONTRACT,
     * and 37 or more gives AFTER_CONTRACT. A future subscription, reported as age -1, is therefore
     * treated as its first month.
     */
    private FinancialReportLineProperties.ePeriodicity checkSubscriptionPeriodicity(int subscriptionMonthsAge, int contractDurationMonth) {

        if (subscriptionMonthsAge <= 0) {
            return FinancialReportLineProperties.ePeriodicity.FIRST_MONTH;
        }
        if (subscriptionMonthsAge <= contractDurationMonth) {
            return FinancialReportLineProperties.ePeriodicity.DURING_CONTRACT;
        }
        return FinancialReportLineProperties.ePeriodicity.AFTER_CONTRACT;
    }


}

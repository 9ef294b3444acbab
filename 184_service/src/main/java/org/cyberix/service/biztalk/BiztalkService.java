/*
 * Turns invoices into JSON order payloads and posts them over HTTP with basic authentication. A
 * job first calls initJobAndGetDataToProcess to get the ids of unsent invoices. For each seller it
 * calls getAllMaterialsFromSeller to get a map from pricing condition to material, with a DEFAULT
 * entry as fallback. Each invoice and that map go through createBiztalkPayloadAggreged, which
 * reads one aggregated native-query row per order item, or through createBiztalkPayload, which
 * walks the invoice lines one by one. The resulting string is passed to sendPayloadToBiztalk. The
 * URL and credentials are static, read from the keystore once when the class initializes.
 */
package org.cyberix.service.biztalk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.keystore.KeystoreManager;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.Constantes;
import org.cyberix.dto.biztalk.BiztalkDTO;
import org.cyberix.dto.biztalk.Condition;
import org.cyberix.dto.biztalk.Conditions;
import org.cyberix.dto.biztalk.Order;
import org.cyberix.dto.biztalk.OrderItem;
import org.cyberix.dto.biztalk.OrderItems;
import org.cyberix.dto.biztalk.Partner;
import org.cyberix.dto.biztalk.Partners;
import org.cyberix.dto.biztalk.Reference;
import org.cyberix.dto.biztalk.References;
import org.cyberix.dto.biztalk.Text;
import org.cyberix.dto.biztalk.Texts;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.InvoiceLineService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.utils.DateUtils;

/**
 * class that offer business process to creat payload, send HttpRequest and validate HTTPResponse
 */
@Stateless
public class BiztalkService {

    /**
     * Reads custom field values: the billing account partner codes, the subscription contract code
     * and the seller's material map.
     */
    @Inject
    private CustomFieldInstanceService customFieldInstanceService;

    /**
     * Supplies the ids of the invoices still to be sent, which the job iterates over.
     */
    @Inject
    private BillingRunServiceIngenico billingRunServiceIngenico;

    /**
     * Only its entity manager is used, to run the aggregation native query.
     */
    @Inject
    private InvoiceLineService invoiceLineService;

    /**
     * Loads billing cycles by id in the aggregated path, so that a missing validity end date can
     * be derived.
     */
    @Inject
    private BillingCycleService billingCycleService;

    private static final Logger logger = Logger.getLogger(BiztalkService.class.getName());

    /**
     * These static finals are resolved once at class initialization and do not change afterwards.
     * Without a keystore all three are empty strings, so the Authorization header encodes just
     * ":".
     */
    private static final String USERNAME = testKeystoreManagerAndGetCredentials("biztalk.username", "");
    private static final String PASSWORD = testKeystoreManagerAndGetCredentials("biztalk.password", "");
    private static final String URL = testKeystoreManagerAndGetCredentials("biztalk.url", "");

    /**
     * The default is returned only when no keystore exists. When a keystore exists, whatever
     * retrieveCredential gives is returned unchanged, even for a credential it lacks.
     */
    private static String testKeystoreManagerAndGetCredentials(String credential, String defaultValue) {
        if (!KeystoreManager.existKeystore()) {
            return defaultValue;
        }
        return KeystoreManager.retrieveCredential(credential);
    }

    /**
     * Method called only once per job execution to init and return data to process
     *
     * @return An iterator containing the ids of all the invoices to be processed
     */
    public Optional<Iterator<Long>> initJobAndGetDataToProcess() {
        // The native query yields BigInteger ids, which are narrowed to Long here with longValue.
        List<BigInteger> invoiceIdBigIntegerList = billingRunServiceIngenico.findByUnsentInvoices();
        List<Long> invoiceIdList = invoiceIdBigIntegerList.stream()
                .map(BigInteger::longValue)
                .collect(Collectors.toList());
        // The Optional is always present. An invoice list with no entries gives an iterator with
        // no elements, not Optional.empty().
        return Optional.of(new SynchronizedIterator<>(invoiceIdList));
    }

    // aggregates the non-zero invoice lines of an invoice, one row per aggregated order item
    private final String SELECT_INVOICE_LINES_DATA_AGGREGATED =
            "    select " +
                    "   to_char(sum(bil.quantity),'999999999') \"quantity\", " +
                    "   brt.parameter_extra \"pricingCondition\", " +
                    "   to_char(brt.unit_amount_without_tax,'FM999999999999D9999999999') \"unit_amount_without_tax\", " +
                    "    to_char(min(brt.start_date), 'YYYY-MM-DD') \"start_date\", " +
                    "    to_char(max(brt.end_date), 'YYYY-MM-DD') \"end_date\", " +
                    "   to_char(bil.begin_date, 'YYYY-MM-DD') \"validity_from\", " +
                    "    to_char(bil.end_date, 'YYYY-MM-DD') \"validity_to\", " +
                    "   case when bsi_cai.string_value is not null then bsi_cai.string_value else bsi_cai2.hwcode_value end \"HWCODE\", " +
                    "   (bs.cf_values\\:\\:json -> 'CF_SUB_CONTRACT_CODE' -> 0 ->> 'string') \"CF_SUB_CONTRACT_CODE\", " +
                    "    bs.billing_cycle\\:\\:varchar(255) \"billing_cycle\", " +
                    "   case when bsi_cai.code is not null then bsi_cai.code else bsi_cai2.code end \"bsicode\" , " +
                    "  to_char((bci.cf_values\\:\\:json -> 'CF_OS_END_OF_PERIOD' -> 0 ->> 'date')\\:\\:Date, 'YYYY-MM-DD') \"CF_OS_END_OF_PERIOD\" " +
                    "  from billing_invoice bi " +
                    "   inner join billing_invoice_line bil on bi.id = bil.invoice_id " +
                    "    inner join billing_subscription bs on bs.id = bil.subscription_id " +
                    "   inner join billing_rated_transaction brt on brt.invoice_line_id = bil.id " +
                    "   inner join billing_charge_instance bci on bci.id = brt.charge_instance_id " +
                    "   left join " +
                    "    (select distinct bsi.id, bsi.code, cai.string_value " +
                    "   from billing_service_instance bsi " +
                    "        join cpq_attribute_instance cai on cai.service_instance_id = bsi.id " +
                    "   join cpq_attribute ca on ca.id=cai.cpq_attribute_id " +
                    "        where ca.code = 'HWCODE' " +
                    "   ) bsi_cai on bsi_cai.id = bci.service_instance_id " +
                    "   left join " +
                    "    (select distinct bsi.subscription_id,bsi.code, cai.string_value \"command_post_value\", cai2.string_value \"hwcode_value\" " +
                    "   from billing_service_instance bsi " +
                    "        join cpq_attribute_instance cai on cai.service_instance_id = bsi.id " +
                    "   join cpq_attribute ca on ca.id=cai.cpq_attribute_id and ca.code = 'COMMAND_POST' " +
                    "        join cpq_attribute_instance cai2 on cai2.service_instance_id = bsi.id " +
                    "   join cpq_attribute ca2 on ca2.id=cai2.cpq_attribute_id and ca2.code = 'HWCODE' " +
                    "   ) bsi_cai2 on bsi_cai2.subscription_id = bs.id and bsi_cai2.command_post_value = (bci.cf_values\\:\\:json -> 'CF_OS_COMMAND_POST' -> 0 ->> 'string') " +
                    "  where bi.id = :invoiceId " +
                    "   and bil.amount_without_tax <> 0 " +
                    "    group by " +
                    "    bi.id, " +
                    "  brt.parameter_extra, " +
                    "  to_char(brt.unit_amount_without_tax,'FM999999999999D9999999999'), " +
                    "    to_char(bil.begin_date, 'YYYY-MM-DD'), " +
                    "    to_char(bil.end_date, 'YYYY-MM-DD'), " +
                    "   bsi_cai.string_value, " +
                    "  bsi_cai2.hwcode_value, " +
                    "   bs.cf_values\\:\\:json -> 'CF_SUB_CONTRACT_CODE' -> 0 ->> 'string', " +
                    "   bs.billing_cycle, " +
                    "  bsi_cai.code, " +
                    "  bsi_cai2.code, " +
                    "  to_char((bci.cf_values\\:\\:json -> 'CF_OS_END_OF_PERIOD' -> 0 ->> 'date')\\:\\:Date, 'YYYY-MM-DD') " +
                    "  order by " +
                    "   to_char(min(brt.start_date), 'YYYY-MM-DD') ";

    /**
     * method to get all invoice lines from an invoice
     *
     * @param invoice invoice
     * @return all invoice lines datas aggreged
     */
    private List<Object[]> getInvoiceLinesAggregedDatas(Invoice invoice) {
        // A null invoice returns null. The aggregated payload builder wraps this result in
        // Objects.requireNonNull, so a null invoice ends as a NullPointerException there.
        List<Object[]> invoiceLinesList;
        try {
            if (invoice == null) {
                return null;
            }
            // Postgres casts in the query are written as \\:\\: so the JPA provider does not read
            // them as named parameters. :invoiceId is the only parameter bound.
            Query myQuery = invoiceLineService.getEntityManager().createNativeQuery(SELECT_INVOICE_LINES_DATA_AGGREGATED).setParameter("invoiceId", invoice.getId());

            invoiceLinesList = myQuery.getResultList();
        } catch (NoResultException nre) {
            invoiceLinesList = null;
        }
        return invoiceLinesList;
    }

    /**
     * method that generate Json from a List of object[] datas where each object[] represent an aggregated invoiceLine
     *
     * @param invoice          invoice
     * @param materialMap      Map of material
     * @param jobExecutionResult jobExecutionResult
     * @return json
     */
    public String createBiztalkPayloadAggreged(Invoice invoice, Map<String, String> materialMap, JobExecutionResultImpl jobExecutionResult) {
        // Every link in this chain is dereferenced directly, so a billing account, customer
        // account or trading currency that is missing throws a NullPointerException.
        String currency = invoice.getBillingAccount().getCustomerAccount().getTradingCurrency().getCurrencyCode();

        // The Optional chain tolerates a missing seller, trading country or country code, and any
        // of them yields null.
        Optional<String> countryCodeOptional = Optional.of(invoice)
                .map(Invoice::getSeller)
                .map(Seller::getTradingCountry)
                .map(TradingCountry::getCountryCode);
        String countryCode = countryCodeOptional.orElse(null);
        // For sellers whose country code is "PL" the price date is the invoice date minus one day.
        // For every other country, and for a null code, it is the invoice date itself.
        Date priceDate = "PL".equals(countryCode) ? DateUtils.subtractDays(invoice.getInvoiceDate(), 1) : invoice.getInvoiceDate();

        // LinkedHashSet keeps references in first-seen order. It collapses repeated contract codes
        // only if Reference defines equality by value.
        Set<Reference> referencesList = new LinkedHashSet<>();

        Date billingPeriodStartDate = null;
        Date billingPeriodEndDate = null;
        // Caches billing cycles by id, so each cycle is fetched once per invoice however many rows
        // share it.
        Map<Long, BillingCycle> billingCycleMap = new HashMap<>();
        // Used as the source of a validity start date when a row has a validity end but no start.
        Date brLastTransactionDate = invoice.getBillingRun() == null ? null : invoice.getBillingRun().getLastTransactionDate();
        List<OrderItem> orderItemList = new ArrayList<>();
        // Item ids are assigned from 1 upward, one per returned row. The SQL already drops
        // zero-amount lines, so the ids have no gaps.
        int invoiceLineCpt = 1;

        // Each row is read by position in the SELECT order: quantity, pricingCondition, unit
        // amount, start, end, validity_from, validity_to, HWCODE, contract code, billing cycle,
        // service instance code, CF_OS_END_OF_PERIOD. Adding or reordering a select column shifts
        // every index below.
        for (Object[] invoiceLineData : Objects.requireNonNull(getInvoiceLinesAggregedDatas(invoice))) {
            int i = 0;
            // to_char with '999999999' pads the number with a leading space, which parseDouble
            // tolerates. The cast to int then truncates: " 12" becomes 12.0 and then 12.
            int quantity = (int) Double.parseDouble((String) invoiceLineData[i++]);
            // An empty pricing condition is looked up as "DEFAULT" in the material map below.
            String pricingCondition = StringUtils.getDefaultIfEmpty((String) invoiceLineData[i++], "DEFAULT");

            // Round-tripping through Double normalizes the SQL text. The FM format yields "10."
            // for ten, which becomes "10.0". "12.5" stays "12.5".
            String unit_amount_without_tax = String.valueOf(Double.valueOf((String) invoiceLineData[i++]));
            Date start_date = DateUtils.stringToDate((String) invoiceLineData[i++], DateUtils.DATE_PATTERN);
            Date end_date = DateUtils.stringToDate((String) invoiceLineData[i++], DateUtils.DATE_PATTERN);
            Date validity_from = DateUtils.stringToDate((String) invoiceLineData[i++], DateUtils.DATE_PATTERN);
            Date validity_to = DateUtils.stringToDate((String) invoiceLineData[i++], DateUtils.DATE_PATTERN);
            // A missing HWCODE becomes an empty string, so the text and order item never carry
            // null.
            String customerFirmware = Objects.toString(invoiceLineData[i++], "");
            String contractCode = Objects.toString(invoiceLineData[i++], "");
            // The query casts billing_cycle to varchar and it is parsed back here. A subscription
            // without a billing cycle yields null, and Long.valueOf(null) throws
            // NumberFormatException.
            Long billingCycleId = Long.valueOf((String) invoiceLineData[i++]);
            String serviceInstanceCode = (String) invoiceLineData[i++];
            Date CF_OS_END_OF_PERIOD = DateUtils.stringToDate((String) invoiceLineData[i++], DateUtils.DATE_PATTERN);

            // Lookup order is the row's pricing condition, then the map's DEFAULT entry, then the
            // literal "undefined". The non-aggregated builder falls back to null instead.
            String material = materialMap.getOrDefault(pricingCondition, materialMap.getOrDefault("DEFAULT", "undefined"));

            if (!billingCycleMap.containsKey(billingCycleId)) {
                // findById runs only on the first row for each id. Later rows read the cached
                // entry, which getToDate uses below.
                billingCycleMap.put(billingCycleId, billingCycleService.findById(billingCycleId));
            }

            // Construct conditionsList
            List<Conditions> conditionsList = new ArrayList<>();
            // Each item carries a single PR00 price condition: the unit amount without tax in the
            // invoice currency.
            conditionsList.add(new Conditions(new Condition("PR00", unit_amount_without_tax, currency)));

            // Construct textsList
            List<Texts> textsList = new ArrayList<>();
            // This keeps the earliest start date across rows. A null current value is replaced
            // even by another null, so the first non-null date found wins. If rows start on X and
            // then on an earlier Y, the period starts on Y.
            if (billingPeriodStartDate == null || (start_date != null && billingPeriodStartDate.compareTo(start_date) > 0)) {
                billingPeriodStartDate = start_date;
            }
            // This mirrors the start date logic, keeping the latest end date across rows.
            if (billingPeriodEndDate == null || (end_date != null && billingPeriodEndDate.compareTo(end_date) < 0)) {
                billingPeriodEndDate = end_date;
            }

            // These two texts must come first in the item: the terminal count, then the service
            // label.
            setTerminalsNumberAndServiceLabelTextsToPayload(serviceInstanceCode, quantity, textsList);
            textsList.add(new Texts(new Text("Contract code : " + contractCode + " - HW_code : " + customerFirmware)));
            // A validity text is added only when the row has at least one bound. A missing start
            // is derived from the billing run's last transaction date, when that exists. A missing
            // end is taken from CF_OS_END_OF_PERIOD, and failing that from the billing cycle
            // calendar.
            if (validity_from != null || validity_to != null) {
                Date from = validity_from;
                Date to = validity_to;
                if (from == null && brLastTransactionDate != null) {
                    from = getFromDate(brLastTransactionDate);
                }
                if (to == null) {
                    to = CF_OS_END_OF_PERIOD;
                }
                if (to == null) {
                    // The billing cycle is the one cached above for this row's id.
                    to = getToDate(billingCycleMap.get(billingCycleId), from);
                }

                String text = formatDates(from, to);
                textsList.add(new Texts(new Text(text)));
            }

            // The item id is the running counter, so consecutive rows get "1", "2", "3" in query
            // order (earliest start date first).
            OrderItem orderItem = new OrderItem(Integer.toString(invoiceLineCpt++), material, customerFirmware, String.valueOf(quantity), conditionsList, textsList);
            orderItemList.add(orderItem);
            // Rows from the same contract add the same reference, and the set keeps it once when
            // references compare by value.
            referencesList.add(new Reference("ServiceContract", contractCode));
        }
        // Ids are compared as integers rather than strings, so "10" sorts after "2".
        orderItemList.sort((orderItem1, orderItem2) -> {
            int id1 = Integer.parseInt(orderItem1.getId());
            int id2 = Integer.parseInt(orderItem2.getId());
            return Integer.compare(id1, id2);
        });
        OrderItems orderItems = new OrderItems(orderItemList);

        // Construct partnersList
        List<Partners> partnersList = new ArrayList<>();
        // The Sold-To, Bill-To and Payer partner codes all come from billing account custom
        // fields. A value that is not a String would fail the cast.
        partnersList.add(new Partners(new Partner("Sold-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_SOLD_TO.toString()))));
        partnersList.add(new Partners(new Partner("Bill-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_BILL_TO.toString()))));
        partnersList.add(new Partners(new Partner("Payer", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_PAYER.toString()))));

        // Construct referencesList
        References references = new References(referencesList);

        // Construct biztalkDto
        BiztalkDTO biztalkDTO = new BiztalkDTO(
                new Order(
                        "Service Axium OS " + invoice.getInvoiceNumber(),
                        "Order_" + invoice.getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode(),
                        DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(priceDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        currency,
                        DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        partnersList,
                        references,
                        orderItems));

        // translate biztalkDto to json
        String jsonStr = "error during json creation";
        // A serialization failure is caught here, since Jackson's processing exceptions extend
        // IOException. The method then returns the placeholder text "error during json creation"
        // instead of JSON, and callers get that string as the payload.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(biztalkDTO);
        } catch (IOException e) {
            // The report holds the invoice's toString and the placeholder, because jsonStr was
            // never reassigned.
            jobExecutionResult.addReport(invoice + " " + jsonStr);
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Adds exactly two texts, in order: a terminal count and a service label. Both payload
     * builders rely on this order.
     */
    private void setTerminalsNumberAndServiceLabelTextsToPayload(String serviceInstanceCode, int quantity, List<Texts> textsList) {
        String text;// Create and add terminals Number to the payload
        // With quantity 3 this produces "Terminals number : 3".
        text = "Terminals number : " + quantity;
        textsList.add(new Texts(new Text(text)));
        // get text according to service instance code
        text = Constantes.BIZTALK_PAYLOAD_SERVICELABEL_MAP.getOrDefault(serviceInstanceCode, Constantes.BIZTALK_PAYLOAD_SERVICELABEL_MAP.get("DEFAULT"));
        // The label is looked up by service instance code in a constant map. Unknown codes get the
        // map's DEFAULT label.
        textsList.add(new Texts(new Text(text)));
    }

    /**
     * method that generate Json from invoice thta will be used as a payload later
     *
     * @param invoice          invoice
     * @param materialMap      Map of material
     * @param jobExecutionResult jobExecutionResult
     * @return json
     */
    public String createBiztalkPayload(Invoice invoice, Map<String, String> materialMap, JobExecutionResultImpl jobExecutionResult) {
        // Currency and price date are derived as in the aggregated builder, including the one-day
        // shift for "PL" sellers.
        String currency = invoice.getBillingAccount().getCustomerAccount().getTradingCurrency().getCurrencyCode();

        Optional<String> countryCodeOptional = Optional.of(invoice)
                .map(Invoice::getSeller)
                .map(Seller::getTradingCountry)
                .map(TradingCountry::getCountryCode);
        String countryCode = countryCodeOptional.orElse(null);
        Date priceDate = "PL".equals(countryCode) ? DateUtils.subtractDays(invoice.getInvoiceDate(), 1) : invoice.getInvoiceDate();

        List<Partners> partnersList = new ArrayList<>();
        List<OrderItem> orderItemList = new ArrayList<>();
        Set<Reference> referencesList = new LinkedHashSet<>();
        Date billingPeriodStartDate = null, billingPeriodEndDate = null;

        // this loop generate orderItem objects
        for (int i = 0; i < invoice.getInvoiceLines().size(); i++) {
            InvoiceLine invoiceLine = invoice.getInvoiceLines().get(i);

            // ignore trxLine with amount at 0
            invoiceLine.getAmountWithoutTax().toPlainString();
            // BigDecimal.compareTo ignores scale, so an amount of 0.00 is skipped like ZERO.
            if (BigDecimal.ZERO.compareTo(invoiceLine.getAmountWithoutTax()) != 0) {
                // construct conditionsList
                List<Conditions> conditionsList = new ArrayList<>();
                // The unit price goes through double, so an integral price such as 10 prints as
                // "10.0".
                conditionsList.add(new Conditions(new Condition("PR00", String.valueOf(invoiceLine.getUnitPrice().doubleValue()), currency)));

                // construct textsList

                // create and add customerFirmware to the payload
                List<Texts> textsList = new ArrayList<>();
                // The hardware code and service label come from the subscription's first service
                // instance, not from the line's own. An empty instance list throws
                // IndexOutOfBoundsException.
                ServiceInstance serviceInstance = invoiceLine.getSubscription().getServiceInstances().get(0);
                String customerFirmware = Objects.toString(CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "HWCODE"), "");
                // create and add commandPost to the payload (may not be mandatory)
                String commandPost = "";
                // The command post is read from the line's service instance attribute when there
                // is one. Otherwise it comes from the CF_OS_COMMAND_POST field of the first rated
                // transaction's charge instance.
                if (invoiceLine.getServiceInstance() != null) {
                    commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(invoiceLine.getServiceInstance(), "COMMAND_POST");
                } else {
                    commandPost = (String) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_COMMAND_POST");
                }
                // done in this position to get the two billing dates
                if (billingPeriodStartDate == null && billingPeriodEndDate == null) {
                    billingPeriodStartDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
                    billingPeriodEndDate = invoiceLine.getRatedTransactions().get(0).getEndDate();
                }

                // Create and add terminals Number to the payload
                int quantity = invoiceLine.getQuantity().intValue();
                // The label key is the code of that first service instance.
                setTerminalsNumberAndServiceLabelTextsToPayload(serviceInstance.getCode(), quantity, textsList);
                // create and add sales doc / poste to textsList
                String text = "Sales Doc : " + invoiceLine.getSubscription().getCode() + " - Poste " + commandPost;
                textsList.add(new Texts(new Text(text)));

                // Create and add validity text to the payload (if exist)
                if (invoiceLine.getValidity() != null) {
                    Date from = invoiceLine.getValidity().getFrom();
                    Date to = invoiceLine.getValidity().getTo();
                    // A start date is derived only when the invoice has a billing run and that run
                    // has a last transaction date. Otherwise it stays null.
                    if (from == null && invoice.getBillingRun() != null && invoice.getBillingRun().getLastTransactionDate() != null) {
                        from = getFromDate(invoice.getBillingRun().getLastTransactionDate());
                    }
                    if (to == null) {
                        // The end date falls back first to CF_OS_END_OF_PERIOD on the first rated
                        // transaction's charge instance. If that is also missing, it is computed
                        // from the subscription's billing cycle and the start date.
                        to = (Date) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_END_OF_PERIOD");
                        if (to == null) {
                            to = getToDate(invoiceLine.getSubscription().getBillingCycle(), from);
                        }
                    }

                    text = formatDates(from, to);
                    textsList.add(new Texts(new Text(text)));
                }

                // Get material
                String material = materialMap.getOrDefault(StringUtils.getDefaultIfEmpty(invoiceLine.getRatedTransactions().get(0).getParameterExtra(), "DEFAULT"), materialMap.getOrDefault("DEFAULT", null));

                // Construct orderItem and add it to its list
                orderItemList.add(new OrderItem(Integer.toString(i + 1), material, customerFirmware, String.valueOf(quantity), conditionsList, textsList));

                // set contract code to payload
                setContractCodeToPayload(referencesList, invoiceLine);
            }
        }

        // Here a missing DEFAULT material leaves the item's material null. The aggregated builder
        // writes "undefined" in that case.
        OrderItems orderItems = new OrderItems(orderItemList);

        // Construct partnersList
        partnersList.add(new Partners(new Partner("Sold-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_SOLD_TO.toString()))));
        // The partner list is built exactly as in the aggregated builder, from the same three
        // billing account custom fields.
        partnersList.add(new Partners(new Partner("Bill-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_BILL_TO.toString()))));
        partnersList.add(new Partners(new Partner("Payer", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), Constantes.CF_BA.CF_BA_PAYER.toString()))));

        // Construct referencesList
        References references = new References(referencesList);

        // Construct Order
        BiztalkDTO biztalkDTO = new BiztalkDTO(
                new Order(
                        // Construct order parameters
                        "Service Axium OS " + invoice.getInvoiceNumber(),
                        "Order_" + invoice.getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode(),
                        DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(priceDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        currency,
                        DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),
                        DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_ZONE_PATTERN),

                        // Construct order items parameters
                        partnersList,
                        references,
                        orderItems));

        // translate biztalkDto to json
        String jsonStr = "error during json creation";
        // On failure this method returns the same placeholder string and report as the aggregated
        // builder.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(biztalkDTO);
        } catch (IOException e) {
            jobExecutionResult.addReport(invoice + " " + jsonStr);
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Adds one ServiceContract reference per line. When the line has no subscription or no
     * CF_SUB_CONTRACT_CODE value, the reference carries an empty contract code.
     */
    private void setContractCodeToPayload(Set<Reference> referencesList, InvoiceLine invoiceLine) {
        String subscriptionContractCode = "";
        Subscription subscription = invoiceLine.getSubscription();
        if (subscription != null) {
            String subContractCode = (String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_CONTRACT_CODE");
            subscriptionContractCode = Objects.toString(subContractCode, "");
        }

        // add reference object (empty contract code when there is no subscription)
        Reference reference = new Reference("ServiceContract", subscriptionContractCode);
        // The set receives the reference even when the code is empty, so an empty code can appear
        // among the references.
        referencesList.add(reference);
    }

    /**
     * Creates a new HttpClient for each call. The full payload is logged at INFO level before
     * sending.
     */
    public HttpResponse sendPayloadToBiztalk(String payload) {
        HttpClient httpClient = HttpClient.newHttpClient();
        logger.info("log payload : " + payload);

        HttpRequest httpRequest;
        try {
            // A malformed URL from the keystore surfaces here as a BusinessApiException carrying
            // the parser message.
            httpRequest = createPostRequest(payload);
        } catch (URISyntaxException e) {
            throw new BusinessApiException("Error when creating HttpRequest : " + e.getMessage());
        }

        try {
            // The send is synchronous and reads the body as a string. Any HTTP status, including
            // 4xx and 5xx, is returned to the caller rather than thrown, so callers must check the
            // status themselves.
            HttpResponse httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            return httpResponse;
        } catch (IOException | InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BusinessApiException("Error when sending HttpRequest : " + e.getMessage());
        }
    }

    private HttpRequest createPostRequest(String body) throws URISyntaxException {
        // The JSON payload is posted as text/plain in UTF-8, with a basic auth header built from
        // the static credentials.
        return HttpRequest.newBuilder().uri(new URI(URL)).headers("Content-Type", "text/plain;charset=UTF-8").header("Authorization", getBasicAuthenticationHeader(USERNAME, PASSWORD)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    private String getBasicAuthenticationHeader(String username, String password) {
        String valueToEncode = username + ":" + password;
        // Builds "user:password" and Base64-encodes its bytes: "a:b" becomes "Basic YTpi".
        // getBytes uses the platform default charset.
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }

    private Date getFromDate(Date lastTransactionDate) {
        // Delegates to DateUtils.getStartDateOfPeriod, with the billing run's last transaction
        // date as input.
        return DateUtils.getStartDateOfPeriod(lastTransactionDate);
    }

    private Date getToDate(BillingCycle bc, Date from) {
        // Moves to the billing cycle calendar's next date after from, then returns the end of the
        // period containing that date. A null cycle throws a NullPointerException.
        from = bc.getCalendar().nextCalendarDate(from);
        return DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(from)));
    }

    private static String formatDates(Date from, Date to) {
        // Produces text of the form "[dd/MM/yyyy - dd/MM/yyyy]" and passes each date to DateUtils
        // as given, including a null one.
        return "[" + DateUtils.formatDateWithPattern(from, "dd/MM/yyyy") + " - " + DateUtils.formatDateWithPattern(to, "dd/MM/yyyy") + "]";
    }

    /**
     * Retrieves the materials of a seller, completed with the global default material when the seller has none
     */
    public Map<String, String> getAllMaterialsFromSeller(Seller seller, JobExecutionResultImpl jobExecutionResult) throws IngenicoBusinessException {
        // Every error message is both logged and added to the job report when a job result is
        // given. A null jobExecutionResult is allowed and only skips the reports.
        String message;

        // A missing seller is the only case that throws. Every other problem is reported and the
        // method still returns a map.
        if (seller == null) {
            message = "Invalid argument, missing seller";
            logger.log(Level.SEVERE, message);
            if (jobExecutionResult != null) {
                jobExecutionResult.addErrorReport(message);
            }
            throw new IngenicoBusinessException(message);
        }

        //Get seller CF "CF_SELLER_PRICECOND_ARTICLE"
        Map<String, String> materialMap = null;
        // Any failure while reading the custom field is reported as a warning. The map then stays
        // null and is handled like an empty one below.
        try {
            materialMap = (Map<String, String>) customFieldInstanceService.getCFValue(seller, "CF_SELLER_PRICECOND_ARTICLE");
        } catch (Exception e) {
            message = "Error when accessing to CF_SELLER_PRICECOND_ARTICLE for seller " + seller.getCode();
            if (jobExecutionResult != null) {
                jobExecutionResult.addErrorReport(message);
            }
            logger.log(Level.WARNING, message);
        }

        // An empty or missing custom field is replaced by a new empty map, so a DEFAULT entry can
        // still be added.
        if (materialMap == null || materialMap.isEmpty()) {
            materialMap = new HashMap<>();
            if (jobExecutionResult != null) {
                jobExecutionResult.addErrorReport("Unable to retrieve material from CF_SELLER_PRICECOND_ARTICLE for seller " + seller.getCode());
            }
        }

        // A DEFAULT entry from the seller's own field takes precedence. Otherwise the application
        // property ing_sap_default_material supplies it.
        if (!materialMap.containsKey("DEFAULT")) {
            String material = ParamBeanFactory.getAppScopeInstance().getProperty("ing_sap_default_material", null);

            // When the property is also missing the map lacks DEFAULT. Unknown pricing conditions
            // then map to "undefined" in the aggregated builder and to null in the per-line
            // builder.
            if (material == null) {
                message = "Unable to retrieve material from (global) ing_sap_default_material for seller " + seller.getCode();
                logger.log(Level.SEVERE, message);
                if (jobExecutionResult != null) {
                    jobExecutionResult.addErrorReport(message);
                }
            } else {
                materialMap.put("DEFAULT", material);
            }
        }
        return materialMap;
    }

}

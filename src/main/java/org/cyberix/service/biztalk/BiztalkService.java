/*
 * Builds JSON order payloads from invoices and posts them over HTTP with basic authentication.
 * initJobAndGetDataToProcess supplies the IDs of unsent invoices, and each invoice is passed to
 * one of two builders. createBiztalkPayloadAggreged merges lines that share a comparator key,
 * while createBiztalkPayload emits one item per line. Both turn invoice lines into order items
 * with a price condition and text entries, add partners from billing-account custom fields and
 * contract-code references, then serialize with Jackson. sendPayloadToBiztalk posts the resulting
 * string using a URL and credentials loaded once into static fields.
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
import java.util.Arrays;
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
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.keystore.KeystoreManager;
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
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.billing.impl.InvoiceLineService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.invoice.InvoiceLineComparatorNonRec;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

/**
 * Stateless session bean: no per-call state lives in fields, and every collection a payload method
 * builds is local to that call.
 */
@Stateless
public class BiztalkService {

    @Inject
    private CustomFieldInstanceService customFieldInstanceService;

    @Inject
    private BillingRunServiceIngenico billingRunServiceIngenico;

    @Inject
    private InvoiceLineService invoiceLineService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    TerminalService terminalService;

    private static final Logger logger = Logger.getLogger(BiztalkService.class.getName());

    /**
     * These constants are resolved once, at class initialization, so a keystore created later is
     * not seen until the class is loaded again; with no keystore all three are empty strings.
     */
    private static final String USERNAME = testKeystoreManagerAndGetCredentials("biztalk.username", "");
    private static final String PASSWORD = testKeystoreManagerAndGetCredentials("biztalk.password", "");
    private static final String URL = testKeystoreManagerAndGetCredentials("biztalk.url", "");

    /**
     * Returns the default only when no keystore exists; otherwise it returns whatever the keystore
     * gives for the key, with no fallback to the default.
     */
    private static String testKeystoreManagerAndGetCredentials(String credential, String defaultValue) {
        if (!KeystoreManager.existKeystore()) {
            return defaultValue;
        }
        return KeystoreManager.retrieveCredential(credential);
    }

    /**
     * The BigInteger IDs are narrowed with longValue, which keeps only the low 64 bits of larger
     * values. The Optional is always present, even when no invoice is unsent, so callers see an
     * exhausted iterator rather than an empty Optional.
     */
    public Optional<Iterator<Long>> initJobAndGetDataToProcess() {

        List<BigInteger> invoiceIdBigIntegerList = billingRunServiceIngenico.findByUnsentInvoices();
        List<Long> invoiceIdList = invoiceIdBigIntegerList.stream()
                .map(BigInteger::longValue)
                .collect(Collectors.toList());

        return Optional.of(new SynchronizedIterator(invoiceIdList));
    }

    // aggregates invoice lines sharing the same comparator key into a single order item
    public String createBiztalkPayloadAggreged(Invoice invoice) {
        // initiate invoice data
        String currency = invoice.getBillingAccount().getCustomerAccount().getTradingCurrency().getCurrencyCode();
        // The Optional chain gives a null country code, instead of throwing, when the seller or
        // its trading country is missing.
        Optional<String> countryCodeOptional = Optional.of(invoice)
                .map(Invoice::getSeller)
                .map(Seller::getTradingCountry)
                .map(TradingCountry::getCountryCode);
        String countryCode = countryCodeOptional.orElse(null);
        // For sellers in country "PL" the price date is one day before the invoice date; any other
        // code, including null, uses the invoice date itself.
        Date priceDate = "PL".equals(countryCode) ? DateUtils.subtractDays(invoice.getInvoiceDate(), 1) : invoice.getInvoiceDate();
        List<Partners> partnersList = new ArrayList<>();
        List<OrderItem> orderItemList = new ArrayList<>();
        Set<Reference> referencesList = new LinkedHashSet<>();
        Date billingPeriodStartDate = null;
        Date billingPeriodEndDate = null;
        // Lines whose comparator keys are equal merge into one order item. Because this is a
        // HashMap, the order items later come out in hash order rather than invoice-line order.
        Map<InvoiceLineComparatorNonRec, OrderItem> orderItemMap = new HashMap<>();
        for (int i = 0; i < invoice.getInvoiceLines().size(); i++) {
            // Each line is reloaded by id with its subscription fetched, rather than used as held
            // by the invoice.
            InvoiceLine invoiceLine = invoiceLineService.findById(invoice.getInvoiceLines().get(i).getId(), Arrays.asList("subscription"));
            // Only the first rated transaction's charge is consulted, so every line must have at
            // least one rated transaction.
            ServiceInstance serviceInstance = invoiceLine.getRatedTransactions().get(0).getChargeInstance().getServiceInstance();
            // When the charge has no service instance, it is looked up from the line's
            // subscription and the charge's CF_OS_COMMAND_POST value.
            if (serviceInstance == null) {
                String cm = (String) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_COMMAND_POST");
                serviceInstance = terminalService.findServiceInstanceByCommandPostAndSubscription(invoiceLine.getSubscription(), cm);
            }
            Long id = serviceInstance.getId();
            // The instance is reloaded by id, so the comparator and the label lookup use the
            // instance returned by the service.
            serviceInstance = serviceInstanceService.findById(id);
            // The merge key is built from the line, the subscription's CF_SUB_CONTRACT_CODE value
            // and the service instance.
            InvoiceLineComparatorNonRec comparatorNonRec = new InvoiceLineComparatorNonRec(invoiceLine, (String) customFieldInstanceService.getCFValue(invoiceLine.getSubscription(), "CF_SUB_CONTRACT_CODE"), serviceInstance);
            OrderItem orderItem = orderItemMap.get(comparatorNonRec);
            // intValue drops any fraction, so a quantity of 2.7 counts as 2.
            int quantity = invoiceLine.getQuantity().intValue();

            // Quantities are kept as strings, so the stored value is parsed and summed. For
            // example, an item at "3" meeting a line of 2 becomes "5", and its "Terminals number :
            // 3" text becomes "Terminals number : 5". The zero-amount check below runs only when a
            // new item is created, so a zero-amount line whose key already exists still adds its
            // quantity.
            if (orderItem != null) {
                // if we have already the key we change quantity and link
                int currentQuantity = Integer.parseInt(orderItem.getQuantity());
                orderItem.setQuantity(String.valueOf(currentQuantity + quantity));
                String updatedText = "Terminals number : " + orderItem.getQuantity();
                // Only the first text with the terminals prefix is rewritten; the break stops
                // after it.
                for (Texts texts: orderItem.getTexts()) {
                    if (texts.getText().getContent().startsWith("Terminals number : ")) {
                        texts.getText().setContent(updatedText);
                        break;
                    }
                }
            } else {
                // if we haven't seen that key yet, we create it
                BigDecimal strippedAmountWithTax = invoiceLine.getAmountWithTax().stripTrailingZeros();
                String strAmountWithTax = strippedAmountWithTax.toPlainString();
                // stripTrailingZeros plus toPlainString turns 0.00 or 0E-5 into "0". A skipped
                // line is not put in the map, so a later line with the same key creates the item
                // instead. The continue also skips the contract reference at the end of the loop.
                if (strAmountWithTax.equals("0")) {
                    continue;
                }
                List<Conditions> conditionsList = new ArrayList<>();
                // The unit price goes through double, so 12.50 is written as "12.5".
                conditionsList.add(new Conditions(new Condition("PR00", String.valueOf(invoiceLine.getUnitPrice().doubleValue()), currency)));
                List<Texts> textsList = new ArrayList<>();

                String customerFirmware = Objects.toString(comparatorNonRec.getHwCode(), "");
                // set global invoice billing period when we meet different ones:
                // invoice lines have different rated transactions per invoice line and then different billing periods
                if (billingPeriodStartDate == null || billingPeriodStartDate.compareTo(invoiceLine.getRatedTransactions().get(0).getStartDate()) > 0) {
                    billingPeriodStartDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
                }
                if (billingPeriodEndDate == null || billingPeriodEndDate.compareTo(invoiceLine.getRatedTransactions().get(0).getEndDate()) < 0) {
                    billingPeriodEndDate = invoiceLine.getRatedTransactions().get(0).getEndDate();
                }

                // TERMINALS_NUMBER and SERVICE_LABEL
                setTerminalsNumberAndServiceLabelTextsToPayload(serviceInstance, quantity, textsList);

                // CONTRACT_CODE and HW_CODE
                String text = "Contract code : " + comparatorNonRec.getContractCode() + " - HW_code : " + customerFirmware;

                textsList.add(new Texts(new Text(text)));

                // BILLING_PERIOD
                Date from = null;
                Date to = null;
                // The line's validity gives the dates. A missing start falls back to the start of
                // the period holding the billing run's last transaction date. A missing end is
                // derived from the billing cycle only when a start is known. The period text is
                // added even when validity is null.
                if (invoiceLine.getValidity() != null) {
                    from = invoiceLine.getValidity().getFrom();
                    to = invoiceLine.getValidity().getTo();
                    if (from == null && invoice.getBillingRun() != null && invoice.getBillingRun().getLastTransactionDate() != null) {
                        from = getFromDate(invoice.getBillingRun().getLastTransactionDate());
                    }
                    if (to == null && from != null) {
                        to = getToDate(invoiceLine.getSubscription().getBillingCycle(), from);
                    }
                }
                text = formatDates(from, to);

                textsList.add(new Texts(new Text(text)));
                // PRODUCT_CODE
                orderItem = new OrderItem(Integer.toString(i + 1), "SWAND_PAYOS", customerFirmware, String.valueOf(quantity), conditionsList, textsList);
                // we add the orderItem created to the map with the comparator
                orderItemMap.put(comparatorNonRec, orderItem);
            }
            // A reference is added for every processed line, merged ones included. The
            // LinkedHashSet keeps first-seen order and drops repeats only as far as Reference
            // defines equality.
            setContractCodeToPayload(referencesList, invoiceLine);
        }
        // we renumber the order item ids consecutively: example 1,2,3 instead of 1,2,4 or 1,3,5
        int incrementeur = 0;
        for (OrderItem og: orderItemMap.values()) {
            incrementeur ++;
            og.setId(Integer.toString(incrementeur));
        }
        // We add the orderItem
        orderItemList.addAll(orderItemMap.values());
        OrderItems orderItems = new OrderItems(orderItemList);
        // The three partner roles are always added in this order, each read from a billing-account
        // custom field, and even when that value is null.
        partnersList.add(new Partners(new Partner("Sold-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_SOLD_TO"))));
        partnersList.add(new Partners(new Partner("Bill-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_BILL_TO"))));
        partnersList.add(new Partners(new Partner("Payer", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_PAYER"))));
        References references = new References(referencesList);

        // If every line was skipped, the item list is empty and both billing period dates are
        // still null when they are formatted here.
        BiztalkDTO biztalkDTO = new BiztalkDTO(new Order(
                "Service Axium OS " + invoice.getInvoiceNumber(),
                "Order_" + invoice.getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode(),
                DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(priceDate, DateUtils.DATE_TIME_MS_PATTERN),
                currency,
                DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_PATTERN),
                partnersList,
                references,
                orderItems
        ));

        // On a serialization failure the stack trace is printed and this placeholder text is
        // returned in place of JSON; no exception reaches the caller.
        String jsonStr = "error during json creation";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(biztalkDTO);
        } catch(IOException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * Adds two texts in a fixed order: the terminal count, then a label chosen by service instance
     * code. For example, "PR_SLM_SERVER" gives "Service label : SLM", and any unmapped code gives
     * "Service label : Unknown". The lookup map is rebuilt on each call.
     */
    private void setTerminalsNumberAndServiceLabelTextsToPayload(ServiceInstance serviceInstance, int quantity, List<Texts> textsList) {
        // TERMINALS_NUMBER
        String text = "Terminals number : " + quantity ;
        textsList.add(new Texts(new Text(text)));
        // SERVICE_LABEL
        Map<String, String> serviceLabelMap = new HashMap<>();
        serviceLabelMap.put("PR_SELF_DECLARATION", "Service label : SELF DECLARATION");
        serviceLabelMap.put("PR_SLM_SERVER", "Service label : SLM");
        serviceLabelMap.put("PRODUCT_002", "Service label : TAAS 002");
        serviceLabelMap.put("PRODUCT_005", "Service label : TAAS 005");

        text = serviceLabelMap.getOrDefault(serviceInstance.getCode(), "Service label : Unknown");
        textsList.add(new Texts(new Text(text)));

    }

    /**
     * Non-merging variant: each line with a non-zero amount becomes its own item. Ids follow the
     * line index, so skipped lines leave gaps, for example 1,3 when the second line is zero.
     */
    public String createBiztalkPayload(Invoice invoice) {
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
        Date billingPeriodStartDate = null;
        Date billingPeriodEndDate = null;

        for (int i = 0; i < invoice.getInvoiceLines().size(); i++) {
            // Lines are used as held by the invoice, without reloading them through the service.
            InvoiceLine invoiceLine = invoice.getInvoiceLines().get(i);
            BigDecimal strippedAmountWithTax = invoiceLine.getAmountWithTax().stripTrailingZeros();
            String strAmountWithTax = strippedAmountWithTax.toPlainString();
            if (strAmountWithTax.equals("0")) {
                continue;
            }
            List<Conditions> conditionsList = new ArrayList<>();
            conditionsList.add(new Conditions(new Condition("PR00", String.valueOf(invoiceLine.getUnitPrice().doubleValue()), currency)));
            List<Texts> textsList = new ArrayList<>();

            // The hardware code and label come from the subscription's first service instance, not
            // the line's own. The subscription must therefore have at least one service instance.
            ServiceInstance serviceInstance = invoiceLine.getSubscription().getServiceInstances().get(0);
            String customerFirmware = Objects.toString(CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "HWCODE"), "");
            String commandPost = "";
            // The command post comes from the line's service instance attribute when one is set,
            // otherwise from the first charge's custom field.
            if (invoiceLine.getServiceInstance() != null) {
                commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(invoiceLine.getServiceInstance(), "COMMAND_POST");
            } else {
            	commandPost = (String) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_COMMAND_POST");
            }

            // set global invoice billing period at first iteration
            if (billingPeriodStartDate == null && billingPeriodEndDate == null) {
                billingPeriodStartDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
                billingPeriodEndDate = invoiceLine.getRatedTransactions().get(0).getEndDate();

            }

            // TERMINALS_NUMBER and SERVICE_LABEL
            int quantity = invoiceLine.getQuantity().intValue();
            setTerminalsNumberAndServiceLabelTextsToPayload(serviceInstance, quantity, textsList);

            // SALE_DOC
            String text = "Sales Doc : " + invoiceLine.getSubscription().getCode() + " - Poste " + commandPost ;
            textsList.add(new Texts(new Text(text)));

            // BILLING_PERIOD
            if (invoiceLine.getValidity() != null) {
                Date from = invoiceLine.getValidity().getFrom();
                Date to = invoiceLine.getValidity().getTo();
                if (from == null && invoice.getBillingRun() != null && invoice.getBillingRun().getLastTransactionDate() != null) {
                    from = getFromDate(invoice.getBillingRun().getLastTransactionDate());
                }
                // A missing end is first taken from the charge's CF_OS_END_OF_PERIOD field. Only
                // if that is null is it derived from the billing cycle.
                if (to == null) {
                    to = (Date) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_END_OF_PERIOD");
                    if (to == null) {
                        to = getToDate(invoiceLine.getSubscription().getBillingCycle(), from);
                    }
                }
                text = formatDates(from, to);
                textsList.add(new Texts(new Text(text)));
            }

            orderItemList.add(new OrderItem(Integer.toString(i + 1), "SWAND_PAYOS", customerFirmware, String.valueOf(quantity), conditionsList, textsList));
            setContractCodeToPayload(referencesList, invoiceLine);
        }

        OrderItems orderItems = new OrderItems(orderItemList);
        partnersList.add(new Partners(new Partner("Sold-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_SOLD_TO"))));
        partnersList.add(new Partners(new Partner("Bill-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_BILL_TO"))));
        partnersList.add(new Partners(new Partner("Payer", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_PAYER"))));
        References references = new References(referencesList);

        BiztalkDTO biztalkDTO = new BiztalkDTO(new Order(
                "Service Axium OS " + invoice.getInvoiceNumber(),
                "Order_" + invoice.getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode(),
                DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(priceDate, DateUtils.DATE_TIME_MS_PATTERN),
                currency,
                DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_PATTERN),
                DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_PATTERN),
                partnersList,
                references,
                orderItems
        ));

        String jsonStr = "error during json creation";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(biztalkDTO);
        } catch(IOException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * The contract code is empty when the line has no subscription or the custom field is null, so
     * such lines all share one empty-code reference entry.
     */
    private void setContractCodeToPayload(Set<Reference> referencesList, InvoiceLine invoiceLine) {

        // get contract code for each invoice line
        String subscriptionContractCode = "";
        Subscription subscription = invoiceLine.getSubscription();
        if (subscription != null) {
            String subContractCode = (String) customFieldInstanceService.getCFValue(subscription, "CF_SUB_CONTRACT_CODE");
            subscriptionContractCode = Objects.toString(subContractCode, "");
        }
        Reference reference = new Reference("ServiceContract", subscriptionContractCode);
        referencesList.add(reference);
    }

    /**
     * Creates a new client on each call and logs the whole payload at info level. Any HTTP status,
     * including error codes, is returned normally for the caller to inspect.
     */
    public HttpResponse sendPayloadToBiztalk(String payload) {

        HttpClient httpClient = HttpClient.newHttpClient();

        logger.info("log payload : " + payload);
        HttpRequest httpRequest;
        try {
            httpRequest = createPostRequest(payload);
        } catch (URISyntaxException e) {
            throw new BusinessApiException("Error when creating HttpRequest : " + e.getMessage());
        }

        try {
            return httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            // The thread's interrupt flag is restored only for InterruptedException.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Both failure kinds become a BusinessApiException that carries only the original
            // message, not the cause.
            throw new BusinessApiException("Error when sending HttpRequest : " + e.getMessage());
        }
    }

    /**
     * The static URL is parsed here, so a malformed value surfaces on each send as a
     * BusinessApiException. The JSON body is declared as UTF-8 plain text.
     */
    private HttpRequest createPostRequest(String body) throws URISyntaxException {
        return HttpRequest.newBuilder()
                .uri(new URI(URL))
                .headers("Content-Type", "text/plain;charset=UTF-8")
                .header("Authorization", getBasicAuthenticationHeader(USERNAME, PASSWORD))
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
    }

    /**
     * Joins the user name and password with a colon and Base64-encodes the bytes in the platform
     * default charset; for example "user:pw" gives "Basic dXNlcjpwdw==".
     */
    private String getBasicAuthenticationHeader(String username, String password) {
        String valueToEncode = username + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }

    private Date getFromDate(Date lastTransactionDate) {
        return DateUtils.getStartDateOfPeriod(lastTransactionDate);
    }

    /**
     * First moves from to the billing cycle's next calendar date, then returns the end of the
     * period containing it. Reassigning the parameter does not affect the caller's date.
     */
    private Date getToDate(BillingCycle bc, Date from) {
        from = bc.getCalendar().nextCalendarDate(from);
        return DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(from)));
    }

    /**
     * Both dates use the day/month/four-digit-year pattern inside square brackets, separated by "
     * - ".
     */
    private static String formatDates(Date from, Date to) {
        return "[" + DateUtils.formatDateWithPattern(from, "dd/MM/yyyy") + " - " + DateUtils.formatDateWithPattern(to, "dd/MM/yyyy") + "]";
    }
}

/*
 * Builds a JSON order payload from an invoice and posts it over HTTP with Basic authentication.
 * createBiztalkPayload walks the invoice lines and turns each non-zero line into an order item
 * with one price condition and four text entries. It takes the billing period from the first such
 * line's first rated transaction and serialises the resulting BiztalkDTO with Jackson.
 * sendPayloadToBiztalk posts a given string through createPostRequest, which reads the endpoint
 * and credentials resolved once at class load from the keystore. Failures while building or
 * sending the request surface as BusinessApiException.
 */
package org.cyberix.service.biztalk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.Stateless;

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
import org.cyberix.dto.biztalk.Text;
import org.cyberix.dto.biztalk.Texts;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class BiztalkService {

    private static final Logger logger = Logger.getLogger(BiztalkService.class.getName());
    /**
     * These static finals are resolved once, when the class is initialised, so a credential
     * changed in the keystore afterwards is not seen until the class is loaded again.
     */
    private static final String USERNAME = testKeystoreManagerAndGetCredentials("biztalk.username", "");
    private static final String PASSWORD = testKeystoreManagerAndGetCredentials("biztalk.password", "");
    private static final String URL = testKeystoreManagerAndGetCredentials("biztalk.url", "");

    /**
     * The default applies only when no keystore exists; otherwise whatever retrieveCredential
     * returns is used as is, with no fallback to the default.
     */
    private static String testKeystoreManagerAndGetCredentials(String credential, String defaultValue) {
        if (!KeystoreManager.existKeystore()) {
            return defaultValue;
        }
        String credentialValue = KeystoreManager.retrieveCredential(credential);
        return credentialValue;
    }

    /**
     * Item numbers come from the line's position in the invoice, not from a running count of
     * emitted items. For example, lines with amounts 10, 0 and 5 yield items "1" and "3".
     */
    public String createBiztalkPayload(Invoice invoice) {

        String currency = invoice.getBillingAccount().getCustomerAccount().getTradingCurrency().getCurrencyCode();

        List<Partners> partnersList = new ArrayList<>();
        List<OrderItem> orderItemList = new ArrayList<>();
        Date billingPeriodStartDate = null;
        Date billingPeriodEndDate = null;
        for (int i = 0; i < invoice.getInvoiceLines().size(); i++) {
            InvoiceLine invoiceLine = invoice.getInvoiceLines().get(i);

            //only generate order items for non-zero invoice lines
            if (invoiceLine.getAmountWithTax().compareTo(BigDecimal.ZERO) != 0) {

                List<Conditions> conditionsList = new ArrayList<>();
                // The amount goes through double before becoming text, so a BigDecimal of 12.50 is
                // sent as "12.5".
                conditionsList.add(new Conditions(new Condition("PR00", String.valueOf(invoiceLine.getAmountWithTax().doubleValue()))));

                List<Texts> textsList = new ArrayList<>();

                // Only the subscription's first service instance is read, so every non-zero line
                // needs a subscription with at least one instance, or get(0) throws
                // IndexOutOfBoundsException.
                ServiceInstance serviceInstance = invoiceLine.getSubscription().getServiceInstances().get(0);
                // intValue truncates any fraction in the quantity, so 3.7 becomes 3.
                String text = "Terminals number : " + serviceInstance.getQuantity().intValue();
                textsList.add(new Texts(new Text(text)));

                // Only these two service codes get a specific label; any other code is labelled
                // Unknown.
                if (serviceInstance.getCode().equals("PR_SELF_DECLARATION")) {
                    text = "Service label : SELF DECLARATION";
                } else if (serviceInstance.getCode().equals("PR_SLM_SERVER")) {
                    text = "Service label : SLM";
                } else {
                    text = "Service label : Unknown";
                }
                textsList.add(new Texts(new Text(text)));
                text = "Sales Doc : " + invoiceLine.getSubscription().getCode();
                textsList.add(new Texts(new Text(text)));
                // Date.toString of the current time makes this text differ on every call, even for
                // the same invoice.
                text = "Date : " + new Date();
                textsList.add(new Texts(new Text(text)));

                orderItemList.add(
                        new OrderItem(Integer.toString(i + 1), "SWAND_PAYOS", "1",
                                conditionsList, textsList));

                // The period comes from the first non-zero line only, and needs that line to have
                // at least one rated transaction. If every line is zero, both dates stay null when
                // they are passed to the formatter below.
                if (billingPeriodStartDate == null && billingPeriodEndDate == null) {
                    billingPeriodStartDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
                    billingPeriodEndDate = invoiceLine.getRatedTransactions().get(0).getEndDate();
                }
            }
        }

        OrderItems orderItems = new OrderItems(orderItemList);

        // Exactly one partner is sent, keyed by the billing account code.
        partnersList.add(new Partners(new Partner("Sold-To", invoice.getBillingAccount().getCode())));

        // The billing account subscription date fills two consecutive constructor arguments.
        BiztalkDTO biztalkDTO = new BiztalkDTO(
                new Order("Service Axium OS " + invoice.getInvoiceNumber(),
                        "Order_" + invoice.getBillingAccount().getTradingCountry().getCountryCode(),
                        DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
                        currency,
                        DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_PATTERN),
                        DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_PATTERN),
                        DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_PATTERN), DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_PATTERN),
                        partnersList, orderItems));

        // If writing fails, the stack trace is printed and this placeholder text is returned in
        // place of JSON.
        String jsonStr = "error during json creation";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(biztalkDTO);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * The response is returned whatever its status code, so callers must check the status
     * themselves; only request-building and transport failures throw.
     */
    public HttpResponse sendPayloadToBiztalk(String payload) {
        HttpClient httpClient = HttpClient.newHttpClient();
        logger.info("log payload : " + payload);
        HttpRequest httpRequest = null;

        try {
            // A malformed configured URL surfaces here as URISyntaxException, which is rethrown as
            // BusinessApiException.
            httpRequest = createPostRequest(payload);
        } catch (URISyntaxException e) {
            throw new BusinessApiException("Error when creating HttpRequest : "+ e.getMessage());
        }

        try {
            HttpResponse httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            return httpResponse;
        } catch (IOException | InterruptedException e) {
            // The interrupt flag is restored only for InterruptedException, though both share
            // this catch.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new BusinessApiException("Error when sending HttpRequest : "+ e.getMessage());
        }
    }

    private HttpRequest createPostRequest(String body) throws URISyntaxException {
        return HttpRequest.newBuilder()
                .uri(new URI(URL))
                .headers("Content-Type", "text/plain;charset=UTF-8")
                .header("Authorization", getBasicAuthenticationHeader(USERNAME, PASSWORD))
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII credentials may encode differently
     * across platforms. For example, "user" and "pass" give "Basic dXNlcjpwYXNz".
     */
    private String getBasicAuthenticationHeader(String username, String password) {
        String valueToEncode = username + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }

}

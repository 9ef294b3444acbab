/*
 * Turns an invoice into a JSON order for a Biztalk endpoint and posts it there with basic
 * authentication. createBiztalkPayload walks the invoice lines and skips zero-amount lines. Each
 * remaining line becomes an order item with a unit-price condition and descriptive texts. The
 * partners, references and header dates are gathered alongside. sendPayloadToBiztalk then posts
 * the string that method returns to the configured URL, with credentials read from the keystore
 * once at class load.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.inject.Inject;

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
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.utils.DateUtils;

/**
 * Stateless EJB; it holds no per-call state, and its only instance field is the injected custom
 * field service.
 */
@Stateless
public class BiztalkService {

	/**
	 * Reads the Sold-To, Bill-To and Payer custom fields off the invoice's billing account.
	 */
	@Inject
	private CustomFieldInstanceService customFieldInstanceService;

	private static final Logger logger = Logger.getLogger(BiztalkService.class.getName());

	/**
	 * These three are resolved once, during static initialisation, so later keystore changes are
	 * not seen until the class is reloaded.
	 */
	private static final String USERNAME = testKeystoreManagerAndGetCredentials("biztalk.username", "");
	private static final String PASSWORD = testKeystoreManagerAndGetCredentials("biztalk.password", "");
	private static final String URL = testKeystoreManagerAndGetCredentials("biztalk.url", "");

	/**
	 * Returns the default value when no keystore exists, and otherwise the stored credential of
	 * that name.
	 */
	private static String testKeystoreManagerAndGetCredentials(String credential, String defaultValue) {
		if (!KeystoreManager.existKeystore()) {
			return defaultValue;
		}
		return KeystoreManager.retrieveCredential(credential);
	}

	/**
	 * Serialises the whole order to JSON; the billing account must reach its customer account,
	 * trading currency and the customer's seller, or a NullPointerException follows.
	 */
	public String createBiztalkPayload(Invoice invoice) {
		String currency = invoice.getBillingAccount().getCustomerAccount().getTradingCurrency().getCurrencyCode();
		Optional<String> countryCodeOptional = Optional.of(invoice).map(Invoice::getSeller)
				.map(Seller::getTradingCountry).map(TradingCountry::getCountryCode);
		String countryCode = countryCodeOptional.orElse(null);
		// Invoices whose seller is in country code "PL" are priced one day before the invoice
		// date; a missing seller or country leaves the invoice date unchanged.
		Date priceDate = "PL".equals(countryCode) ? DateUtils.subtractDays(invoice.getInvoiceDate(), 1) : invoice.getInvoiceDate();
		List<Partners> partnersList = new ArrayList<>();
		List<OrderItem> orderItemList = new ArrayList<>();
		Set<Reference> referencesList = new LinkedHashSet<>();

		Date billingPeriodStartDate = null;
		Date billingPeriodEndDate = null;

		// The index is kept rather than a counter so each item number is its invoice-line position
		// plus one, e.g. a zero line at index 0 and a priced line at index 1 give item "2".
		for (int i = 0; i < invoice.getInvoiceLines().size(); i++) {

			InvoiceLine invoiceLine = invoice.getInvoiceLines().get(i);
			// Stripping trailing zeros makes every zero amount print as "0", so 0.00 is skipped
			// while 10.50 (printed "10.5") is kept.
			BigDecimal strippedAmountWithTax = invoiceLine.getAmountWithTax().stripTrailingZeros();
			String strAmountWithTax = strippedAmountWithTax.toPlainString();

			// ignore zero price items
			if (!strAmountWithTax.equals("0")) {

				// Prepare price
				List<Conditions> conditionsList = new ArrayList<>();
				conditionsList.add(new Conditions(
						new Condition("PR00", String.valueOf(invoiceLine.getUnitPrice().doubleValue()), currency)));

				// Prepare Texts
				List<Texts> textsList = new ArrayList<>();
				// Requires the subscription to have at least one service instance; only the first
				// one chooses the service label.
				ServiceInstance serviceInstance = invoiceLine.getSubscription().getServiceInstances().get(0);

				// get the command post for each erp item
				String commandPost = "";
				// The command post comes from the line's own service instance when present, else
				// from a custom field on the first rated transaction's charge instance.
				if (invoiceLine.getServiceInstance() != null) {
					commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(invoiceLine.getServiceInstance(),"COMMAND_POST");
				} else {
					commandPost = (String) invoiceLine.getRatedTransactions().get(0).getChargeInstance().getCfValue("CF_OS_COMMAND_POST");
				}

				// Both dates are set together, so the billing period comes only from the first
				// non-zero line's first rated transaction.
				if (billingPeriodStartDate == null && billingPeriodEndDate == null) {
					billingPeriodStartDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
					billingPeriodEndDate = invoiceLine.getRatedTransactions().get(0).getEndDate();
				}

				// Text 1: Terminals number
				int quantity = invoiceLine.getQuantity().intValue();
				String text = "Terminals number : " + quantity;
				textsList.add(new Texts(new Text(text)));

				// Text 2: Service Label
				if (serviceInstance.getCode().equals("PR_SELF_DECLARATION")) {
					text = "Service label : SELF DECLARATION";

				} else if (serviceInstance.getCode().equals("PR_SLM_SERVER")) {
					text = "Service label : SLM";

				} else {
					text = "Service label : Unknown";
				}
				textsList.add(new Texts(new Text(text)));

				// text 3: Sales doc
				text = "Sales Doc : " + invoiceLine.getSubscription().getCode() + " - Poste " + commandPost;
				textsList.add(new Texts(new Text(text)));

				// Text 4: Dates
				if (invoiceLine.getValidity() != null) {
					Date from = invoiceLine.getValidity().getFrom();
					Date to = invoiceLine.getValidity().getTo();

					// A missing start date falls back to the start of the period containing the
					// billing run's last transaction date, but only when the run and that date
					// exist.
					if (from == null && invoice.getBillingRun() != null
							&& invoice.getBillingRun().getLastTransactionDate() != null) {
						from = getFromDate(invoice.getBillingRun().getLastTransactionDate());
					}

					// A missing end date is taken from the charge's end-of-period custom field,
					// and failing that it is computed as the end of the period containing the
					// start date.
					if (to == null) {
						to = (Date) invoiceLine.getRatedTransactions().get(0).getChargeInstance()
								.getCfValue("CF_OS_END_OF_PERIOD");
						if (to == null) {
							to = getToDate(from);
						}
					}

					text = formatDates(from, to);
					textsList.add(new Texts(new Text(text)));
				}

				// The quantity is truncated to an int, so a quantity of 2.7 is sent as "2".
				orderItemList.add(new OrderItem(Integer.toString(i + 1), "SWAND_PAYOS", String.valueOf(quantity),
						conditionsList, textsList));

				// Prepare references
				String subscriptionContractCode = "";
				Reference reference = new Reference("ServiceContract", subscriptionContractCode);
				referencesList.add(reference);

			}
		}

		OrderItems orderItems = new OrderItems(orderItemList);

		// Prepare partner
		partnersList.add(
				new Partners(new Partner("Sold-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_SOLD_TO"))));
		partnersList.add(
				new Partners(new Partner("Bill-To", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_BILL_TO"))));
		partnersList.add(new Partners(new Partner("Payer", (String) customFieldInstanceService.getCFValue(invoice.getBillingAccount(), "CF_BA_PAYER"))));

		// Prepare references
		References references = new References(referencesList);

		// Prepare orders
		BiztalkDTO biztalkDTO = new BiztalkDTO(
				new Order("Service Axium OS " + invoice.getInvoiceNumber(), "Order_" + invoice.getBillingAccount()
						.getCustomerAccount().getCustomer().getSeller().getCode(),
						DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DateUtils.DATE_TIME_MS_PATTERN),
						DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
						DateUtils.formatDateWithPattern(priceDate, DateUtils.DATE_TIME_MS_PATTERN), currency,
						DateUtils.formatDateWithPattern(invoice.getBillingAccount().getSubscriptionDate(), DateUtils.DATE_TIME_MS_PATTERN),
						DateUtils.formatDateWithPattern(invoice.getInvoiceDate(), DateUtils.DATE_TIME_MS_PATTERN),
						DateUtils.formatDateWithPattern(billingPeriodStartDate, DateUtils.DATE_TIME_MS_PATTERN),
						DateUtils.formatDateWithPattern(billingPeriodEndDate, DateUtils.DATE_TIME_MS_PATTERN), partnersList, references,
						orderItems));

		// If serialisation throws, this text is returned in place of JSON.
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
	 * Logs the payload, posts it and returns the raw response whatever its status code; URI, I/O
	 * and interrupt failures become BusinessApiException.
	 */
	public HttpResponse sendPayloadToBiztalk(String payload) {
		HttpClient httpClient = HttpClient.newHttpClient();
		logger.info("log payload : " + payload);
		HttpRequest httpRequest;
		HttpResponse httpResponse;
		try {
			httpRequest = createPostRequest(payload);
		} catch (URISyntaxException e) {
			throw new BusinessApiException("Error when creating HttpRequest : " + e.getMessage());
		}
		try {
			httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
			return httpResponse;
		} catch (IOException | InterruptedException e) {
			// Restores the interrupt flag only for InterruptedException.
			if (e instanceof InterruptedException) {
				// Restoring the interrupt flag lets callers higher up still see that the thread
				// was interrupted.
				Thread.currentThread().interrupt();
			}
			throw new BusinessApiException("Error when sending HttpRequest : " + e.getMessage());
		}

	}

	private HttpRequest createPostRequest(String body) throws URISyntaxException {

		// The URL and credentials come from the static fields, so a malformed keystore URL
		// surfaces here as URISyntaxException.
		return HttpRequest.newBuilder().uri(new URI(URL)).headers("Content-Type", "text/plain;charset=UTF-8")
				.header("Authorization", getBasicAuthenticationHeader(USERNAME, PASSWORD))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();

	}

	private String getBasicAuthenticationHeader(String username, String password) {
		// The header value is "Basic " plus Base64 of "user:password", e.g. "a" and "b" give
		// "Basic YTpi".
		String valueToEncode = username + ":" + password;
		return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
	}

	private Date getFromDate(Date lastTransactionDate) {
		return DateUtils.getStartDateOfPeriod(lastTransactionDate);
	}

	private Date getToDate(Date from) {
		// The date goes through LocalDateTime because the end-of-period helper takes that type.
		return DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(from)));
	}

	private static String formatDates(Date from, Date to) {
		// Produces text of the form "[dd/MM/yyyy - dd/MM/yyyy]".
		return "[" + DateUtils.formatDateWithPattern(from, "dd/MM/yyyy") + " - "
				+ DateUtils.formatDateWithPattern(to, "dd/MM/yyyy") + "]";
	}
}

/*
 * Builds an unsaved invoice graph in memory, turns it into a payload with createBiztalkPayload,
 * posts that payload with sendPayloadToBiztalk, and then checks both sides: what the test
 * middleware recorded and what the service returned. The middleware keeps every request it
 * receives, and it stores each accepted order under a name that contains the invoice number, so
 * the test reads the last request and looks up its own order by that name. The same payload string
 * is then posted a second time to cover the middleware's refusal answer.
 */
package org.cyberix.service.biztalk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.List;

import javax.enterprise.inject.spi.CDI;

import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.model.Auditable;
import org.cyberix.model.admin.Currency;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.BiztalkMiddleware;
import org.cyberix.start.outside.OutsideServer.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** BiztalkService builds an invoice's order and posts it to the invoice-export middleware replacement named by the keystore. */
class BiztalkServiceTest {

    /**
     * Boots the shared test platform once for the class, because the test needs a running
     * container for CDI.current() to select the service.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void postsTheInvoiceOrderWithBasicAuthAndReturnsTheMiddlewareFeedback() throws Exception {
        BiztalkMiddleware middleware = TestPlatform.biztalk();
        BiztalkService service = CDI.current().select(BiztalkService.class).get();
        // The nanoTime suffix keeps the invoice number new on every run, because the middleware
        // refuses a document it has already seen, as the second post below shows.
        String number = "INV-OUT-" + System.nanoTime();
        Invoice invoice = invoice(number);

        // The payload is built once and kept, so the identical string can be sent twice.
        String payload = service.createBiztalkPayload(invoice);
        HttpResponse<?> response = service.sendPayloadToBiztalk(payload);

        List<Request> requests = middleware.requests();
        // The request log is read from its end, so only the request this test just made is
        // inspected even if earlier posts are still recorded.
        Request sent = requests.get(requests.size() - 1);
        // The header must carry the Basic scheme with these exact encoded credentials, so this
        // value changes whenever the credentials the service is configured with change.
        assertEquals("Basic YmlsbGluZy1leHBvcnQ6ZXhwb3J0LXB3", sent.header("Authorization"));
        assertEquals("/biztalk/orders", sent.path);
        // Orders are looked up by a fixed prefix plus the invoice number, so the lookup only finds
        // this order if the number built above reaches the middleware unchanged.
        JsonNode order = middleware.orders().get("Service Axium OS " + number);
        // SOLD-42 comes from the billing account's CF_BA_SOLD_TO custom field set in invoice(),
        // and the quantity 3 checked next comes from the invoice line's quantity.
        assertEquals("SOLD-42", order.path("Partners").get(0).path("Partner").path("Id").asText());
        assertEquals("3", order.path("OrderItems").path("OrderItem").get(0).path("Quantity").asText());
        // The raw body is parsed with a plain ObjectMapper into the feedback DTO, and the first
        // business feedback must echo the InternalReference of the order the middleware stored.
        BiztalkResponseDTO feedback = new ObjectMapper().readValue(response.body().toString(), BiztalkResponseDTO.class);
        assertEquals("S", feedback.getGlobalStatus());
        assertEquals(order.path("InternalReference").asText(), feedback.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());

        // The same document again is refused by the middleware, and its answer comes back as it is.
        BiztalkResponseDTO again = new ObjectMapper().readValue(service.sendPayloadToBiztalk(payload).body().toString(), BiztalkResponseDTO.class);
        assertEquals("E", again.getGlobalStatus());
    }

    /**
     * Builds a detached, never persisted invoice: the currency EUR is reached through the customer
     * account, the seller hangs on the customer, and one invoice line has a subscription whose
     * service carries an HWCODE attribute and a rated transaction whose charge carries
     * CF_OS_COMMAND_POST.
     */
    private static Invoice invoice(String number) {
        Currency currency = new Currency();
        currency.setCurrencyCode("EUR");
        TradingCurrency tradingCurrency = new TradingCurrency();
        tradingCurrency.setCurrency(currency);
        Seller seller = new Seller();
        seller.setCode("SELLER_FR");
        Customer customer = new Customer();
        customer.setSeller(seller);
        CustomerAccount customerAccount = new CustomerAccount();
        customerAccount.setTradingCurrency(tradingCurrency);
        customerAccount.setCustomer(customer);
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCustomerAccount(customerAccount);
        billingAccount.setSubscriptionDate(new Date());
        billingAccount.setCfValue("CF_BA_SOLD_TO", "SOLD-42");

        Attribute hwCode = new Attribute();
        hwCode.setCode("HWCODE");
        AttributeInstance firmware = new AttributeInstance();
        firmware.setAttribute(hwCode);
        firmware.setStringValue("HW-7");
        ServiceInstance serviceInstance = new ServiceInstance();
        serviceInstance.setCode("PR_SLM_SERVER");
        serviceInstance.setAttributeInstances(List.of(firmware));
        Subscription subscription = new Subscription();
        subscription.setCode("SUB-1");
        subscription.setServiceInstances(List.of(serviceInstance));
        ChargeInstance charge = new ChargeInstance();
        charge.setCfValue("CF_OS_COMMAND_POST", "10");
        RatedTransaction rated = new RatedTransaction();
        rated.setChargeInstance(charge);
        rated.setStartDate(new Date());
        rated.setEndDate(new Date());
        InvoiceLine line = new InvoiceLine();
        line.setSubscription(subscription);
        line.setRatedTransactions(List.of(rated));
        // Only the quantity is checked in the posted order item; the unit price and the amount
        // with tax are set independently and are not asserted here.
        line.setQuantity(new BigDecimal("3"));
        line.setUnitPrice(new BigDecimal("12.50"));
        line.setAmountWithTax(new BigDecimal("45.00"));

        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber(number);
        invoice.setInvoiceDate(new Date());
        invoice.setAuditable(new Auditable("test"));
        invoice.setBillingAccount(billingAccount);
        invoice.setInvoiceLines(List.of(line));
        return invoice;
    }
}

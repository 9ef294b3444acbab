/*
 * Checks the CSV export of an invoice's terminals. One billing account, user account, subscription
 * and self-declaration instance carry two DESK5000 terminals. Each terminal has a TerminalHistory
 * activation date, one on 10 February 2026 and one on 10 January 2026. With a last transaction
 * date of 10 March 2026, only the February terminal must appear. An invoice id that matches no
 * invoice must give the header row alone.
 */
package org.cyberix.api.rest.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.cyberix.model.Terminal;
import org.cyberix.model.TerminalHistory;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /invoice/exportTerminals over HTTP on the served runtime. */
class InvoiceTermRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    /**
     * Builds noon in the system time zone, which is why the exported last column reads
     * 2026-02-10T12:00.
     */
    private static Date at(int year, int month, int day) {
        return Date.from(LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Returns the whole response rather than just the body, because the test also checks the
     * status and the Content-Disposition header. It asserts nothing itself.
     */
    private static HttpResponse<String> post(String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/invoice/exportTerminals"))
            .header("Content-Type", "application/json").header("Accept", "text/csv").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void exportsTerminalsActivatedInMonthBeforeLastTransactionAndOnlyHeaderForUnknownInvoice() throws Exception {
        Long invoiceId = Jpa.inNewTransaction(() -> {
            BillingAccount account = new BillingAccount();
            account.setCode("BA_INVT_REST");
            Jpa.entityManager().persist(account);
            UserAccount user = new UserAccount();
            user.setCode("UA_INVT_REST");
            user.setDescription("Client Invoice REST");
            user.setBillingAccount(account);
            Jpa.entityManager().persist(user);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_INVT_REST");
            subscription.setUserAccount(user);
            Jpa.entityManager().persist(subscription);
            ServiceInstance instance = new ServiceInstance();
            instance.setCode("PR_SELF_DECLARATION");
            instance.setQuantity(BigDecimal.ONE);
            instance.setSubscription(subscription);
            Jpa.entityManager().persist(instance);
            for (String serial : new String[] { "SN_INVT_FEB", "SN_INVT_JAN" }) {
                Terminal terminal = new Terminal();
                terminal.setSerialNumber1(serial);
                terminal.setType("DESK5000");
                terminal.setBillingAccount(account);
                terminal.setSubscription(subscription);
                terminal.setServiceInstance(instance);
                Jpa.entityManager().persist(terminal);
                TerminalHistory history = new TerminalHistory();
                history.setTerminal(terminal);
                history.setActivationDate(serial.endsWith("FEB") ? at(2026, 2, 10) : at(2026, 1, 10));
                Jpa.entityManager().persist(history);
            }
            Invoice invoice = new Invoice();
            invoice.setBillingAccount(account);
            Jpa.entityManager().persist(invoice);
            return invoice.getId();
        });
        // The last transaction date is sent as this Date's millisecond value.
        long lastTransaction = at(2026, 3, 10).getTime();

        // The invoice id goes as a JSON string, and csvHeader gives both the header row and the
        // column order.
        HttpResponse<String> csv = post("{\"invoiceId\":\"" + invoiceId + "\",\"invoiceLastTransactionDate\":" + lastTransaction
            + ",\"csvHeader\":[\"Client\",\"Code\",\"Contrat\",\"Produit\",\"Serie\",\"Premier mois\",\"Derniere connexion\"]}");
        assertEquals(200, csv.statusCode(), csv.body());
        assertEquals("attachment; filename=terminaux.csv", csv.headers().firstValue("Content-Disposition").orElse(null));
        assertTrue(csv.body().startsWith("\"Client\";\"Code\";"), csv.body());
        // Fields are quoted and separated by semicolons. In order: user account description, user
        // account code, subscription code, terminal type, serial, activation month as MM/yyyy, and
        // activation date-time.
        assertTrue(csv.body().contains("\"Client Invoice REST\";\"UA_INVT_REST\";\"SUB_INVT_REST\";\"DESK5000\";\"SN_INVT_FEB\";\"02/2026\";\"2026-02-10T12:00\""),
            csv.body());
        // The January activation is not in February, the month before the March last transaction,
        // so its terminal is left out.
        assertTrue(!csv.body().contains("SN_INVT_JAN"), csv.body());

        // Adding 100000 to the new id aims at an id with no invoice. The export still succeeds,
        // returning just the header line with its newline.
        HttpResponse<String> unknown = post("{\"invoiceId\":\"" + (invoiceId + 100000) + "\",\"invoiceLastTransactionDate\":" + lastTransaction
            + ",\"csvHeader\":[\"Client\",\"Serie\"]}");
        assertEquals(200, unknown.statusCode(), unknown.body());
        assertEquals("\"Client\";\"Serie\"\n", unknown.body());
    }
}

package com.obroto.mulesoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs EinvoiceInvoiceJobScript (AbsractEinvoiceTemplateJobScript) in SFTP and API mode: its XML build script and
 * MulesoftAPICallScript talk to a small Mulesoft on localhost that issues tokens and accepts invoices posted with one.
 */
class EinvoiceInvoiceJobScriptTest {

    private static final Set<String> ISSUED_TOKENS = ConcurrentHashMap.newKeySet();
    private static HttpServer mulesoft;

    @BeforeAll
    static void boot() throws Exception {
        if (System.getProperty("providers.rootDir") == null) {
            System.setProperty("providers.rootDir", Files.createTempDirectory("einvoice").toString());
        }
        TestPlatform.boot();
        mulesoft = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mulesoft.createContext("/token", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.contains("\"client_secret\":\"s3cret\"")) {
                answer(exchange, 401, "{\"error\":\"invalid_client\"}");
                return;
            }
            String token = "T" + System.nanoTime();
            ISSUED_TOKENS.add(token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":3600}");
        });
        mulesoft.createContext("/invoices", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !ISSUED_TOKENS.contains(auth.substring("Bearer ".length()))) {
                answer(exchange, 401, "unauthorized");
                return;
            }
            Matcher number = Pattern.compile("<InvoiceNumber>([^<]*)</InvoiceNumber>")
                .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!number.find() || !number.group(1).equals(exchange.getRequestHeaders().getFirst("invoiceNumber"))) {
                answer(exchange, 400, "bad invoice");
                return;
            }
            answer(exchange, 201, "{\"submissionId\":\"SUB-" + number.group(1) + "-" + exchange.getRequestHeaders().getFirst("seller") + "\",\"status\":\"DEPOSEE\"}");
        });
        mulesoft.start();
        String base = "http://localhost:" + mulesoft.getAddress().getPort();
        System.setProperty("mulesoft.token.url", base + "/token");
        System.setProperty("mulesoft.invoice.url", base + "/invoices");
        System.setProperty("mulesoft.client.id", "cyberix");
        System.setProperty("mulesoft.client.secret", "s3cret");
    }

    @AfterAll
    static void stop() {
        mulesoft.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void writesAndPostsTheInvoiceThenRecordsItsSubmission() throws Exception {
        String number = "FAC" + System.nanoTime();
        Object[] ids = Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1)
                .getSingleResult();
            Seller seller = new Seller();
            seller.setCode("SELLER_EINV");
            Jpa.entityManager().persist(seller);
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber(number);
            invoice.setSeller(seller);
            invoice.setAmountWithTax(new BigDecimal("120"));
            Jpa.entityManager().persist(invoice);
            return new Object[] { invoice.getId(), provider.getCode() };
        });
        Long invoiceId = (Long) ids[0];

        Map<String, Object> context = new HashMap<>();
        context.put("mode_envoi", "SFTP,API");
        context.put("record", BigInteger.valueOf(invoiceId));
        context.put("xmlBaseDirectory", "einvoice-test");
        context = ScriptRunner.run("EinvoiceInvoiceJobScript", context);

        assertEquals("OK : " + number, context.get(Script.JOB_RESULT_REPORT));
        Invoice invoice = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Invoice.class, invoiceId));
        assertEquals("ENVOYE", invoice.getCfValue("cf_inv_einvoice_status"));
        Object[] connect = Jpa.inNewTransaction(() -> (Object[]) Jpa.entityManager()
            .createNativeQuery("select submission_id, sending_status, invoice_number from ct_einvoice_connect where billing_invoice_id = :id")
            .setParameter("id", invoiceId).getSingleResult());
        assertEquals("SUB-" + number + "-SELLER_EINV", connect[0]);
        assertEquals("DEPOSEE", connect[1]);
        Date now = new Date();
        Path xml = Paths.get(ParamBean.getInstance().getChrootDir((String) ids[1]), "einvoice-test", new SimpleDateFormat("yyyyMM").format(now),
            new SimpleDateFormat("yyyyMMdd").format(now) + "_" + number + ".xml");
        assertTrue(Files.readString(xml).contains("<AmountWithTax>120.00</AmountWithTax>"), xml.toString());
    }
}

// Stand-in for the e-invoice API (Mulesoft): issues client-credentials tokens to the clients it holds and keeps the invoices posted with a live token.
package org.cyberix.start.outside;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Token: POST {@value #TOKEN_PATH} a JSON {"grant_type":"client_credentials","client_id","client_secret"} answers
 * access_token, token_type, expires_in; 401 invalid_client for credentials it does not hold. Invoices: POST
 * {@value #INVOICE_PATH} an invoice XML with "Authorization: Bearer" a live token (else 401) and the headers seller and
 * invoiceNumber, which must be the XML's Seller and InvoiceNumber (else 400): the invoice is kept under a new
 * submission id, answered 201 {"submissionId","status":"DEPOSEE"}.
 */
public class EinvoiceApiServer extends OutsideServer {

    public static final String TOKEN_PATH = "/oauth/token";

    public static final String INVOICE_PATH = "/api/einvoices";

    private static final long TOKEN_SECONDS = 3600;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> clients = new HashMap<>();

    private final Map<String, Long> tokens = new HashMap<>();

    private final Map<String, String> invoices = new LinkedHashMap<>();

    public EinvoiceApiServer(int port) {
        super(port);
    }

    public synchronized EinvoiceApiServer client(String clientId, String secret) {
        clients.put(clientId, secret);
        return this;
    }

    public String tokenUrl() {
        return url() + TOKEN_PATH;
    }

    public String invoiceUrl() {
        return url() + INVOICE_PATH;
    }

    /** The invoices received: "seller/invoiceNumber" by submission id. */
    public synchronized Map<String, String> invoices() {
        return new LinkedHashMap<>(invoices);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return Response.json(405, "{\"error\":\"POST only\"}");
        }
        if (request.path.equals(TOKEN_PATH)) {
            JsonNode form = JSON.readTree(request.body);
            String secret = clients.get(form.path("client_id").asText());
            if (!"client_credentials".equals(form.path("grant_type").asText())) {
                return Response.json(400, "{\"error\":\"unsupported_grant_type\"}");
            }
            if (secret == null || !secret.equals(form.path("client_secret").asText())) {
                return Response.json(401, "{\"error\":\"invalid_client\"}");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
            return Response.json(200, "{\"access_token\":" + quote(token) + ",\"token_type\":\"Bearer\",\"expires_in\":" + TOKEN_SECONDS + "}");
        }
        if (!request.path.equals(INVOICE_PATH)) {
            return Response.json(404, "{\"error\":\"unknown resource\"}");
        }
        String bearer = request.header("Authorization");
        Long expiry = bearer != null && bearer.startsWith("Bearer ") ? tokens.get(bearer.substring(7)) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return Response.json(401, "{\"error\":\"invalid_token\"}");
        }
        Element invoice;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            invoice = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request.body))).getDocumentElement();
        } catch (Exception e) {
            return Response.json(400, "{\"error\":" + quote("The invoice is not XML: " + e.getMessage()) + "}");
        }
        String number = request.header("invoiceNumber");
        String seller = request.header("seller");
        if (number == null || seller == null || !number.equals(child(invoice, "InvoiceNumber")) || !seller.equals(child(invoice, "Seller"))) {
            return Response.json(400, "{\"error\":" + quote("The headers seller " + seller + " and invoiceNumber " + number + " are not those of the invoice") + "}");
        }
        String submissionId = "SUB" + String.format("%08d", invoices.size() + 1);
        invoices.put(submissionId, seller + "/" + number);
        return Response.json(201, "{\"submissionId\":" + quote(submissionId) + ",\"status\":\"DEPOSEE\"}");
    }

    private static String child(Element parent, String name) {
        return parent.getElementsByTagName(name).getLength() == 0 ? null : parent.getElementsByTagName(name).item(0).getTextContent();
    }
}

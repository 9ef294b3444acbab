// Stand-in for the invoice-export middleware (BizTalk): takes the orders posted with the Basic credentials it holds and answers its business feedback.
package org.cyberix.start.outside;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST an {"Order":{…}} document with "Authorization: Basic" credentials it holds (else 401). The order is accepted
 * (GlobalStatus "S", an InternalReference of its own) when it has an ExternalReferenceDocument not received before, a
 * Sold-To partner with an id and at least one order item with a material and a positive quantity; otherwise it is
 * refused (GlobalStatus "E") with the reason in the first detail message. Accepted orders are kept by
 * ExternalReferenceDocument.
 */
public class BiztalkMiddleware extends OutsideServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> credentials = new HashMap<>();

    private final Map<String, JsonNode> orders = new LinkedHashMap<>();

    public BiztalkMiddleware(int port) {
        super(port);
    }

    public synchronized BiztalkMiddleware credentials(String user, String password) {
        credentials.put(user, password);
        return this;
    }

    /** Accepted orders by ExternalReferenceDocument, with their internal reference under "InternalReference". */
    public synchronized Map<String, JsonNode> orders() {
        return new LinkedHashMap<>(orders);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        String auth = request.header("Authorization");
        String decoded = auth != null && auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
            : "";
        int colon = decoded.indexOf(':');
        if (colon < 0 || !decoded.substring(colon + 1).equals(credentials.get(decoded.substring(0, colon)))) {
            return new Response(401, "text/plain;charset=utf-8", "Unauthorized");
        }
        if (!"POST".equals(request.method)) {
            return new Response(405, "text/plain;charset=utf-8", "POST only");
        }
        JsonNode order;
        try {
            order = JSON.readTree(request.body).path("Order");
        } catch (Exception e) {
            return feedback("E", "", "E001", "The document is not JSON");
        }
        String reference = order.path("ExternalReferenceDocument").asText("");
        if (reference.isEmpty()) {
            return feedback("E", "", "E002", "ExternalReferenceDocument is missing");
        }
        if (orders.containsKey(reference)) {
            return feedback("E", orders.get(reference).path("InternalReference").asText(), "E003", "Document " + reference + " was already received");
        }
        String soldTo = null;
        for (JsonNode partners : order.path("Partners")) {
            if ("Sold-To".equals(partners.path("Partner").path("@role").asText())) {
                soldTo = partners.path("Partner").path("Id").asText(null);
            }
        }
        if (soldTo == null || soldTo.isEmpty()) {
            return feedback("E", "", "E004", "Sold-To partner is missing");
        }
        List<String> itemErrors = new ArrayList<>();
        JsonNode items = order.path("OrderItems").path("OrderItem");
        for (JsonNode item : items) {
            int quantity;
            try {
                quantity = Integer.parseInt(item.path("Quantity").asText(""));
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            if (item.path("Material").asText("").isEmpty() || quantity <= 0) {
                itemErrors.add(item.path("@id").asText("?"));
            }
        }
        if (items.size() == 0) {
            return feedback("E", "", "E005", "The order has no item");
        }
        if (!itemErrors.isEmpty()) {
            return feedback("E", "", "E006", "Order items without material or quantity: " + String.join(", ", itemErrors));
        }
        String internalReference = "BTK" + String.format("%08d", orders.size() + 1);
        com.fasterxml.jackson.databind.node.ObjectNode kept = ((com.fasterxml.jackson.databind.node.ObjectNode) order).deepCopy();
        kept.put("InternalReference", internalReference);
        orders.put(reference, kept);
        return feedback("S", internalReference, "000", "Order " + reference + " received for " + soldTo);
    }

    private static Response feedback(String status, String internalReference, String code, String message) {
        return Response.json(200, "{\"GlobalStatus\":" + quote(status) + ",\"BusinessFeedbacks\":{\"BusinessFeedback\":[{\"Status\":" + quote(status)
            + ",\"InternalReference\":" + quote(internalReference) + ",\"Details\":{\"Detail\":[{\"Code\":" + quote(code) + ",\"Message\":" + quote(message)
            + "}]}}]}}");
    }
}

/*
 * Checks PaytweakUtils against a local PaytweakServer that knows one key pair and records each
 * request and each stored link. A successful call must send the public key in a header, post to
 * links/ on its third request, and return OK, the order id and the server's url. A repeated order
 * id must come back KO, and so must a wrong private key, with one stored link left at the end.
 */
package com.obroto.relance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.PaytweakServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PaytweakUtils (hello / verify handshake, then links) against the payment-link API replacement on localhost. */
class PaytweakUtilsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void handshakesWithTheKeysThenCreatesTheLinkAndReadsItsUrl() throws Exception {
        // Port 0 lets the system pick a free port. Try-with-resources stops the server even when
        // an assertion fails.
        try (PaytweakServer paytweak = new PaytweakServer(0).keyPair("pub-123", "priv-456")) {
            PaytweakUtils utils = new PaytweakUtils(paytweak.url() + "/v1/", "pub-123", "priv-456");

            Map<String, String> link = utils.createLinkPayment(new StringEntity("order_id=REL-0001&amount=42.50&email=jean%40example.org"));

            assertEquals("pub-123", paytweak.requests().get(0).header("Paytweak-API-KEY"));
            // Index 2 is the third recorded request, so two requests come before the link post.
            assertEquals("/v1/links/", paytweak.requests().get(2).path);
            assertEquals("OK", link.get("code"));
            assertEquals("REL-0001", link.get("order_id"));
            assertEquals(paytweak.links().get("REL-0001").get("url"), link.get("url"));
            assertEquals("42.50", paytweak.links().get("REL-0001").get("amount"));
            // A second link for an order id the server already holds is answered KO.
            assertEquals("KO", utils.createLinkPayment(new StringEntity("order_id=REL-0001&amount=42.50")).get("code"));

            // A refused verify/ leaves the refusal body as the work token, so the link is refused too.
            PaytweakUtils wrongKey = new PaytweakUtils(paytweak.url() + "/v1/", "pub-123", "other-private-key");
            assertEquals("KO", wrongKey.createLinkPayment(new StringEntity("order_id=REL-0002&amount=10")).get("code"));
            // The refused REL-0002 call stored nothing, so only REL-0001 remains.
            assertEquals(1, paytweak.links().size());
        }
    }
}

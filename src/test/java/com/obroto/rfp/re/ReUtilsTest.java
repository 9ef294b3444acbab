/*
 * Tests ReUtils: formatVersion, several updatableData comparisons, and getConnectApiNbrData
 * against a local HttpServer. The server's /count handler echoes the Authorization header back in
 * its JSON body. That proves the token is sent as "Bearer <token>" and that the response body is
 * returned unchanged.
 */
package com.obroto.rfp.re;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ReUtilsTest {

    @Test
    void comparesVersionsAndAgesAndReadsTheRemoteCount() throws Exception {
        // "V2-3" becomes "2.3", the version passed to every call below.
        String version = ReUtils.formatVersion("V2-3");
        assertEquals("2.3", version);
        // With equal first codes, the result turns on the last two arguments: "2" with "4" gives
        // true, "2" with "3" gives false.
        assertTrue(ReUtils.updatableData("M1", "M1", version, "2", "4"));
        assertFalse(ReUtils.updatableData("M1", "M1", version, "2", "3"));
        // Different codes M1 and M3 give true even with "1" and "0".
        assertTrue(ReUtils.updatableData("M1", "M3", version, "1", "0"));
        // M3 against S1 gives false.
        assertFalse(ReUtils.updatableData("M3", "S1", version, "9", "0"));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/count", exchange -> {
            // The header value is echoed inside the body, so one string comparison covers both the
            // request and the response.
            byte[] body = ("{\"auth\":\"" + exchange.getRequestHeaders().getFirst("Authorization") + "\",\"count\":12}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("{\"auth\":\"Bearer tok\",\"count\":12}",
                    ReUtils.getConnectApiNbrData("http://localhost:" + server.getAddress().getPort() + "/count", "tok"));
        } finally {
            server.stop(0);
        }
    }
}

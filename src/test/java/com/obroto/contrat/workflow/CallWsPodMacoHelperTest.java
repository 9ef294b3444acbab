/*
 * Drives CallWsPodMacoHelper and TokenManagerBean against a local MacoServer started on port 0,
 * which takes a free port. Each test writes the server's addresses and the client and user
 * credentials into system properties, clears the bean's cached token so that the first call must
 * log in, and removes the properties in finally. The server records every request, which lets the
 * tests count logins and refreshes, read the form of each token call and compare Authorization
 * headers.
 */
package com.obroto.contrat.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.enterprise.inject.spi.CDI;

import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.MacoServer;
import org.cyberix.start.outside.OutsideServer.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obroto.admin.cache.TokenManagerBean;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The MACO pod calls and their bearer token (TokenManagerBean) against the MACO replacement on localhost. */
class CallWsPodMacoHelperTest {

    /**
     * Property names in the same order as the values array each test builds, so index i pairs a
     * name with its value.
     */
    private static final String[] SETTINGS = { "maco.url", "maco.token.url", "maco.client_id", "maco.client_secret", "maco.login", "maco.passWord" };

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void renewsTheBearerTokenWithTheRefreshTokenWhenItNearsItsEnd() throws Exception {
        // 121 s of life leave one second before the 2-minute margin of the token manager.
        try (MacoServer maco = new MacoServer(0).client("billing", "client-secret").user("robot", "robot-pw").accessTokenSeconds(121)) {
            String[] values = { maco.apiUrl(), maco.tokenUrl(), "billing", "client-secret", "robot", "robot-pw" };
            for (int i = 0; i < SETTINGS.length; i++) {
                System.setProperty(SETTINGS[i], values[i]);
            }
            TokenManagerBean tokens = CDI.current().select(TokenManagerBean.class).get();
            // The bean is obtained from the container, so any token it cached during an earlier
            // test is dropped first. The request counts below assume a fresh login.
            tokens.clearToken();
            String first = tokens.getBearerAuthorization();
            // The 1.5 s pause uses up the one second left before the margin, so the next call
            // finds the token due for renewal.
            Thread.sleep(1500);
            String renewed = tokens.getBearerAuthorization();

            // Request 0 is the first login and request 1 is the renewal, which must use the
            // refresh_token grant. Two requests in all means no second password login took place.
            Request refresh = maco.requests().get(1);
            assertEquals("refresh_token", refresh.form().get("grant_type"));
            assertEquals(2, maco.requests().size());
            assertFalse(first.equals(renewed));
            assertTrue(renewed.startsWith("Bearer "));
        } finally {
            for (String s : SETTINGS) {
                System.clearProperty(s);
            }
        }
    }

    @Test
    void logsInOnceThenCreatesFindsAndUpdatesThePodMaco() throws Exception {
        try (MacoServer maco = new MacoServer(0).client("billing", "client-secret").user("robot", "robot-pw")) {
            String[] values = { maco.apiUrl(), maco.tokenUrl(), "billing", "client-secret", "robot", "robot-pw" };
            for (int i = 0; i < SETTINGS.length; i++) {
                System.setProperty(SETTINGS[i], values[i]);
            }
            CDI.current().select(TokenManagerBean.class).get().clearToken();

            String created = CallWsPodMacoHelper.createPodMAco(null, "{\"extId\":\"30001234567890\",\"grid\":\"IXNEBEX\",\"power\":\"9\"}");
            // The server's reply to the creation carries the new record's id, which is used below
            // to check the lookup and the update.
            long id = new ObjectMapper().readTree(created).get("id").asLong();

            assertTrue(CallWsPodMacoHelper.verifPrmIsExist(null, CallWsPodMacoHelper.getParamJsonVerifIsExist("30001234567890", "IXNEBEX")));
            // The lookup parameters pair the pod number with a grid, so the same number with
            // another grid is not found.
            assertFalse(CallWsPodMacoHelper.verifPrmIsExist(null, CallWsPodMacoHelper.getParamJsonVerifIsExist("30001234567890", "OTHER")));
            String found = CallWsPodMacoHelper.getPodMAco(null, CallWsPodMacoHelper.getParamJsonVerifIsExist("30001234567890", "IXNEBEX"));
            assertEquals(id, new ObjectMapper().readTree(found).get(0).get("id").asLong());
            CallWsPodMacoHelper.updatePodMAco(null, id, "{\"power\":\"12\"}");

            JsonNode record = maco.records().get(id);
            assertEquals("12", record.get("power").asText());
            assertEquals("30001234567890", record.get("extId").asText());
            // One password login (client, user, scope openid) and the same bearer token on every call.
            Request login = maco.requests().get(0);
            assertEquals("password", login.form().get("grant_type"));
            assertEquals("robot", login.form().get("username"));
            assertEquals("openid", login.form().get("scope"));
            // Only one request reached the token path across the helper calls, and every call that
            // carried an Authorization header carried the same one.
            long logins = maco.requests().stream().filter(r -> r.path.equals(MacoServer.TOKEN_PATH)).count();
            assertEquals(1, logins);
            assertEquals(1, maco.requests().stream().filter(r -> r.header("Authorization") != null).map(r -> r.header("Authorization")).distinct().count());
        } finally {
            for (String s : SETTINGS) {
                System.clearProperty(s);
            }
        }
    }
}

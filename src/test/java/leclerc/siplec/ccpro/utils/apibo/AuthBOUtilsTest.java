/*
 * Starts the auth server on a free port with one account holding two application codes, and sets
 * the three DEPLOY_BO_AUTH properties to its URL and credentials. It then calls auth and checks
 * the JSON body and path sent, that the issued JWT verifies as that account, and the user and
 * application fields mapped from it. A wrong passphrase must then raise an exception that reports
 * HTTP 401 without echoing that passphrase.
 */
package leclerc.siplec.ccpro.utils.apibo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.BackOfficeAuthServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** AuthBOUtils against the back-office auth replacement on localhost, its URL and credentials from settings. */
class AuthBOUtilsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void sendsTheSettingsCredentialsAndMapsTheIssuedToken() throws Exception {
        // Port 0 lets the system choose a free port; the last two arguments are the account's
        // applications, so index 1 is EXPORT.
        try (BackOfficeAuthServer bo = new BackOfficeAuthServer(0).account("bo-deploy", "s3cret", "deploy", "Deploy Robot", "CCPRO", "EXPORT")) {
            System.setProperty("DEPLOY_BO_AUTH_URL", bo.url() + "/api/auth");
            System.setProperty("DEPLOY_BO_AUTH_ID", "bo-deploy");
            System.setProperty("DEPLOY_BO_AUTH_PASSPHRASE", "s3cret");

            AuthBOUtils.JWTToken token = AuthBOUtils.auth();

            // requests() records what the server received, and index 0 is the single auth call.
            JsonNode sent = new ObjectMapper().readTree(bo.requests().get(0).body);
            assertEquals("bo-deploy", sent.get("id").asText());
            assertEquals("s3cret", sent.get("passphrase").asText());
            assertEquals("/api/auth", bo.requests().get(0).path);
            // verify returns the id the token was issued for.
            assertEquals("bo-deploy", bo.verify(token.jwt));
            assertEquals("deploy", token.utilisateur.get("login"));
            assertEquals("EXPORT", token.applications.get(1).get("code"));

            System.setProperty("DEPLOY_BO_AUTH_PASSPHRASE", "wrong");
            RuntimeException refused = assertThrows(RuntimeException.class, AuthBOUtils::auth);
            assertTrue(refused.getMessage().contains("HTTP 401"));
            // The error message must not contain the passphrase sent.
            assertFalse(refused.getMessage().contains("wrong"));
        } finally {
            // Clearing the properties in finally keeps later tests from reading them.
            System.clearProperty("DEPLOY_BO_AUTH_URL");
            System.clearProperty("DEPLOY_BO_AUTH_ID");
            System.clearProperty("DEPLOY_BO_AUTH_PASSPHRASE");
        }
    }
}

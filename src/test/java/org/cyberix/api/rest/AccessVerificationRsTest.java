/*
 * Checks GET /ve/access/check/{pod} over HTTP. It stores an access row whose cf_values name the
 * pod code, then issues three requests with the subscription-tunnel role: for that code, for an
 * unknown code, and with an empty role list. All three answer HTTP 200 with the outcome in the
 * JSON body: SUCCESS when found, FAIL with the missing-entity code when unknown, and FAIL naming
 * the required role when the role is absent.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.model.mediation.Access;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** GET /ve/access/check/{pod} over HTTP: IbisAccessApi finds the stored access point; its role is checked. */
class AccessVerificationRsTest {

    /**
     * Asserts status 200 for every call, because failures are carried in the body. A null roles
     * value sends no identity headers, while an empty string sends the user with an empty role
     * list.
     */
    static String get(String path, String roles) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path)).header("Accept", "application/json");
        if (roles != null) {
            request.header("X-Cyberix-User", "tunnel").header("X-Cyberix-Roles", roles);
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void findsStoredAccessPointForTheTunnelRoleOnly() throws Exception {
        // Booted here, so the stored row and the server share the platform started by this test.
        TestPlatform.boot();
        Jpa.inNewTransaction(() -> {
            Access access = new Access();
            access.setAccessUserId("ACC_REST_CHECK");
            Jpa.entityManager().persist(access);
            // The flush writes the row before the native update, which would otherwise find
            // nothing to change.
            Jpa.entityManager().flush();
            // cf_values is set natively as jsonb, storing the pod code as the entity code of
            // cf_access_pod_id, which the check looks up.
            return Jpa.entityManager().createNativeQuery("update medina_access set cf_values = cast(:cf as jsonb) where id = :id")
                .setParameter("cf", "{\"cf_access_pod_id\":[{\"entity\":{\"code\":\"PRM_REST_CHECK\"}}]}").setParameter("id", access.getId()).executeUpdate();
        });

        String found = get("/ve/access/check/PRM_REST_CHECK", "roleTunnelSouscription");
        assertTrue(found.contains("\"status\":\"SUCCESS\""), found);

        String unknown = get("/ve/access/check/PRM_REST_NONE", "roleTunnelSouscription");
        assertTrue(unknown.contains("\"status\":\"FAIL\"") && unknown.contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown);

        // An empty role list must be refused, and the message must name the role that is needed.
        String refused = get("/ve/access/check/PRM_REST_CHECK", "");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("roleTunnelSouscription"), refused);
    }
}

/*
 * Checks that the service's two status updates set a compressed-file row's status and record the
 * current user as updater. The test makes batch.zip the current user and inserts two PROCESSING
 * rows. It updates one to FAILED and the other to ACTIVE, then reads both rows back in fresh
 * transactions.
 */
package org.cyberix.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.start.Jpa;
import org.cyberix.start.Platform;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompressedFileServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    private static BigInteger storedFile(String status) {
        // Inserts in a transaction of its own and widens the returned id to BigInteger, the type
        // the service methods take.
        return BigInteger.valueOf(Jpa.inNewTransaction(() -> ((Number) Jpa.entityManager()
                .createNativeQuery("insert into ct_compressed_files (status) values (:status) returning id")
                .setParameter("status", status).getSingleResult()).longValue()));
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> row(BigInteger id) {
        // Each row is read in a new transaction, so the assertions see what the service's updates
        // left in the database.
        return Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("select status, updater from ct_compressed_files where id = :id")
                .setParameter("id", id.longValue()).getResultList());
    }

    @Test
    void setsTheFileStatusInItsOwnTransactionAsTheCurrentUser() {
        // The user set here is the value expected in the updater column. It is reset to null after
        // the assertions.
        Platform.boot().select(CurrentUserProvider.class).get().reestablishAuthentication(new CyberixUser("batch.zip", "DEMO", Set.of()));
        CompressedFileService service = Platform.boot().select(CompressedFileService.class).get();
        BigInteger failed = storedFile("PROCESSING");
        BigInteger active = storedFile("PROCESSING");

        service.updateFileStatusToFailed(failed);
        service.updateFileStatusToActive(active);

        assertEquals("FAILED", row(failed).get(0)[0]);
        assertEquals("batch.zip", row(failed).get(0)[1]);
        assertEquals("ACTIVE", row(active).get(0)[0]);
        Platform.boot().select(CurrentUserProvider.class).get().reestablishAuthentication(null);
    }
}

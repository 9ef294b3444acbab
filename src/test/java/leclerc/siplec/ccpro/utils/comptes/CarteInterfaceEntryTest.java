/*
 * Parses an account JSON file into its nested account structure, and checks that a key the
 * structure lacks makes the read fail with IOException. It then queues the original JSON as an
 * entry with status A_TRAITER and reads the stored row back by id.
 */
package leclerc.siplec.ccpro.utils.comptes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;

import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import leclerc.siplec.ccpro.utils.comptes.structuresiplec.CompteSiplec;
import leclerc.siplec.ccpro.utils.comptes.structuresiplec.FileCompte;

class CarteInterfaceEntryTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void readsAnAccountFileAndQueuesItsContentForProcessing(@TempDir Path dir) throws Exception {
        String content = "{\"comptes\":[{\"idContratBo\":\"BO-123\",\"customer\":{\"raisonSociale\":\"TRANSPORTS DUPONT\",\"compteGroupe\":true},"
                + "\"paymentMethod\":{\"iban\":\"FR7630006000011234567890189\",\"rum\":\"BO-123-M-1\"},"
                + "\"contact\":[{\"emailAddress\":\"compta@dupont.fr\",\"contactActif\":true}]}]}";
        File file = dir.resolve("comptes_20240305.json").toFile();
        Files.writeString(file.toPath(), content);

        // comptes is read as an array, so the first account is at index 0; customer, payment
        // method and the contact list come from the nested JSON objects.
        CompteSiplec compte = FileCompte.ofFile(file).comptes[0];
        assertEquals("BO-123", compte.getIdContratBo());
        assertEquals("TRANSPORTS DUPONT", compte.getCustomer().getRaisonSociale());
        assertEquals("BO-123-M-1", compte.getPaymentMethod().getRum());
        assertEquals("compta@dupont.fr", compte.getContact().get(0).getEmailAddress());
        // The file now holds idContrat instead of idContratBo, and reading it is expected to fail
        // rather than skip the key.
        Files.writeString(file.toPath(), "{\"comptes\":[{\"idContrat\":\"BO-124\"}]}");
        assertThrows(IOException.class, () -> FileCompte.ofFile(file));

        CustomTableService tables = new CustomTableService();
        CarteInterfaceEntry entry = new CarteInterfaceEntry(tables, new HashMap<>());
        entry.cf_nom_fichier(file.getName());
        // The entry keeps the first, valid JSON held in content, not the file's rewritten text.
        entry.cf_contenu(content);
        entry.cf_date_demande(new Date());
        entry.cf_statut(CarteInterfaceEntry.STATUT.A_TRAITER);
        Jpa.inNewTransaction(() -> {
            entry.save();
            return null;
        });
        // findById returns the row map, which is wrapped in a new entry to read its typed fields.
        CarteInterfaceEntry stored = new CarteInterfaceEntry(tables,
                Jpa.inNewTransaction(() -> tables.findById(CarteInterfaceEntry.CTNAME, entry.id().longValue())));
        assertEquals(CarteInterfaceEntry.STATUT.A_TRAITER, stored.cf_statut());
        assertEquals(content, stored.cf_contenu());
    }
}

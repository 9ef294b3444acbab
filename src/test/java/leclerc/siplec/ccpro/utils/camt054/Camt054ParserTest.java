/*
 * Checks the camt.054 reject flow end to end. A small camt.054.001.02 document with two
 * notifications is written to a temporary folder and parsed. Then a file record, a reject pointing
 * at it and a reject motive are stored in one transaction. Each is read back in its own
 * transaction through listImporte, findById and listByCode, so a new reject must default to the
 * imported status and link to its file by id.
 */
package leclerc.siplec.ccpro.utils.camt054;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import leclerc.siplec.ccpro.utils.camt054.generated.Document;

class Camt054ParserTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void readsTheRejectFileAndRecordsItsRejects(@TempDir Path dir) throws Exception {
        File file = dir.resolve("camt054_rejets.xml").toFile();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:camt.054.001.02\"><BkToCstmrDbtCdtNtfctn>"
                + "<GrpHdr><MsgId>MSG-1</MsgId><CreDtTm>2024-03-05T08:00:00</CreDtTm></GrpHdr>"
                + "<Ntfctn><Id>N1</Id></Ntfctn><Ntfctn><Id>N2</Id></Ntfctn>"
                + "</BkToCstmrDbtCdtNtfctn></Document>");

        Document document = Camt054Parser.parse(file);
        assertEquals(2, document.getBkToCstmrDbtCdtNtfctn().getNtfctn().size());
        assertThrows(IllegalArgumentException.class, () -> Camt054Parser.parse(dir.resolve("absent.xml").toFile()));

        CustomTableService tables = new CustomTableService();
        String end2end = "E2E-" + System.nanoTime();
        // The remainder of nanoTime modulo 100000 keeps the motive between M0 and M99999; for
        // example 123456789 gives M56789.
        String motif = "M" + (System.nanoTime() % 100000);
        CAMT054_rejets rejet = Jpa.inNewTransaction(() -> {
            CAMT054_fichiers fichier = new CAMT054_fichiers(tables, file.getName(), new Date(), null, BigInteger.ONE);
            // The file must be saved before the reject is built, because the reject stores
            // fichier.id() as its source.
            fichier.save();
            CAMT054_rejets r = new CAMT054_rejets(tables, new Date(), "FR7630006000011234567890189", end2end, fichier.id(), motif);
            r.save();
            Map<String, Object> m = new HashMap<>();
            m.put(CAMT054_motifs.codeRejet, motif);
            m.put(CAMT054_motifs.reject_fees, true);
            new CAMT054_motifs(tables, m).save();
            return r;
        });

        // The nanoTime-based end-to-end id picks this run's reject out of every imported one. No
        // status was ever set on it, so finding it here shows that a new reject starts as IMPORTE.
        CAMT054_rejets stored = Jpa.inNewTransaction(() -> CAMT054_rejets.listImporte(tables)).stream()
                .filter(r -> end2end.equals(r.end2endId())).findFirst().orElseThrow();
        assertEquals(CAMT054_rejets.STATUT.IMPORTE, stored.statut());
        assertEquals(rejet.fichiersource(), stored.fichiersource());
        assertEquals(file.getName(), Jpa.inNewTransaction(() -> CAMT054_fichiers.findById(tables, stored.fichiersource().longValue())).filename());
        // listByCode is keyed by motive code, so the reject's motif_rejet must find the motive
        // saved with reject_fees set.
        assertTrue(Jpa.inNewTransaction(() -> CAMT054_motifs.listByCode(tables)).get(stored.motif_rejet()).reject_fees());
        assertEquals("le motif de rejet " + motif + " du rejet n'est pas présent dans la table des motifs",
                CAMT054_rejets.CODE_ERREUR.ERREUR_MOTIF.message(stored));
    }
}

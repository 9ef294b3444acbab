/*
 * Parses an acknowledgement report whose global return code is KO and checks its text and numeric
 * fields. It then records the report as an ack with the document number and return code, reads it
 * back by id, and checks the KO outcome and its message.
 */
package leclerc.siplec.ccpro.utils.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import leclerc.siplec.ccpro.utils.logilec.generated.InvoiceManagerReport;

class LogilecAckParserTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void readsTheAcknowledgementAndRecordsItsOutcome(@TempDir Path dir) throws Exception {
        File file = dir.resolve("ack_F2024001.xml").toFile();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<InvoiceManagerReport>"
                + "<GlobalReturnCode>KO</GlobalReturnCode>"
                + "<Document><DocumentNumber>F2024001</DocumentNumber><InterchangeNumber>42</InterchangeNumber>"
                + "<SenderId>3012345678901</SenderId><RecipientId>3098765432109</RecipientId><DocumentType>380</DocumentType>"
                + "<DocumentFunction>9</DocumentFunction><DocumentReturnCode>E12</DocumentReturnCode>"
                + "<OutputFile>F2024001.edi</OutputFile><SendDate>20240305</SendDate></Document></InvoiceManagerReport>");

        InvoiceManagerReport report = LogilecAckParser.parse(file);
        assertEquals("KO", report.getGlobalReturnCode());
        InvoiceManagerReport.Document document = report.getDocument().get(0);
        assertEquals("F2024001", document.getDocumentNumber());
        // SenderId and DocumentType are compared with a long and an int, so the report is expected
        // to hold them as numbers, not text.
        assertEquals(3012345678901L, document.getSenderId());
        assertEquals(380, document.getDocumentType());

        CustomTableService tables = new CustomTableService();
        // The ack is built from the report: the file name, the global return code, the document's
        // own return code E12, and the outcome ERREUR_NOT_OK chosen here for the KO global code.
        LOGILEC_ack ack = new LOGILEC_ack(tables, file.getName(), report.getGlobalReturnCode(), document.getDocumentReturnCode(),
                new Date(), LOGILEC_ack.ERREUR_FICHIER.ERREUR_NOT_OK);
        ack.numFacture(document.getDocumentNumber());
        Jpa.inNewTransaction(() -> {
            ack.save();
            return null;
        });
        LOGILEC_ack stored = Jpa.inNewTransaction(() -> LOGILEC_ack.finhdById(tables, ack.id().longValue()));
        assertEquals("F2024001", stored.numFacture());
        // retour holds the document return code E12, passed third to the constructor, not the
        // global KO.
        assertEquals("E12", stored.retour());
        assertEquals(LOGILEC_ack.ERREUR_FICHIER.ERREUR_NOT_OK, stored.erreurFichier());
        assertEquals("La valeur GlobalReturnCode est non OK", stored.erreurFichier().message(report));
    }
}

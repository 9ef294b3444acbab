/*
 * Typed view over one row of ct_camt054_rejets, a single rejection with its end-to-end id, debtor
 * IBAN, operation date, rejection reason and source file, plus ao and wo ids, a status and an
 * error code. New rows start in STATUT.IMPORTE, and listImporte returns the rows still in that
 * status. Both enums are stored as their names and turned back with valueOf on read, so the column
 * text must match a constant name. The Long setters convert to BigInteger and delegate, so both
 * overloads write the same entry.
 */
package leclerc.siplec.ccpro.utils.camt054;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.service.custom.CustomTableService;

public class CAMT054_rejets extends CTEntry {
    public static final String CTNAME = "ct_camt054_rejets";

    // /!\ must be lowercase
    public static final String end2end_id = "end2end_id";
    public static final String ao_invoice_id = "ao_invoice_id";
    public static final String ao_payment_id = "ao_payment_id";
    public static final String statut = "statut";
    public static final String code_erreur = "code_erreur";
    public static final String wo_fee_id = "wo_fee_id";
    public static final String motif_rejet = "motif_rejet";
    public static final String ao_reject_id = "ao_reject_id";
    public static final String date_operation = "date_operation";
    public static final String date_representation = "date_representation";
    public static final String dbtIBAN = "dbt_iban";
    public static final String fichiersource = "fichier_source";

    public CAMT054_rejets(CustomTableService customTableService, Map<String, Object> fields) {
        super(customTableService, fields);
    }

    /**
     * Builds a new in-memory row; the ao ids, wo_fee_id, code_erreur and date_representation stay
     * unset until their setters are called.
     */
    public CAMT054_rejets(CustomTableService customTableService, Date date_operation, String dbtIBAN, String end2endId, BigInteger fichierSource, String motif_rejet) {
        this(customTableService, new HashMap<>());

        date_operation(date_operation);
        dbtIBAN(dbtIBAN);
        end2endId(end2endId);
        fichiersource(fichierSource);
        motif_rejet(motif_rejet);

        // Every row created here starts as IMPORTE, which is the status listImporte selects.
        statut(STATUT.IMPORTE);
    }

    @Override
    public String getCTName() {
        return CTNAME;
    }

    /**
     * Stored as the constant name, so renaming a constant changes which stored rows listImporte
     * matches and makes valueOf fail on rows holding the old name.
     */
    public enum STATUT {
        IMPORTE,
        APPLIQUE,
        ERREUR,
    }


    /**
     * Per-row processing errors; unlike the file-level enum, several messages embed the row's own
     * end-to-end id or rejection reason, so message needs the row it describes.
     */
    public enum CODE_ERREUR {
        ERREUR_CHARGEREJET {
            @Override
            public String message(CAMT054_rejets rejet) {
                return "impossible de trouver la charge à appliquer pour un frais de rejet";
            }
        },
        ERREUR_CONTRATCLIENT {
            @Override
            public String message(CAMT054_rejets rejet) {
                return "impossible de déterminer la souscription unique au contrat client";
            }
        },
        ERREUR_E2EID {
            @Override
            public String message(CAMT054_rejets rejet) {
                // If end2endId is null the message reads "null" in its place, because string
                // concatenation prints null that way.
                return "le EndToEndId " + rejet.end2endId() + " du rejet ne permet pas de déterminer l'AO de type AP qui a été rejetée";
            }
        },
        ERREUR_E2EID_DUPLICATE {
            @Override
            public String message(CAMT054_rejets rejet) {
                return "le EndToEndId " + rejet.end2endId() + " du rejet est un doublon, il sera ignoré";
            }
        },
        ERREUR_MOTIF {
            @Override
            public String message(CAMT054_rejets rejet) {
                return "le motif de rejet " + rejet.motif_rejet() + " du rejet n'est pas présent dans la table des motifs";
            }
        };

        public abstract String message(CAMT054_rejets rejet);
    }


    public BigInteger ao_invoice_id() {
        return getBigInteger(ao_invoice_id);
    }

    public void ao_invoice_id(BigInteger value) {
        fields.put(ao_invoice_id, value);
    }

    public void ao_invoice_id(Long value) {
        // Unboxes value, so a null Long throws NullPointerException; storing null goes through the
        // BigInteger overload.
        ao_invoice_id(BigInteger.valueOf(value));
    }

    public BigInteger ao_payment_id() {
        return getBigInteger(ao_payment_id);
    }

    public void ao_payment_id(BigInteger value) {
        fields.put(ao_payment_id, value);
    }

    public void ao_payment_id(Long value) {
        ao_payment_id(BigInteger.valueOf(value));
    }

    public BigInteger ao_reject_id() {
        return getBigInteger(ao_reject_id);
    }

    public void ao_reject_id(BigInteger value) {
        fields.put(ao_reject_id, value);
    }

    public void ao_reject_id(Long value) {
        ao_reject_id(BigInteger.valueOf(value));
    }

    public CODE_ERREUR code_erreur() {
        String value_s = (String) fields.get(code_erreur);
        // valueOf throws IllegalArgumentException when the stored text names no CODE_ERREUR
        // constant.
        return value_s == null ? null : CODE_ERREUR.valueOf(value_s);
    }

    public void code_erreur(CODE_ERREUR state) {
        fields.put(code_erreur, state == null ? null : state.name());
    }

    public Date date_operation() {
        return (Date) fields.get(date_operation);
    }

    public void date_operation(Date value) {
        fields.put(date_operation, value);
    }

    public Date date_representation() {
        return (Date) fields.get(date_representation);
    }

    public void date_representation(Date value) {
        fields.put(date_representation, value);
    }

    public String dbtIBAN() {
        return (String) fields.get(dbtIBAN);
    }

    public void dbtIBAN(String value) {
        fields.put(dbtIBAN, value);
    }

    public String end2endId() {
        return (String) fields.get(end2end_id);
    }

    public void end2endId(String n) {
        fields.put(end2end_id, n);
    }


    public BigInteger fichiersource() {
        return getBigInteger(fichiersource);
    }

    public void fichiersource(BigInteger value) {
        fields.put(fichiersource, value);
    }


    public String motif_rejet() {
        return (String) fields.get(motif_rejet);
    }

    public void motif_rejet(String value) {
        fields.put(motif_rejet, value);
    }

    public STATUT statut() {
        String value_s = (String) fields.get(statut);
        return value_s == null ? null : STATUT.valueOf(value_s);
    }

    public void statut(STATUT state) {
        fields.put(statut, state == null ? null : state.name());
    }

    public BigInteger wo_fee_id() {
        return getBigInteger(wo_fee_id);
    }

    public void wo_fee_id(BigInteger value) {
        fields.put(wo_fee_id, value);
    }


    // Helpers
    public static List<CAMT054_rejets> listImporte(CustomTableService customTableService) {
        Map<String, Object> filters = new HashMap<>();
        // The filter compares the statut column with the text "IMPORTE", matching how
        // statut(STATUT) stores the enum name.
        filters.put(statut, STATUT.IMPORTE.name());
        // Each map is wrapped in a new view, and Stream.toList returns an unmodifiable list.
        return customTableService.list(CTNAME, new PaginationConfiguration(filters))
                .stream()
                .map(m -> new CAMT054_rejets(customTableService, m))
                .toList();
    }
}

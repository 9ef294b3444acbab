/*
 * Wraps one row of the custom table ct_camt054_fichiers as a typed view over the inherited fields
 * map, recording for a processed file its name, processing date, file-level error and rejection
 * count. Rows either come from the table through findById, which wraps the stored map, or are
 * built in memory by the five-argument constructor. The error is kept as its enum name and
 * converted back on read, so the stored text must match an ERREUR_FICHIER constant.
 */
package leclerc.siplec.ccpro.utils.camt054;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;
import leclerc.siplec.ccpro.utils.camt054.generated.Document;

import org.cyberix.service.custom.CustomTableService;

public class CAMT054_fichiers extends CTEntry {

    public static final String CTNAME = "ct_camt054_fichiers";

    // /!\ must be lowercase

    public static final String filename = "filename";
    public static final String dateTraitement = "date_traitement";
    public static final String erreurFichier = "erreur_fichier";
    public static final String nbRejets = "nb_rejets";

    /**
     * Used by findById to wrap a row map returned by the service.
     */
    public CAMT054_fichiers(CustomTableService customTableService, Map<String, Object> fields) {
        super(customTableService, fields);
    }

    public CAMT054_fichiers(CustomTableService customTableService, String filename, Date now, ERREUR_FICHIER erreur, BigInteger nbRejets) {
        // Starts from a new empty HashMap, which the setters below then fill in.
        this(customTableService, new HashMap<>());

        filename(filename);
        dateTraitement(now);
        erreurFichier(erreur);
        nbRejets(nbRejets);
    }

    @Override
    public String getCTName() {
        return CTNAME;
    }

    /**
     * File-level rejection reasons; each constant returns a fixed French message and ignores the
     * Document it is given.
     */
    public enum ERREUR_FICHIER {
        ERREUR_DUPLICATION {
            @Override
            public String message(Document document) {
                return "le fichier à traiter est déjà présent dans in_process/ ou archive/";
            }
        },
        ERREUR_FORMAT {
            @Override
            public String message(Document document) {
                return "erreur de format, par exemple le fichier reçu est en v10 alors que la v2 est attendue";
            }
        },
        ERREUR_COUNT_ENTRY {
            @Override
            public String message(Document document) {
                return "le compte des entrées dont CdtDbtInd est à DBIT n'est pas égale au TxsSummry> TtlDbtNtries> NbOfNtries";
            }
        },
        ERREUR_SOMME_AMT {
            @Override
            public String message(Document document) {
                return "La somme des montants des entrées dont CdtDbtInd est à DBIT n'est pas égale au TxsSummry> TtlDbtNtries> Sum";
            }
        };

        public abstract String message(Document document);
    }

    public String filename() {
        return (String) fields.get(filename);
    }

    public void filename(String value) {
        fields.put(filename, value);
    }

    public Date dateTraitement() {
        return (Date) fields.get(dateTraitement);
    }

    public void dateTraitement(Date value) {
        fields.put(dateTraitement, value);
    }

    public ERREUR_FICHIER erreurFichier() {
        String value_s = (String) fields.get(erreurFichier);
        // valueOf throws IllegalArgumentException if the stored text is not exactly one of the
        // constant names.
        return value_s == null ? null : ERREUR_FICHIER.valueOf(value_s);
    }

    public void erreurFichier(CAMT054_fichiers.ERREUR_FICHIER state) {
        // Stores the constant's name rather than the enum itself, and a null state is stored as a
        // null value.
        fields.put(erreurFichier, state == null ? null : state.name());
    }

    public BigInteger nbRejets() {
        return getBigInteger(nbRejets);
    }

    public void nbRejets(BigInteger value) {
        fields.put(nbRejets, value);
    }

    //// Helpers

    public static CAMT054_fichiers findById(CustomTableService customTableService, Long id) {
        Map<String, Object> map = customTableService.findById(CTNAME, id);
        // When the service returns null, this returns null rather than a wrapper around an empty
        // map.
        return map == null ? null : new CAMT054_fichiers(customTableService, map);
    }
}

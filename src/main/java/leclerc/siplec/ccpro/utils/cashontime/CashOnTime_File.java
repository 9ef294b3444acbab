/*
 * Wraps one row of the ct_cashontime_file custom table as a field map, with typed getters and
 * setters for file name, processing date, return text, invoice number and error kind. Every value
 * goes straight into the inherited fields map under the key constants below. The error kind is
 * stored as its enum name and turned back into a constant with valueOf. An instance is built
 * either from an existing row loaded by id through CustomTableService or fresh with the
 * five-argument constructor.
 */
package leclerc.siplec.ccpro.utils.cashontime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;
import leclerc.siplec.ccpro.utils.logilec.generated.InvoiceManagerReport;

import org.cyberix.service.custom.CustomTableService;

public class CashOnTime_File extends CTEntry {

	/**
	 * Custom table name; the constants after it are the keys each column is stored under in the
	 * fields map.
	 */
	public static final String CTNAME = "ct_cashontime_file";
    public static final String filename = "filename";
    public static final String dateTraitement = "date_traitement";
    public static final String retour = "retour";
    public static final String num_facture = "num_facture";
    public static final String erreurFichier = "erreurfichier";

    public CashOnTime_File(CustomTableService customTableService, Map<String, Object> fields) {
        super(customTableService, fields);
    }

    /**
     * Starts from an empty map and sets four of the five columns; num_facture stays unset until
     * numFacture is called.
     */
    public CashOnTime_File(CustomTableService customTableService, String nomFichier, String retour, Date now, ERREUR_FICHIER erreurFichier) {
        this(customTableService, new HashMap<>());
        filename(nomFichier);
        retour(retour);
        dateTraitement(now);
        erreurFichier(erreurFichier);
    }

    /**
     * Each kind of file error returns its own fixed French message; only the constant's name, not
     * its message, is what erreurFichier stores.
     */
    public enum ERREUR_FICHIER {
        ERREUR_DUPLICATION {
            @Override
            public String message(InvoiceManagerReport document) {
                return "le fichier à traiter est déjà présent dans in_process/ ou archive/";
            }},
        ERREUR_FORMAT {
            @Override
            public String message(InvoiceManagerReport document) {
                return "erreur de format, par exemple le fichier reçu est en v10 alors que la v2 est attendue";
            }},
        ERREUR_ENTETE {
            @Override
            public String message(InvoiceManagerReport document) {
                return "erreur de format, le fichier ne commence pas par une ligne de paiement";
            }},
        ERREUR_NOT_OK {
            @Override
            public String message(InvoiceManagerReport document) {
                return "La valeur GlobalReturnCode est non OK";
            }},
        ERREUR_CUSTOMER_ACCOUNT {
            @Override
            public String message(InvoiceManagerReport document) {
                return "Un des customer account n'existe pas";
            }},
        MATCHING_ERROR {
            @Override
            public String message(InvoiceManagerReport document) {
                return "Une erreur a été détéctée lors de l'opération de lettrage";
            }};

        public abstract String message(InvoiceManagerReport document);
    }
    
    @Override
    public String getCTName() {
        return CTNAME;
    }

    public String filename() {
        // Each getter casts the stored object, so a value of another type under the key throws
        // ClassCastException.
        return (String) fields.get(filename);
    }

    public void filename(String value) {
        fields.put(filename, value);
    }

    public Date dateTraitement() {
        // The cast expects the table service to hand back a java.util.Date for this column.
        return (Date) fields.get(dateTraitement);
    }

    public void dateTraitement(Date value) {
        fields.put(dateTraitement, value);
    }
    
    public String retour() {
        return (String) fields.get(retour);
    }

    public void retour(String value) {
        fields.put(retour, value);
    }
    
    public String numFacture() {
        return (String) fields.get(num_facture);
    }

    public void numFacture(String value) {
        fields.put(num_facture, value);
    }
    
    public ERREUR_FICHIER erreurFichier() {
        // The stored name must match a constant exactly, or valueOf throws
        // IllegalArgumentException; for example "MATCHING_ERROR " with a trailing space fails.
        String value_s = (String) fields.get(erreurFichier);
        return value_s==null ? null : ERREUR_FICHIER.valueOf(value_s);
    }
    
    public void erreurFichier(ERREUR_FICHIER state) {
        // Stores the constant's name, so ERREUR_FORMAT is kept as "ERREUR_FORMAT"; a null argument
        // stores null.
        fields.put(erreurFichier, state==null ? null : state.name());
    }


    /**
     * Returns null when findById gives null; otherwise wraps the returned map in a new entry.
     */
    public static CashOnTime_File finhdById(CustomTableService customTableService, long id) {
        Map<String, Object> map = customTableService.findById(CTNAME, id);
        return map==null ? null : new CashOnTime_File(customTableService, map);
    }
}

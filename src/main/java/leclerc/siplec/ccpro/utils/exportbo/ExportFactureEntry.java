/*
 * Typed view over one row of the custom table "itf_oc_bo_factures", with the row held as a map
 * from column name to value. Each string constant is a column key. Each pair of same-named methods
 * reads or writes that key in the inherited fields map. Text and date columns are cast directly,
 * while numeric and boolean columns go through inherited converters. Enum columns are stored as
 * their constant names and parsed back with valueOf. Setters change only the map.
 */
package leclerc.siplec.ccpro.utils.exportbo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.service.custom.CustomTableService;

// entrée de table personnalisée : regroupe un export de facture
public class ExportFactureEntry extends CTEntry {
	/**
	 * Returned by getCTName. The constants below are the keys used for every get and put on
	 * fields.
	 */
	public static final String CTNAME = "itf_oc_bo_factures";
	public static final String accept_panonceau = "accept_panonceau";
	public static final String contrat_code = "contrat_code";
	public static final String dt_synchro_oc = "dt_synchro_oc";
	public static final String dtemi = "dtemi";
	public static final String dtperdeb = "dtperdeb";
	public static final String dtperfin = "dtperfin";
	public static final String export_success = "export_success";
	public static final String facture_id = "facture_id";
	public static final String idannulation = "idannulation";
	public static final String methpaiement = "methpaiement";
	public static final String mess_erreur = "mess_erreur";
	public static final String montant_ht = "montant_ht";
	public static final String montant_ttc = "montant_ttc";
	public static final String montant_tva = "montant_tva";
	public static final String nblignesdet = "nblignesdet";
	public static final String nblignesfraisbo = "nblignesfraisbo";
	public static final String nblignesfraisoc = "nblignesfraisoc";
	public static final String nblignesprestation = "nblignesprestation";
	public static final String numero_facture = "numero_facture";
	public static final String type_client = "type_client";

	/**
	 * Hands the service and the column map to the base class. All accessors below work on the
	 * fields map that the base class exposes.
	 */
	public ExportFactureEntry(CustomTableService customTableService, Map<String, Object> fields) {
		super(customTableService, fields);
	}

	@Override
	public String getCTName() {
		return CTNAME;
	}

	/**
	 * A direct cast: if the map holds a non-String under this key, the getter throws
	 * ClassCastException instead of converting.
	 */
	public String accept_panonceau() {
		return (String) fields.get(accept_panonceau);
	}

	public void accept_panonceau(String value) {
		fields.put(accept_panonceau, value);
	}

	public String contrat_code() {
		return (String) fields.get(contrat_code);
	}

	public void contrat_code(String value) {
		fields.put(contrat_code, value);
	}

	/**
	 * Date columns are cast, not converted, so the map must already hold java.util.Date values
	 * under these keys.
	 */
	public Date dt_synchro_oc() {
		return (Date) fields.get(dt_synchro_oc);
	}

	public void dt_synchro_oc(Date value) {
		fields.put(dt_synchro_oc, value);
	}

	public Date dtemi() {
		return (Date) fields.get(dtemi);
	}

	public void dtemi(Date value) {
		fields.put(dtemi, value);
	}

	public Date dtperdeb() {
		return (Date) fields.get(dtperdeb);
	}

	public void dtperdeb(Date value) {
		fields.put(dtperdeb, value);
	}

	public Date dtperfin() {
		return (Date) fields.get(dtperfin);
	}

	public void dtperfin(Date value) {
		fields.put(dtperfin, value);
	}

	/**
	 * Stored as BigInteger ONE or ZERO rather than Boolean, so the column holds 1 for true and 0
	 * for false.
	 */
	public void export_success(boolean value) {
		fields.put(export_success, value ? BigInteger.ONE : BigInteger.ZERO);
	}

	/**
	 * Reads back through the inherited getBoolean rather than a cast, because the stored value is
	 * a BigInteger and not a Boolean.
	 */
	public boolean export_success() {
		return getBoolean(export_success);
	}

	/**
	 * Numeric columns go through getBigInteger instead of a cast, so type conversion is left to
	 * the base class.
	 */
	public BigInteger facture_id() {
		return getBigInteger(facture_id);
	}

	public void facture_id(BigInteger value) {
		fields.put(facture_id, value);
	}

	public BigInteger idannulation() {
		return getBigInteger(idannulation);
	}

	public void idannulation(BigInteger value) {
		fields.put(idannulation, value);
	}

	/**
	 * Values are persisted by name(), so renaming a constant breaks rows already stored under the
	 * old name.
	 */
	public enum METH_PAIMENT {
		CARD, CASH, CHECK, DIRECTDEBIT, PAYPAL, STRIPE, WIRETRANSFER
	}

	/**
	 * A null column gives null. A string matching no constant makes valueOf throw
	 * IllegalArgumentException. For example, "CARD" gives METH_PAIMENT.CARD.
	 */
	public METH_PAIMENT methpaiement() {
		String val_str = (String) fields.get(methpaiement);
		return val_str == null ? null : METH_PAIMENT.valueOf(val_str);
	}

	/**
	 * A null argument stores null instead of throwing, which clears the column.
	 */
	public void methpaiement(METH_PAIMENT value) {
		fields.put(methpaiement, value == null ? null : value.name());
	}

	public String mess_erreur() {
		return (String) fields.get(mess_erreur);
	}

	public void mess_erreur(String value) {
		fields.put(mess_erreur, value);
	}

	/**
	 * The three amounts are read through getBigDecimal, as with the integer columns.
	 */
	public BigDecimal montant_ht() {
		return getBigDecimal(montant_ht);
	}

	public void montant_ht(BigDecimal value) {
		fields.put(montant_ht, value);
	}

	public BigDecimal montant_ttc() {
		return getBigDecimal(montant_ttc);
	}

	public void montant_ttc(BigDecimal value) {
		fields.put(montant_ttc, value);
	}

	public BigDecimal montant_tva() {
		return getBigDecimal(montant_tva);
	}

	public void montant_tva(BigDecimal value) {
		fields.put(montant_tva, value);
	}

	public BigInteger nblignesdet() {
		return getBigInteger(nblignesdet);
	}

	public void nblignesdet(BigInteger value) {
		fields.put(nblignesdet, value);
	}

	public BigInteger nblignesfraisbo() {
		return getBigInteger(nblignesfraisbo);
	}

	public void nblignesfraisbo(BigInteger value) {
		fields.put(nblignesfraisbo, value);
	}

	public BigInteger nblignesfraisoc() {
		return getBigInteger(nblignesfraisoc);
	}

	public void nblignesfraisoc(BigInteger value) {
		fields.put(nblignesfraisoc, value);
	}

	public BigInteger nblignesprestation() {
		return getBigInteger(nblignesprestation);
	}

	public void nblignesprestation(BigInteger value) {
		fields.put(nblignesprestation, value);
	}

	public String numero_facture() {
		return (String) fields.get(numero_facture);
	}

	public void numero_facture(String value) {
		fields.put(numero_facture, value);
	}

	/**
	 * Stored by name(), like METH_PAIMENT.
	 */
	public static enum TYPECLIENT {
		SNRG, SUDC
	}

	/**
	 * Same parsing as methpaiement: null gives null, and an unknown name throws
	 * IllegalArgumentException.
	 */
	public TYPECLIENT type_client() {
		String val_str = (String) fields.get(type_client);
		return val_str == null ? null : TYPECLIENT.valueOf(val_str);
	}

	public void type_client(TYPECLIENT value) {
		fields.put(type_client, value == null ? null : value.name());
	}

}

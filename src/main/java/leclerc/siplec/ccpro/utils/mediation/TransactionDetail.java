/*
 * Wraps one row of the custom table ct_transaction_details as the inherited fields map, with a
 * typed getter and setter per column keyed by the string constants below. Enum-valued columns are
 * stored as constant names and parsed back with valueOf. CODE_ERREUR constants each test a row
 * through pass and carry the message that the code_erreur setter writes next to the code. The
 * static finders build filter maps from the same column constants and query the table through
 * CustomTableService, wrapping each result map in a TransactionDetail.
 */
package leclerc.siplec.ccpro.utils.mediation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.custom.CustomTableService;

public class TransactionDetail extends CTEntry {

	/**
	 * Table name returned by getCTName and passed as the table argument by findDuplication,
	 * findById and findByEDR.
	 */
	public static final String CT_NAME = "ct_transaction_details";

	@Override
	public String getCTName() {
		return CT_NAME;
	}

	/**
	 * The given map holds the row's column values; every setter below writes straight into it with
	 * fields.put.
	 */
	public TransactionDetail(CustomTableService customTableService, Map<String, Object> fields) {
		super(customTableService, fields);
	}

	/**
	 * Persisted in statut_autofact and statut_refact by name(), so renaming or removing a constant
	 * makes valueOf throw IllegalArgumentException for rows already holding the old name.
	 */
	public static enum FACTU_STATUS {
		IGNORER, A_VERIFIER, A_TRAITER, TRAITE, FACTURE, EXPORTE, ERREUR;
	}

	/**
	 * Each constant pairs a message with a pass check that returns true when the row satisfies
	 * that rule and false when the code applies.
	 */
	public static enum CODE_ERREUR {
		ACCEP01("Absence d'accepteur") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// Fails only when accep_code, acq_id and pasau_id are all null; any one of the
				// three being present is enough to pass.
				return !(target.accep_code() == null && target.acq_id() == null && target.pasau_id() == null);
			}
		},
		ACCESS_AUTOFACT("transcodage : access auto-facturation inconnu") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// pass always returns true, so this constant never rejects a row; ACCESS_REFACT,
				// OFFRE_AUTOFACT and OFFRE_REFACT behave the same way.
				return true;
			}
		},
		ACCESS_REFACT("transcodage : access re-facturation inconnu") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return true;
			}
		},
		BADGE01("Absence ou conflit de badge péage") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// Two conditions must both hold: with pasau_id set, at least one badge id is
				// required, and the two badge ids may never both be set. Example: pasau_id=5 with
				// no badge fails the first; pasau_id null with both badges fails the second.
				return (target.pasau_id() == null || target.badge_eurotoll_id() != null || target.badge_libert_id() != null) && !(target.badge_eurotoll_id() != null && target.badge_libert_id() != null);
			}
		},
		EUROTOLL01("Absence d'identifiant transaction Eurotoll") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// Fails only when pasau_id and badge_eurotoll_id are set but trans_eurotoll_id is
				// null; a row with only badge_libert_id is not checked here.
				return !(target.pasau_id() != null && target.badge_eurotoll_id() != null && target.trans_eurotoll_id() == null);
			}
		},
		CLIENT01("Absence d'identifiant client") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// Exclusive or: exactly one of client_id and emet_code must be set, so a row with
				// both or with neither fails.
				return (target.client_id() != null || target.emet_code() != null) && !(target.client_id() != null && target.emet_code() != null);
			}
		},
		CLIENT02("Absence d'identifiant contrat-carte") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// Only rows that have a client_id need a conca_id; rows identified by emet_code
				// pass regardless.
				return !(target.client_id() != null && target.conca_id() == null);
			}
		},
		OFFRE_AUTOFACT("transcodage : offre de l'access auto-facturation invalide") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return true;
			}
		},
		OFFRE_REFACT("transcodage : offre de l'access re-facturation invalide") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return true;
			}
		},
		PROD01("Absence d'identifiant famille produit") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_fam_id() != null;
			}
		},
		PROD02("Absence d'identifiant produit") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_id() != null;
			}
		},
		PROD03("Absence de quantité") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_qtty() != null;
			}
		},
		PROD04("couple produit et famille de produit invalide") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// acceptProd_ProdFam also returns false when either id is null, so a row failing
				// PROD01 or PROD02 fails this check too.
				return acceptProd_ProdFam(target.prod_id(), target.prod_fam_id());
			}
		},
		PROD05("Absence de libellé de produit facturé") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_fact_libelle() != null;
			}
		},
		PRIX01("Absence de prix unitaire HT") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prix_unit_ht() != null;
			}

		},
		PRIX02("Absence de prix unitaire TTC") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prix_unit_ttc() != null;
			}
		},
		PRIX03("Absence d'identifiant taux TVA") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_tva_id() != null;
			}
		},
		PRIX04("Absence de prix total HT") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prix_tot_ht() != null;
			}
		},
		PRIX05("Absence de prix total TTC") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prix_tot_ttc() != null;
			}
		},
		PRIX06("Absence de taux de TVA") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.prod_taux_tva() != null;
			}
		},
		PRIX07("Code TVA inconnu") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				// prod_tva_id is passed as is, so the predicate receives null for a row that also
				// fails PRIX03 and must cope with it.
				return taxIDChecker.test(target.prod_tva_id());
			}
		},
		TRAN01("Absence de date transaction") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.trans_date() != null;
			}
		},
		TRAN02("Absence d'identifiant détail transaction") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.trans_det_id() != null;
			}
		},
		TRAN03("Absence d'identifiant transaction") {
			@Override
			public boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker) {
				return target.trans_id() != null;
			}
		};

		/**
		 * Text copied into the message_erreur column by the code_erreur setter alongside the
		 * constant's name.
		 */
		public final String message;

		private CODE_ERREUR(String message) {
			this.message = message;
		}

		/**
		 * taxIDChecker is supplied by the caller and is consulted only by PRIX07; every other
		 * constant ignores it.
		 */
		public abstract boolean pass(TransactionDetail target, Predicate<BigInteger> taxIDChecker);
	}

	/**
	 * Each pair is {prod_id, prod_fam_id}; a product id is accepted with exactly the one family id
	 * paired with it, while one family id may serve several products.
	 */
	private static final int[][] ALLOWED_PROD_FAM_ARR = {
			{ 4601, 1401 },
			{ 4501, 1401 },
			{ 4401, 1401 },
			{ 3701, 1401 },
			{ 3601, 1401 },
			{ 3501, 1401 },
			{ 3401, 1401 },
			{ 3301, 1401 },
			{ 3201, 1401 },
			{ 3101, 1401 },
			{ 3801, 1501 },
			{ 3901, 1601 },
			{ 4001, 1701 },
			{ 4101, 1801 },
			{ 4201, 1501 },
			{ 4701, 1901 }
	};
	/**
	 * Stays null until the first acceptProd_ProdFam call, which fills it from
	 * ALLOWED_PROD_FAM_ARR.
	 */
	private static Map<Integer, Integer> ALLOWED_PROD_FAM_MAP = null;

	/**
	 * Returns true only when prod_id appears in the table and its paired family equals
	 * prod_fam_id; a null argument returns false before the map is touched.
	 */
	public static boolean acceptProd_ProdFam(BigInteger prod_id, BigInteger prod_fam_id) {
		if (prod_id == null || prod_fam_id == null)
			return false;
		// The map is filled in a local variable and assigned to the static field only once
		// complete. A repeated product id in the array would keep the last pair, since put
		// overwrites.
		if (ALLOWED_PROD_FAM_MAP == null) {
			HashMap<Integer, Integer> val = new HashMap<>();
			for (int[] arr : ALLOWED_PROD_FAM_ARR) {
				val.put(arr[0], arr[1]);
			}
			ALLOWED_PROD_FAM_MAP = val;
		}
		// Ids are compared via intValue, so they are expected within int range. Example: (3801,
		// 1501) finds 1501 and returns true; (3801, 1401) returns false; (9999, 1401) finds no
		// entry and returns false.
		Integer storedFam = ALLOWED_PROD_FAM_MAP.get(prod_id.intValue());
		return storedFam != null && storedFam.intValue() == prod_fam_id.intValue();
	}

	/**
	 * Persisted in table_retour by name() and read back with valueOf.
	 */
	public static enum TABLERETOUR {
		SNRG, SUDC
	}

	/**
	 * Column names used both as keys into fields and as filter keys in the static finders; each
	 * accessor pair below shares its constant's name.
	 */
	public static final String accep_code = "accep_code";
	public static final String acq_id = "acq_id";
	public static final String badge_eurotoll_id = "badge_eurotoll_id";
	public static final String badge_libert_id = "badge_libert_id";
	public static final String client_id = "client_id";
	public static final String code_erreur = "code_erreur";
	public static final String conca_id = "conca_id";
	public static final String edr_accep = "edr_accep";
	public static final String edr_client = "edr_client";
	public static final String emet_code = "emet_code";
	public static final String fact_autofact_code = "fact_autofact_code";
	public static final String fact_refact_code = "fact_refact_code";
	public static final String is_station_pref = "is_station_pref";
	public static final String message_erreur = "message_erreur";
	public static final String pasau_id = "pasau_id";
	public static final String prod_fam_id = "prod_fam_id";
	public static final String prod_fact_libelle = "prod_fact_libelle";
	public static final String prod_id = "prod_id";
	public static final String prod_qtty = "prod_qtty";
	public static final String prod_taux_tva = "prod_taux_tva";
	public static final String prod_tva_id = "prod_tva_id";
	public static final String prix_unit_ht = "prix_unit_ht";
	public static final String prix_unit_ttc = "prix_unit_ttc";
	public static final String prix_tot_ht = "prix_tot_ht";
	public static final String prix_tot_ttc = "prix_tot_ttc";
	public static final String statut_autofact = "statut_autofact";
	public static final String statut_refact = "statut_refact";
	public static final String table_retour = "table_retour";
	public static final String trans_eurotoll_id = "trans_eurotoll_id";
	public static final String trans_date = "trans_date";
	public static final String trans_det_id = "trans_det_id";
	public static final String trans_id = "trans_id";

	public String accep_code() {
		return (String) fields.get(accep_code);
	}

	public void accep_code(String value) {
		fields.put(accep_code, value);
	}

	public BigInteger acq_id() {
		return getBigInteger(acq_id);
	}

	public void acq_id(BigInteger value) {
		fields.put(acq_id, value);
	}

	public BigInteger badge_eurotoll_id() {
		return getBigInteger(badge_eurotoll_id);
	}

	public void badge_eurotoll_id(BigInteger value) {
		fields.put(badge_eurotoll_id, value);
	}

	public BigInteger badge_libert_id() {
		return getBigInteger(badge_libert_id);
	}

	public void badge_libert_id(BigInteger value) {
		fields.put(badge_libert_id, value);
	}

	public BigInteger client_id() {
		return getBigInteger(client_id);
	}

	public void client_id(BigInteger value) {
		fields.put(client_id, value);
	}

	/**
	 * A stored string that is not a constant name makes valueOf throw IllegalArgumentException
	 * rather than return null.
	 */
	public CODE_ERREUR code_erreur() {
		String val = (String) fields.get(code_erreur);
		return val == null ? null : CODE_ERREUR.valueOf(val);
	}

	/**
	 * Writes the code and its message together so the two columns stay in step; null clears both.
	 * message_erreur has no setter of its own.
	 */
	public void code_erreur(CODE_ERREUR value) {
		fields.put(code_erreur, value == null ? null : value.name());
		fields.put(message_erreur, value == null ? null : value.message);
	}

	public BigInteger conca_id() {
		return getBigInteger(conca_id);
	}

	public void conca_id(BigInteger value) {
		fields.put(conca_id, value);
	}

	public BigInteger edr_accep() {
		return getBigInteger(edr_accep);
	}

	public void edr_accep(BigInteger value) {
		fields.put(edr_accep, value);
	}

	public BigInteger edr_client() {
		return getBigInteger(edr_client);
	}

	public void edr_client(BigInteger value) {
		fields.put(edr_client, value);
	}

	public String emet_code() {
		return (String) fields.get(emet_code);
	}

	public void emet_code(String value) {
		fields.put(emet_code, value);
	}

	public String fact_autofact_code() {
		return (String) fields.get(fact_autofact_code);
	}

	public void fact_autofact_code(String value) {
		fields.put(fact_autofact_code, value);
	}

	public String fact_refact_code() {
		return (String) fields.get(fact_refact_code);
	}

	public void fact_refact_code(String value) {
		fields.put(fact_refact_code, value);
	}

	/**
	 * Converted by the inherited getBoolean helper, like the BigInteger columns going through
	 * getBigInteger.
	 */
	public Boolean is_station_pref() {
		return getBoolean(is_station_pref);
	}

	public void is_station_pref(Boolean value) {
		fields.put(is_station_pref, value);
	}

	public String message_erreur() {
		return (String) fields.get(message_erreur);
	}

	public BigInteger pasau_id() {
		return getBigInteger(pasau_id);
	}

	public void pasau_id(BigInteger value) {
		fields.put(pasau_id, value);
	}

	public BigInteger prod_fam_id() {
		return getBigInteger(prod_fam_id);
	}

	public void prod_fam_id(BigInteger value) {
		fields.put(prod_fam_id, value);
	}

	public String prod_fact_libelle() {
		return (String) fields.get(prod_fact_libelle);
	}

	public void prod_fact_libelle(String value) {
		fields.put(prod_fact_libelle, value);
	}

	public BigInteger prod_id() {
		return getBigInteger(prod_id);
	}

	public void prod_id(BigInteger value) {
		fields.put(prod_id, value);
	}

	/**
	 * Plain cast: the stored value must already be a BigDecimal or null, otherwise a
	 * ClassCastException is thrown; the other decimal and Date getters work the same way.
	 */
	public BigDecimal prod_qtty() {
		return (BigDecimal) fields.get(prod_qtty);
	}

	public void prod_qtty(BigDecimal value) {
		fields.put(prod_qtty, value);
	}

	public BigDecimal prod_taux_tva() {
		return (BigDecimal) fields.get(prod_taux_tva);
	}

	public void prod_taux_tva(BigDecimal value) {
		fields.put(prod_taux_tva, value);
	}

	public BigInteger prod_tva_id() {
		return getBigInteger(prod_tva_id);
	}

	public void prod_tva_id(BigInteger value) {
		fields.put(prod_tva_id, value);
	}

	public BigDecimal prix_unit_ht() {
		return (BigDecimal) fields.get(prix_unit_ht);
	}

	public void prix_unit_ht(BigDecimal value) {
		fields.put(prix_unit_ht, value);
	}

	public BigDecimal prix_unit_ttc() {
		return (BigDecimal) fields.get(prix_unit_ttc);
	}

	public void prix_unit_ttc(BigDecimal value) {
		fields.put(prix_unit_ttc, value);
	}

	public BigDecimal prix_tot_ht() {
		return (BigDecimal) fields.get(prix_tot_ht);
	}

	public void prix_tot_ht(BigDecimal value) {
		fields.put(prix_tot_ht, value);
	}

	public BigDecimal prix_tot_ttc() {
		return (BigDecimal) fields.get(prix_tot_ttc);
	}

	public void prix_tot_ttc(BigDecimal value) {
		fields.put(prix_tot_ttc, value);
	}

	public FACTU_STATUS statut_autofact() {
		// The literal key equals the statut_autofact constant, as the literal in statut_refact
		// equals its constant.
		String value_s = (String) fields.get("statut_autofact");
		return value_s == null ? null : FACTU_STATUS.valueOf(value_s);
	}

	public void statut_autofact(FACTU_STATUS state) {
		fields.put("statut_autofact", state == null ? null : state.name());
	}

	public FACTU_STATUS statut_refact() {
		String value_s = (String) fields.get("statut_refact");
		return value_s == null ? null : FACTU_STATUS.valueOf(value_s);
	}

	public void statut_refact(FACTU_STATUS state) {
		fields.put("statut_refact", state == null ? null : state.name());
	}

	public TABLERETOUR table_retour() {
		String value_s = (String) fields.get(table_retour);
		return value_s == null ? null : TABLERETOUR.valueOf(value_s);
	}

	public void table_retour(TABLERETOUR value) {
		fields.put(table_retour, value == null ? null : value.name());
	}

	public BigInteger trans_eurotoll_id() {
		return getBigInteger(trans_eurotoll_id);
	}

	public void trans_eurotoll_id(BigInteger value) {
		fields.put(trans_eurotoll_id, value);
	}

	/**
	 * Cast directly, so the map must hold a java.util.Date or null for this column.
	 */
	public Date trans_date() {
		return (Date) fields.get(trans_date);
	}

	public void trans_date(Date value) {
		fields.put(trans_date, value);
	}

	public BigInteger trans_det_id() {
		return getBigInteger(trans_det_id);
	}

	public void trans_det_id(BigInteger value) {
		fields.put(trans_det_id, value);
	}

	public BigInteger trans_id() {
		return getBigInteger(trans_id);
	}

	public void trans_id(BigInteger value) {
		fields.put(trans_id, value);
	}

	/**
	 * Builds an equality filter on four columns, trans_det_id from TTRAD_ID and emet_code from
	 * pemetteur_id. A null argument is replaced by the string "IS_NULL" instead of being left out,
	 * so all four columns are always part of the filter.
	 */
	public static boolean findDuplication(CustomTableService customTableService, BigInteger TTRAD_ID, String accep_code, BigInteger acq_id, String pemetteur_id) {
		Map<String, Object> queryvalues = new HashMap<>();
		queryvalues.put(trans_det_id, TTRAD_ID == null ? "IS_NULL" : TTRAD_ID);
		queryvalues.put(TransactionDetail.accep_code, accep_code == null ? "IS_NULL" : accep_code);
		queryvalues.put(TransactionDetail.acq_id, acq_id == null ? "IS_NULL" : acq_id);
		queryvalues.put(emet_code, pemetteur_id == null ? "IS_NULL" : pemetteur_id);

		// Lists the matching rows and reports whether any came back; the rows themselves are
		// discarded.
		List<Map<String, Object>> list = customTableService.list(CT_NAME, new PaginationConfiguration(queryvalues));
		return !list.isEmpty();
	}

	/**
	 * Returns null when the service finds no row for the id, otherwise wraps the returned map.
	 */
	public static TransactionDetail findById(CustomTableService customTableService, long id) {
		Map<String, Object> returned = customTableService.findById(CT_NAME, id);
		return returned == null ? null : new TransactionDetail(customTableService, returned);
	}

	/**
	 * accepteur picks the filter column: edr_accep when true, edr_client when false, matched
	 * against the EDR's id as a BigInteger; edr must be non-null.
	 */
	public static TransactionDetail findByEDR(CustomTableService customTableService, EDR edr, boolean accepteur) {
		Map<String, Object> filters = new HashMap<>();
		filters.put(accepteur ? edr_accep : edr_client, BigInteger.valueOf(edr.getId()));
		List<Map<String, Object>> list = customTableService.list(CT_NAME, new PaginationConfiguration(filters));
		if (!list.isEmpty()) {
			// Only the first matching row is wrapped; any further matches are ignored.
			return new TransactionDetail(customTableService, list.get(0));
		} else {
			return null;
		}
	}

}

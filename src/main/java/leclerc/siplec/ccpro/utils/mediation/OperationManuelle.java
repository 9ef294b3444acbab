/*
 * Typed view over one row of "ct_operations_manuelles", which follows a manual fee through import,
 * verification, wallet programming, valuation and export. Accessors read and write the inherited
 * fields map. The error code and the status are coupled: setting an error code writes its rendered
 * message and forces status ERREUR, while setting any other status clears both code and
 * description. Static helpers query the table through CustomTableService.list with a filter map
 * keyed by column and wrap each returned row. create fills a fresh row and saves it before
 * returning it.
 */
package leclerc.siplec.ccpro.utils.mediation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.custom.CustomTableService;

public class OperationManuelle extends CTEntry {
	public static final String CT_NAME = "ct_operations_manuelles";
	public static final String client_id = "client_id";
	public static final String code_erreur = "code_erreur";
	public static final String date_application = "date_application";
	/**
	 * Unlike the other constants, whose value equals their name, this key maps to the column
	 * "created".
	 */
	public static final String date_creation = "created";
	public static final String description_erreur = "description_erreur";
	public static final String id_bo = "id_bo";
	public static final String libelle = "libelle";
	public static final String creator = "creator";
	public static final String mnt_ht = "mnt_ht";
	public static final String mnt_ttc = "mnt_ttc";
	public static final String numero_facture = "numero_facture";
	public static final String presta_id = "presta_id";
	public static final String quantity = "quantity";
	public static final String source = "source";
	public static final String statut_frais = "statut_frais";
	public static final String tva_taux = "tva_taux";
	public static final String wallet_operation = "wallet_operation";

	@Override
	public String getCTName() {
		return CT_NAME;
	}

	public OperationManuelle(CustomTableService customTableService, Map<String, Object> fields) {
		super(customTableService, fields);
	}

	public BigInteger client_id() {
		return getBigInteger(client_id);
	}

	public void client_id(BigInteger value) {
		fields.put(client_id, value);
	}

	/**
	 * Each message is a template with ${id}, ${id_bo} or ${presta_id} placeholders, which
	 * message() fills from the target row.
	 */
	public enum CODE_ERREUR {
		FRAIS01("Absence d'identifiant de frais BO dans CT, frais ${id}"),
		FRAIS02("frais BO ${id_bo} : absence d'identifiant client"),
		FRAIS03("frais BO ${id_bo} : absence de date"),
		FRAIS04("frais BO ${id_bo} : identifiant de prestation BO invalide : ${presta_id}"),
		PRIX06("frais BO ${id_bo} : absence de prix HT"),
		PRIX07("frais BO ${id_bo} : absence de taux taxe"),
		VALO01("frais BO ${id_bo} : impossible de déterminer le client"),
		VALO02("frais BO ${id_bo} : nombre de souscriptions du client invalide"),
		VALO03("frais BO ${id_bo} : charge inconnue pour la prestation"),
		VALO04("frais BO ${id_bo} : date d'application antérieure à la souscription");

		private final String message;

		CODE_ERREUR(String message) {
			this.message = message;
		}

		/**
		 * A placeholder is replaced only when the matching value is non-null; otherwise the
		 * literal placeholder stays in the text. For example, FRAIS04 with id_bo 12 and no
		 * presta_id gives "frais BO 12 : identifiant de prestation BO invalide : ${presta_id}".
		 */
		public String message(OperationManuelle target) {
			String ret = this.message;
			// The dollar sign and braces are escaped because replaceAll treats its first argument
			// as a regular expression.
			if (target.id() != null)
				ret = ret.replaceAll("\\$\\{id\\}", target.id().toString());
			if (target.id_bo() != null)
				ret = ret.replaceAll("\\$\\{id_bo\\}", target.id_bo().toString());
			if (target.presta_id() != null)
				ret = ret.replaceAll("\\$\\{presta_id\\}", target.presta_id().toString());
			return ret;
		}

	}

	public CODE_ERREUR code_erreur() {
		String value_s = (String) fields.get(code_erreur);
		return value_s == null ? null : CODE_ERREUR.valueOf(value_s);
	}

	/**
	 * The description is rendered from the row's current id_bo and presta_id, so those must be set
	 * before the code. Passing ERREUR to statut_frais does not call back here, so there is no
	 * loop. Passing null clears code and description but leaves the status unchanged.
	 */
	public void code_erreur(CODE_ERREUR value) {
		if (value != null) {
			fields.put(code_erreur, value.name());
			description_erreur(value.message(this));
			statut_frais(FRAIS_STATUS.ERREUR);
		} else {
			fields.put(code_erreur, null);
			description_erreur(null);
		}
	}

	public Date date_application() {
		return (Date) fields.get(date_application);
	}

	public void date_application(Date value) {
		fields.put(date_application, value);
	}

	public Date date_creation() {
		return (Date) fields.get(date_creation);
	}

	public void date_creation(Date value) {
		fields.put(date_creation, value);
	}

	public String description_erreur() {
		return (String) fields.get(description_erreur);
	}

	/**
	 * Private, so the description changes only through code_erreur and always matches the stored
	 * code.
	 */
	private void description_erreur(String value) {
		fields.put(description_erreur, value);
	}

	public BigInteger id_bo() {
		return getBigInteger(id_bo);
	}

	public void id_bo(BigInteger value) {
		fields.put(id_bo, value);
	}

	public String libelle() {
		return (String) fields.get(libelle);
	}

	public void libelle(String value) {
		fields.put(libelle, value);
	}
	public String creator() {
		return (String) fields.get(creator);
	}

	public void creator(String value) {
		fields.put(creator, value);
	}


	public BigDecimal mnt_ht() {
		return getBigDecimal(mnt_ht);
	}

	public void mnt_ht(BigDecimal value) {
		fields.put(mnt_ht, value);
	}

	public BigDecimal mnt_ttc() {
		return getBigDecimal(mnt_ttc);
	}

	public void mnt_ttc(BigDecimal value) {
		fields.put(mnt_ttc, value);
	}

	public BigInteger numero_facture() {
		return getBigInteger(numero_facture);
	}

	public void numero_facture(BigInteger value) {
		fields.put(numero_facture, value);
	}

	public BigInteger presta_id() {
		return getBigInteger(presta_id);
	}

	public void presta_id(BigInteger value) {
		fields.put(presta_id, value);
	}

	public BigInteger quantity() {
		return getBigInteger(quantity);
	}

	public void quantity(BigInteger value) {
		fields.put(quantity, value);
	}

	public enum FRAIS_SOURCE {
		BO, // import facture BO
		OC // import facture OC
	}

	public FRAIS_SOURCE source() {
		String value_s = (String) fields.get(source);
		return value_s == null ? null : FRAIS_SOURCE.valueOf(value_s);
	}

	public void source(FRAIS_SOURCE value) {
		fields.put(source, value == null ? null : value.name());
	}

	/**
	 * Stored by name(), like the other enum columns.
	 */
	public enum FRAIS_STATUS {
		IMPORTE, // insertion CT faite, analyse non faite
		VERIFIE, // analyse faite
		PROGRAMME, // opération wallet créée
		PARTIEL, // à programmer plus tard
		VALORISE, // opération wallet valorisée
		EXPORTE, // Exporté dans une facture
		ERREUR, // verification non réussie
		ANNULE // Annulée : refacturation dans OC
	}

	public FRAIS_STATUS statut_frais() {
		String value_s = (String) fields.get(statut_frais);
		return value_s == null ? null : FRAIS_STATUS.valueOf(value_s);
	}

	/**
	 * Any status other than ERREUR, including null, clears the error code and description through
	 * code_erreur(null). ERREUR keeps whatever code is already set.
	 */
	public void statut_frais(FRAIS_STATUS value) {
		fields.put(statut_frais, value == null ? null : value.name());
		if (value != FRAIS_STATUS.ERREUR)
			code_erreur(null);
	}

	public BigDecimal tva_taux() {
		return getBigDecimal(tva_taux);
	}

	public void tva_taux(BigDecimal value) {
		fields.put(tva_taux, value);
	}

	public BigInteger wallet_operation() {
		return getBigInteger(wallet_operation);
	}

	public void wallet_operation(BigInteger value) {
		fields.put(wallet_operation, value);
	}

	// static section

	public static List<OperationManuelle> findByStatus(CustomTableService cts, FRAIS_STATUS status) {
		Map<String, Object> filters = new HashMap<>();
		// A null status adds no status filter, so only the table name restricts the query.
		if(status!=null) {			
		   filters.put(statut_frais, status.name());
		}
		final PaginationConfiguration configuration = new PaginationConfiguration(filters);

		List<Map<String, Object>> list = cts.list(CT_NAME, configuration);
		// Each returned map is wrapped with the same service, so the rows can be changed and saved
		// through it.
		return list.stream().map(map -> new OperationManuelle(cts, map)).collect(Collectors.toList());
	}

	public static OperationManuelle findByWalletOperation(CustomTableService customTableService,
			WalletOperation walletOperation) {
		Map<String, Object> filters = new HashMap<>();
		filters.put(wallet_operation, BigInteger.valueOf(walletOperation.getId()));
		final PaginationConfiguration configuration = new PaginationConfiguration(filters);

		List<Map<String, Object>> list = customTableService.list(CT_NAME, configuration);
		// Both zero matches and several matches give null, so callers cannot tell a missing row
		// from a duplicate.
		if (list.size() != 1) {
			return null;
		}
		return new OperationManuelle(customTableService, list.get(0));
	}

	public static OperationManuelle create(CustomTableService cts, BigInteger client_id, Date date_application,
			BigInteger id_bo, String libelle, BigDecimal mnt_ht, BigDecimal mnt_ttc, BigInteger numero_facture,
			BigInteger presta_id, BigInteger quantity, FRAIS_SOURCE source, FRAIS_STATUS statut_frais,
			BigDecimal tva_taux, BigInteger wallet_operation, Date date_creation, String creator) {
		// Starts from an empty map. Each value is written through its setter, so the status/error
		// coupling applies here too.
		OperationManuelle ret = new OperationManuelle(cts, new HashMap<String, Object>());
		ret.client_id(client_id);
		ret.date_application(date_application);
		ret.id_bo(id_bo);
		ret.libelle(libelle);
		ret.mnt_ht(mnt_ht);
		ret.mnt_ttc(mnt_ttc);
		ret.numero_facture(numero_facture);
		ret.presta_id(presta_id);
		ret.quantity(quantity);
		ret.source(source);
		// Any status except ERREUR runs code_erreur(null) on the new row. Passing ERREUR sets the
		// status without any error code or description.
		ret.statut_frais(statut_frais);
		ret.tva_taux(tva_taux);
		ret.wallet_operation(wallet_operation);
		ret.date_creation(date_creation);
		ret.creator(creator);
		// The row is saved before the method returns, so callers receive an entry that has already
		// gone through the base class's save.
		ret.save();
		return ret;
	}

	public static boolean findDuplication(CustomTableService customTableService, BigInteger fraisBOID) {
		// A null id skips the query and reports no duplicate. Otherwise the method returns true as
		// soon as at least one row with this id_bo exists.
		if (fraisBOID == null) // ne pas tester si null
			return false;
		Map<String, Object> filters = new HashMap<>();
		filters.put(id_bo, fraisBOID);
		final PaginationConfiguration configuration = new PaginationConfiguration(filters);

		List<Map<String, Object>> list = customTableService.list(CT_NAME, configuration);
		return !list.isEmpty();
	}

}

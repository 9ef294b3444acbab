/*
 * Collects shared constants: a custom-table name with two of its field names and a two-value
 * segment enum, custom-field keys prefixed cf_orderit_, cf_prv_ or cf_cus_, three outcome strings,
 * three HTTP status codes, and four error codes each paired with a French description. The String
 * fields are compile-time constants that javac copies into every class that reads them, so
 * changing a value means recompiling those classes. The Integer fields are boxed and are not
 * inlined.
 */
package com.cytemex.workflow;

/**
 * Constantes utilsées pour le workflow BPMN .
 */
public class WorkflowConstant {

	// Constantes des segments
	public static final String CT_FTA_SEGMENTS = "ct_fta_segments";
	public static final String FTA_FIELD = "fta";
	public static final String SEGMENT_FIELD = "segment";
	/**
	 * The enum constant names are the values themselves: name() returns "C5" or "C2C4" exactly,
	 * and ordinals follow declaration order, so C5 is 0.
	 */
	public enum SEGMENT_TYPE {
		C5,
		C2C4
	}

	// Constantes Misent en service
	public static final String CF_ORDERIT_REQUESTED_OPTION_TARIFAIRE = "cf_orderit_requested_option_tarifaire";
	public static final String CF_ORDERIT_TIMESTAMP_DEMANDE = "cf_orderit_timestamp_demande";
	public static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
	public static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
	/**
	 * The constant name spells "ENDIS" while the key spells "ixnebex"; code must reference the
	 * constant name as written.
	 */
	public static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
	public static final String CF_ORDERIT_REQUESTED_CALENDRIER_FOURNISSEUR = "cf_orderit_requested_calendrier_fournisseur";
	public static final String CF_PRV_CHOICE_CMD_SOUS = "cf_prv_choice_cmd_sous";
	public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR = "cf_orderit_xml_call_grid_operator";
	public static final String CF_ORDERIT_XML_RESULT_GRID_OPERATOR = "cf_orderit_xml_result_grid_operator";
	public static final String CF_ORDERIT_CASE_NUMBER = "cf_orderit_case_number";
	public static final String CF_ORDERIT_PLANNED_ACTIVATION_DATE = "cf_orderit_planned_activation_date";
	public static final String CF_ORDERIT_RETRY_COUNT = "cf_orderit_retry_count";
	/**
	 * The key reads activation_request_date while the constant reads REQUEST_DATE, so a search for
	 * the stored key text must use the key, not the constant name.
	 */
	public static final String CF_ORDERIT_REQUEST_DATE = "cf_orderit_activation_request_date";
	public static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";
	public static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
	public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";
	public static final String CF_ORDERIT_REQUESTED_ACTIVATION_DATE = "cf_orderit_requested_activation_date";
	public static final String CF_ORDERIT_CUSTOMER_CATEGORY = "cf_orderit_customer_category";
	public static final String CF_CUS_CODE_NAF = "cf_cus_code_naf";
	public static final String CF_CUS_ACTIVITY_SECTOR = "cf_cus_activity_sector";
	public static final String CF_ORDERIT_REQUESTED_FTA = "cf_orderit_requested_fta";
	public static final String CF_ORDERIT_REQUESTED_PUISSANCE_SOUSCRITE = "cf_orderit_requested_puissance_souscrite";
	/**
	 * These keys shorten puissance to puiss, so a text search for the full word finds the
	 * constants but not the stored keys. The classe_1 to classe_5 series runs parallel to the
	 * unsuffixed 1 to 5 series below.
	 */
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_CLASSE_1 = "cf_orderit_elec_puiss_souscrite_classe_1";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_CLASSE_2 = "cf_orderit_elec_puiss_souscrite_classe_2";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_CLASSE_3 = "cf_orderit_elec_puiss_souscrite_classe_3";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_CLASSE_4 = "cf_orderit_elec_puiss_souscrite_classe_4";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_CLASSE_5 = "cf_orderit_elec_puiss_souscrite_classe_5";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_1 = "cf_orderit_elec_puiss_souscrite_1";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_2 = "cf_orderit_elec_puiss_souscrite_2";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_3 = "cf_orderit_elec_puiss_souscrite_3";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_4 = "cf_orderit_elec_puiss_souscrite_4";
	public static final String CF_ORDERIT_ELEC_PUISSANCE_SOUSCRITE_5 = "cf_orderit_elec_puiss_souscrite_5";
	public static final String CF_ORDERIT_GRID_OPERATOR = "cf_orderit_grid_operator";
	public static final String CF_ORDERIT_EFFECTIVE_ACTIVATION_DATE = "cf_orderit_effective_activation_date";


	/**
	 * The outcome strings are uppercase and String.equals is case-sensitive, so "ok" does not
	 * match OK.
	 */
	public static final String OK = "OK";
	public static final String KO = "KO";
	public static final String RETRY = "RETRY";

	/**
	 * These are Integer, not int. 500, 200 and 404 lie outside the default Integer cache of -128
	 * to 127, so compare them with equals or unbox them first, since == between two boxes can be
	 * false. The 404 here differs from the 400 that OcTicketConstants holds under the same name.
	 */
	public static final Integer TECHNICAL_INTER_HTTP_ERROR_CODE = 500;
	public static final Integer HTTP_SUCCESS_CODE = 200;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 404;

	// Constantes Erreurs
	public static final String ERROR_SOUSC_001 = "ERR_SOUSC_001";
	/**
	 * The error codes use the ERR_ prefix while the constant names use ERROR_, and each code
	 * constant is followed by its _DESCRIPTION partner. The descriptions contain accented
	 * characters, so the source must be compiled as UTF-8.
	 */
	public static final String ERROR_SOUSC_001_DESCRIPTION = "Aucune requestedOptionTarifaire récupérée dans l'objet Order Item";
	public static final String ERROR_SOUSC_002 = "ERR_SOUSC_002";
	public static final String ERROR_SOUSC_002_DESCRIPTION = "Aucun IDgridOperatorContract récupérée dans l'objet Provider";
	public static final String ERROR_SOUSC_003 = "ERR_SOUSC_003";
	public static final String ERROR_SOUSC_003_DESCRIPTION = "Aucun calendrierFournisseurDemandé déterminé pour requestedOptionTarifaire & IDgridOperatorContract";
	public static final String ERROR_SOUSC_004 = "ERR_SOUSC_004";
	public static final String ERROR_SOUSC_004_DESCRIPTION = "";



}

/*
 * Collects string keys and fixed values shared by the contract and order code: custom field codes,
 * custom table and column names, parameter keys, tariff codes and a few literals. There are no
 * methods and no state. Callers read the fields directly; for example, IxnebexEndPointLocator
 * passes CF_PRV_CHOICE_CMD_SOUS to provider.getCfValue. Some names share one value, so two
 * constants can address the same field.
 */
package com.obroto.contrat;

/**
 * The String fields are compile-time constants, so javac copies their values into the classes that
 * use them. Changing a value therefore needs those classes recompiled. The two Integer fields are
 * not compile-time constants and are not copied.
 */
public class ObrotoContratConstants {
		
		// Programme de Parrainage
		public static final String CF_CA_CODE_PARRAIN="cf_ca_code_parrain";
		
		/**
		 * The value is a custom table code; the CF_SCP_ keys below name its columns.
		 */
		public static final String TAB_SUIVI_CREDIT_PARRAINAGE = "ct_suivi_credit_parrainage";
		
		//Colonnes de la table suivi_credit_parrainage
		public static final String CF_SCP_ID_PARRAIN = "cf_scp_id_parrain";
		/**
		 * Each CF_SCP_ key ending in _PARRAIN has a twin ending in _FILLEUL whose text differs
		 * only in that suffix, so the two columns stay paired.
		 */
		public static final String CF_SCP_ID_FILLEUL = "cf_scp_id_filleul";
		public static final String CF_SCP_CODE_CA_PARRAIN = "cf_scp_code_ca_parrain";
		public static final String CF_SCP_CODE_CA_FILLEUL = "cf_scp_code_ca_filleul";
		public static final String CF_SCP_MONTANT_PARRAIN = "cf_scp_montant_parrain";
		public static final String CF_SCP_MONTANT_FILLEUL = "cf_scp_montant_filleul";
		public static final String CF_SCP_VALIDATION_PARRAIN = "cf_scp_validation_parrain";
		public static final String CF_SCP_VALIDATION_FILLEUL = "cf_scp_validation_filleul";
		public static final String CF_SCP_MOTIF_REFUS_PARRAIN = "cf_scp_motif_refus_parrain";
		public static final String CF_SCP_MOTIF_REFUS_FILLEUL = "cf_scp_motif_refus_filleul";
		//Ids des lignes d'operation comptables associés au crédit de parrainage
		public static final String CF_SCP_ID_ACCOUNT_OPERATION_PARRAIN = "cf_scp_Id_Account_operation_parrain";
		/**
		 * Unlike the neighbouring keys, these two values mix case ("Id", "Account"). A key rebuilt
		 * in lower case is a different String and will not equal them.
		 */
		public static final String CF_SCP_ID_ACCOUNT_OPERATION_FILLEUL = "cf_scp_Id_Account_operation_filleul";
		
		public static final String CF_SCP_ID_CHARGE_PARRAIN = "cf_scp_id_charge_parrain";
		public static final String CF_SCP_ID_CHARGE_FILLEUL = "cf_scp_id_charge_filleul";
		
		//Communes
		public static final String CF_ORDERIT_PARRAINAGE_ID = "cf_orderit_parrainage_id";
		public static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
		//Table Provider
		public static final String CF_PRV_MONTANT_PARRAIN = "cf_prv_montant_parrain";
		/**
		 * These provider-level amounts sit beside the per-row CF_SCP_MONTANT_ columns and use the
		 * same parrain and filleul pairing.
		 */
		public static final String CF_PRV_MONTANT_FILLEUL = "cf_prv_montant_filleul";
		
		//operateurs
		public static final String CF_ORDERIT_RETRY_COUNT = "cf_orderit_retry_count";
	
		/**
		 * Its value is "cf_orderit_timestamp_demande", the same text as
		 * CF_ORDERIT_TIMESTAMP_DEMANDE further down, so both names address one field.
		 */
		public static final String CF_ORDERIT_DEMANDE_CMD_SOUS = "cf_orderit_timestamp_demande";
		public static final String CF_ORDERIT_PLANNED_DATE = "cf_orderit_planned_date";
		public static final String CF_ORDERIT_REQUEST_DATE = "cf_orderit_request_date";
		/**
		 * CF_ORDERIT_REQUEST_DATE, CF_ORDERIT_REQUESTED_DATE and
		 * CF_ORDERIT_REQUESTED_DATE_CMD_SOUS are three distinct keys; their values differ in text,
		 * so they are not interchangeable.
		 */
		public static final String CF_ORDERIT_REQUESTED_DATE = "cf_orderit_requested_date";
		public static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";
		public static final String CF_ORDERIT_PODEVENT = "cf_orderit_podevent";
		public static final String CF_ORDERIT_LINKED_ORDERID = "cf_orderit_linked_orderid";
		public static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
		public static final String CF_ORDERIT_REQUESTED_OPTION_TARIFAIRE = "cf_orderit_requested_option_tarifaire";
		public static final String CF_ORDERIT_REQUESTED_PUISSANCE_SOUSCRITE = "cf_orderit_requested_puissance_souscrite";
		public static final String CF_ORDERIT_REQUESTED_FTA = "cf_orderit_requested_fta";
		public static final String CF_ORDERIT_REQUESTED_CALENDRIER_FOURNISSEUR = "cf_orderit_requested_calendrier_fournisseur";
		public static final String CF_ORDERIT_CUSTOMER_CATEGORY = "cf_orderit_customer_category";
		public static final String CF_ORDERIT_XML_RESULT_GRID_OPERATOR = "cf_orderit_xml_result_grid_operator";
		public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR = "cf_orderit_xml_call_grid_operator";
		public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";
		/**
		 * Shares its value with CF_ORDERIT_DEMANDE_CMD_SOUS.
		 */
		public static final String CF_ORDERIT_TIMESTAMP_DEMANDE = "cf_orderit_timestamp_demande";


		
		public static final String CF_ORDERIT_REQUESTED_DATE_CMD_SOUS = "cf_orderit_requested_date_cmd_sous";
		public static final String CF_ORDERIT_CONTRACTUAL_STATE = "cf_orderit_contractual_state";
		public static final String CF_ORDERIT_CUSTOMER_RETRACTS = "cf_orderit_customer_retracts";
		public static final String CF_ORDERIT_MANUAL_ACTIVATION = "cf_orderit_manual_activation";
		public static final String CF_ORDERIT_RENOUNCE_WITHDRAWAL_PERIOD = "cf_orderit_renounce_withdrawal_period";
		public static final String CF_ORDERIT_B2B_TYPO = "cf_orderit_b2b_typo";
		public static final String CF_ORDERIT_GRID_OPERATOR = "cf_orderit_grid_operator";
		public static final String CF_ORDERIT_ENERGY_TYPE = "cf_orderit_energy_type";
		public static final String CF_ORDERIT_EFFECTIVE_DATE = "cf_orderit_effective_date";
		public static final String CF_ORDERIT_ABO_FOUR = "cf_orderit_abo_four";
		public static final String CF_ORDERIT_ORIGINE = "cf_orderit_origine";
		
		// Constantes facturation
		public static final String CF_BA_BILLING_TYPE = "cf_ba_billing_type";
		/**
		 * These billing keys all use the cf_ba_ prefix; only CF_BA_BILLING_TYPE is declared apart
		 * from them.
		 */
		public static final String CF_BA_BILLING_REFERENCE_MONTH = "cf_ba_billing_reference_month";
		public static final String CF_BA_BILLING_PERIOD_DETERMINATION = "cf_ba_billing_period_determination";
		public static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";
		
		
		public static final String CODE_REDUCTION = "codeReduction";
		/**
		 * Both codes are boxed Integer values above 127, outside the range the Integer cache
		 * always shares. Comparing them with == against another boxed Integer can be false for
		 * equal numbers; equals or intValue compares the value.
		 */
		public static final Integer HTTP_SUCCESS_CODE = 200;
		public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
		/**
		 * A lower-case status text; String.equals matches it only in this exact case.
		 */
		public static final String ERROR_STATUS = "error";
		
		/**
		 * These are parameter key names, not paths; the paths themselves are looked up under these
		 * keys. PARAM_DIR_IMG is the only one whose value is upper case.
		 */
		public static final String PARAM_PATH_PDF="pathPdf";
		public static final String PARAM_PATH_XML="pathXml";
		public static final String PARAM_PATH_JASPER_TEMPLATE="pathJasperTemplate";
		public static final String PARAM_DIR_IMG="DIR_IMG";
		public static final String PARAM_WS_TEMPORAIRE="isWsTemporaire";
		
		/**
		 * CUSTOMER_ACCOUNT_CODE and CUSTOMER_ID are camelCase keys, in the same style as
		 * POINT_OF_DELIVERY and CUSTOMER_ACCOUNT below.
		 */
		public static final String CUSTOMER_ACCOUNT_CODE = "customerAccountCode";
		public static final String CUSTOMER_ID = "customerId";
		
		
		//webService IXNEBEX (l'application)
		public static final String CF_PRV_IXNEBEX_CONTRACT="cf_prv_ixnebex_contract";
		/**
		 * CF_PRV_IXNEBEX_CONTRACT and CF_PRV_ENDIS_CONTRACT share the same key value, so either
		 * name reaches the same field.
		 */
		public static final String CF_PRV_IXNEBEX_LOGIN="cf_prv_ixnebex_login";
		/**
		 * Its value on the provider chooses the endpoint environment in IxnebexEndPointLocator:
		 * IXNEBEX_PROD, HOMOLOGATION, BOUCHONS or OPENCELL.
		 */
		public static final String CF_PRV_CHOICE_CMD_SOUS="cf_prv_choice_cmd_sous";
		public static final String CF_PRV_ENDIS_CONTRACT="cf_prv_ixnebex_contract";
		/**
		 * This is the return code taken as success in IXNEBEX responses.
		 */
		public static final String IXNEBEX_CODE_RETOUR_SUCCEES="SGT200";
		/**
		 * These are the seller-level counterparts of the provider contract and login keys: the
		 * prefix is cf_sel_ instead of cf_prv_, and the rest of the text is the same.
		 */
		public static final String CF_SEL_IXNEBEX_CONTRACT="cf_sel_ixnebex_contract";
		public static final String CF_SEL_IXNEBEX_LOGIN="cf_sel_ixnebex_login";
		
		
		
		// Table  custom "Consommations"
		public static final String TAB_CT_CONSOMMATIONS_HISTORISEES_IXNEBEX="ct_consommations_historisees_ixnebex";
		
		// Table  custom "Campagne optimisations FTA"
		public static final String TAB_CT_CAMPAGNE_OPTIMISATION_FTA="ct_campagne_optimisation_fta";
		
		// Table custom "Calendriers Fournisseurs / options Tarifaires"
		public static final String TAB_CT_CALENDRIERFOURNISSEUR_OPTIONTARIFAIRE="ct_calendrierfournisseur_optiontarifaire";
		
		//colonnes de la table campagne_optimisation_fta
		public static final String CF_CTE_PDL = "pdl";
		/**
		 * These column names carry no "cf_" prefix, unlike the custom field keys above.
		 */
		public static final String CF_CTE_AFFAIRE = "affaire";
		public static final String CF_CTE_DATE_CAMPAGNE = "date_campagne";
		public static final String CF_CTE_FTA = "fta";
		public static final String CF_CTE_DATE_DEBUT = "date_debut";
		public static final String CF_CTE_DATE_FIN = "date_fin";
		public static final String CF_CTE_STATUT = "statut";	
		
		/**
		 * There is one column per CAR_ code, and each name is "conso_" plus the lower-cased code:
		 * "conso_" + "HPB".toLowerCase() gives "conso_hpb". All seven pairs follow this rule.
		 */
		public static final String CF_CTE_CONSO_BASE = "conso_base";
		public static final String CF_CTE_CONSO_HC = "conso_hc";
		public static final String CF_CTE_CONSO_HP = "conso_hp";
		public static final String CF_CTE_CONSO_HCH = "conso_hch";
		public static final String CF_CTE_CONSO_HCB = "conso_hcb";
		public static final String CF_CTE_CONSO_HPB = "conso_hpb";
		public static final String CF_CTE_CONSO_HPH = "conso_hph";
		
		/**
		 * Each of the five FTA codes has a TURPE_ key equal to "turpe_" plus the lower-cased code:
		 * BTINFMU4 gives "turpe_btinfmu4".
		 */
		public static final String FTA_BTINFCUST = "BTINFCUST";
		public static final String FTA_BTINFMUDT = "BTINFMUDT";
		public static final String FTA_BTINFMU4 = "BTINFMU4";
		public static final String FTA_BTINFCU4 = "BTINFCU4";
		public static final String FTA_BTINFLU = "BTINFLU";
		public static final String TURPE_BTINFCUST = "turpe_btinfcust";
		public static final String TURPE_BTINFMUDT = "turpe_btinfmudt";
		public static final String TURPE_BTINFMU4 = "turpe_btinfmu4";
		public static final String TURPE_BTINFCU4 = "turpe_btinfcu4";
		public static final String TURPE_BTINFLU = "turpe_btinflu";
		/**
		 * These are the report field keys: the current and optimised TURPE, the matching FTA pair
		 * declared below, and the gain.
		 */
		public static final String TURPE_ACTUELLE = "turpe_actuelle";
		public static final String TURPE_OPTIM = "turpe_optim";
		public static final String FTA_OPTIM = "fta_optim";
		public static final String GAIN_OPTIM = "gain_optim";
		public static final String CAR_BASE = "BASE";
		public static final String CAR_HC = "HC";
		public static final String CAR_HP = "HP";
		public static final String CAR_HCH = "HCH";
		public static final String CAR_HCB = "HCB";
		public static final String CAR_HPB = "HPB";
		public static final String CAR_HPH = "HPH";
		public static final String FTA_ACTUELLE = "fta_actuelle";
		public static final String DATE_RAPPORT = "date_rapport";
		/**
		 * PDL and DATE_CAMPAGNE have the same values as CF_CTE_PDL and CF_CTE_DATE_CAMPAGNE, so
		 * either name gives the same key.
		 */
		public static final String PDL = "pdl";
		public static final String DATE_CAMPAGNE = "date_campagne";
		public static final String SUBSCRIPTION_ID = "subscription_id";
		public static final String NUM_RAPPORT = "num_rapport";
		
		/**
		 * Like the other cf_orderit_ keys, this is a custom field code; it is declared apart from
		 * the main group.
		 */
		public static final String CF_ORDERIT_CASE_NUMBER = "cf_orderit_case_number";
		
		
		/**
		 * These are camelCase keys, unlike the snake_case custom field codes, and they must be
		 * used in exactly this case.
		 */
		public static final String POINT_OF_DELIVERY = "pointOfDelivery";
		public static final String CUSTOMER_ACCOUNT = "customerAccount";
		
		public static final String CF_ACCESS_POD_ID = "cf_access_pod_id";
		
		//Partenariat HomeInfo
		public static final String CF_HOMEINFO_BUDGET_CALCULATED = "cf_homeinfo_budget_calculated";
				
		// Catégorie et typologie client
		public static final String CUSTOMER_CATEGORY_B2B = "B2B";
		/**
		 * The category and typology values are upper case; String.equals is case-sensitive, so
		 * "b2b" would not match CUSTOMER_CATEGORY_B2B.
		 */
		public static final String CUSTOMER_TYPOLOGY_MULTISITE = "MULTISITE";
		public static final String CUSTOMER_TYPOLOGY_PETITPRO = "PETITPRO";
		
		
		/**
		 * A code held as a plain String, in mixed case with underscores.
		 */
		public static final String WF_ACTIVATION_PP = "WF_Activation_PP";
		
		//Constant des dates
		public static final String DATE_9999_12_31_23_59_59= "9999-12-31 23:59:59";
		
		/**
		 * "HH" is the 24-hour field, 00 to 23, so 13:00 and 01:00 print differently; the date
		 * above, with hour 23, parses in strict mode.
		 */
		public static final String FORMAT_YYYY_MM_DD_HH_MM_SS="yyyy-MM-dd HH:mm:ss";
		
		//Constant des number
		public static final String NUMERO_SERVICE_RECOUVREMENT = "01 23 45 67 89"; 	
		
}

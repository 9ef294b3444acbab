/*
 * Gathers shared constants for workflow code: custom field keys with a cf_ prefix, the outcome
 * strings OK, KO and RETRY, HTTP status numbers, subscription error codes with French
 * descriptions, a segment enum, and map keys and message fragments. The class holds no state and
 * no methods, so callers read the static fields directly. String fields set from literals are
 * compile-time constants. Their values are copied into the calling classes, so a changed value
 * takes effect there only after those classes are recompiled.
 */
package com.cytemex.workflow;

public class WorkflowConstant {

	/**
	 * Each cf_ value is a lowercase key that must match the stored spelling exactly. The Java name
	 * is only an alias, so lookups match on the string, not the name.
	 */
	public static final String CF_ORDERIT_REQUESTED_OPTION_TARIFAIRE = "cf_orderit_requested_option_tarifaire";
	public static final String CT_FTA_SEGMENTS = "ct_fta_segments"; 
	public static final String FTA_FIELD = "fta"; 
	public static final String SEGMENT_FIELD = "segment"; 
	
	public static final String CF_ORDERIT_TIMESTAMP_DEMANDE = "cf_orderit_timestamp_demande";

	public static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
	
	public static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
	
	/**
	 * The constant name is spelled ENDIS while its value reads ixnebex. Callers depend on the
	 * constant name, and stored data depends on the value.
	 */
	public static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";

	public static final String CF_ORDERIT_REQUESTED_CALENDRIER_FOURNISSEUR = "cf_orderit_requested_calendrier_fournisseur";
	
	public static final String CF_PRV_CHOICE_CMD_SOUS = "cf_prv_choice_cmd_sous";
	
	public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR  = "cf_orderit_xml_call_grid_operator";
	
	public static final String CF_ORDERIT_XML_RESULT_GRID_OPERATOR  = "cf_orderit_xml_result_grid_operator";
	
	public static final String CF_ORDERIT_CASE_NUMBER = "cf_orderit_case_number";
	
	public static final String CF_ORDERIT_PLANNED_ACTIVATION_DATE = "cf_orderit_planned_activation_date";
	
	public static final String CF_ORDERIT_RETRY_COUNT = "cf_orderit_retry_count";
	
	/**
	 * The value reads activation_request_date while the name says only REQUEST_DATE, so a search
	 * by either spelling alone misses the other.
	 */
	public static final String CF_ORDERIT_REQUEST_DATE = "cf_orderit_activation_request_date";
	
	public static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";
	
	public static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
	
	public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";
	
	public static final String CF_ORDERIT_REQUESTED_ACTIVATION_DATE = "cf_orderit_requested_activation_date";
	
	public static final String CF_ORDERIT_CUSTOMER_CATEGORY = "cf_orderit_customer_category";
	
	public static final String CF_CUS_CODE_NAF= "cf_cus_code_naf";
	
	public static final String CF_CUS_ACTIVITY_SECTOR = "cf_cus_activity_sector";
	
	public static final String CF_ORDERIT_REQUESTED_FTA = "cf_orderit_requested_fta";

	public static final String CF_ORDERIT_REQUESTED_PUISSANCE_SOUSCRITE = "cf_orderit_requested_puissance_souscrite";
	
	/**
	 * From here through the last _5 field, the values shorten the word to puiss while the names
	 * spell PUISSANCE. The CLASSE series and the plain series are separate keys, each numbered 1
	 * to 5.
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
	 * These outcome markers are String objects, so compare them with equals. A value built at run
	 * time is not the same instance as these literals.
	 */
	public static final String OK = "OK";

	public static final String KO = "KO";

	public static final String RETRY = "RETRY";

	/**
	 * These are boxed Integer fields, not compile-time constants. 200, 404 and 500 lie outside the
	 * -128 to 127 range that Integer.valueOf must cache, so two boxed 500s can differ under ==.
	 * Compare them with equals or after unboxing.
	 */
	public static final Integer TECHNICAL_INTER_HTTP_ERROR_CODE = 500;

	public static final Integer HTTP_SUCCESS_CODE = 200;

	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 404;

	/* Erreurs souscription */
	
	public static final String ERROR_SOUSC_001 = "ERR_SOUSC_001";
	/**
	 * The descriptions contain accented characters, so the source must be compiled with the
	 * encoding it is saved in, or the text will be garbled.
	 */
	public static final String ERROR_SOUSC_001_DESCRIPTION = "Aucune requestedOptionTarifaire récupérée dans l'objet Order Item";

	public static final String ERROR_SOUSC_002 = "ERR_SOUSC_002";
	public static final String ERROR_SOUSC_002_DESCRIPTION = "Aucun IDgridOperatorContract récupérée dans l'objet Provider";

	public static final String ERROR_SOUSC_003 = "ERR_SOUSC_003";
	public static final String ERROR_SOUSC_003_DESCRIPTION = "Aucun calendrierFournisseurDemandé déterminé pour requestedOptionTarifaire & IDgridOperatorContract";

	public static final String ERROR_SOUSC_004 = "ERR_SOUSC_004";
	public static final String ERROR_SOUSC_004_DESCRIPTION = "";

	/**
	 * Enum.valueOf accepts only the exact strings "C5" or "C2C4"; any other string throws
	 * IllegalArgumentException.
	 */
	public enum SEGMENT_TYPE { C5, C2C4 };
	
	public static final String ACTION = "action";
	
	public static final String STATUS = "status";
	
	public static final String NO_TERMINATION_ORDER_ITEMS_WITH_DELETE_ACTION_AND_IN_CREATION_STATUS = "No termination order items with DELETE action and IN_CREATION status";
	
	public static final String NO_WORKFLOW_INSTANCE_NOT_COMPLETED = "No workflow instance not completed";
	
	public static final String WF_VEMS_RESILIATION = "WF_VEMS_Resiliation";
	
	/**
	 * Both messages end in "= " so the caller can append the value. For example, a code ABC gives
	 * "No Workflow found with code = ABC".
	 */
	public static final String NO_WORKFLOW_FOUND_WITH_CODE = "No Workflow found with code = ";
	
	public static final String INIT_STATUS_OF_WF_IS_NULL_GWF_CODE = "Init Status of wf is null, gwf code = ";
	
	/**
	 * Holds a fully qualified class name as text. Renaming or moving that class leaves this string
	 * unchanged, so it must be edited by hand.
	 */
	public static final String UNIT_WFI_PROCESS_RESIL = "com.cytemex.contrat.webservice.workflow.resiliation.ProcessUnitWFIs";
	
	public static final String WORKFLOW_INSTANCE = "workflowInstance";
	
	public static final String CONDITION = "condition";
	
	public static final String SQL = "SQL";

}

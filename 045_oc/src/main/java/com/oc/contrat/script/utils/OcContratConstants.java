/*
 * Holds fixed string keys and values shared by the contract, payment and accounting scripts. These
 * include request parameter names, HTTP status numbers, SOAP namespace URIs and the return codes
 * of an external service. Most of the rest are custom field and custom table codes for order
 * items, customer accounts, providers, documents and payment callback records. The private
 * constructor stops instantiation, so the class acts only as a namespace. The String constants are
 * compile-time constants that Java inlines into the classes using them, so a changed value takes
 * effect only once those classes are recompiled.
 */
package com.oc.contrat.script.utils;

public class OcContratConstants {
	
	/**
	 * Private and empty because no instance is ever needed; every member is static.
	 */
	private OcContratConstants() { // NOSONAR
	}

	 /**
	  * The values are the parameter names themselves and are matched exactly, including case:
	  * three are upper case and idOrderItem is camel case.
	  */
	 public static final String   HTTP_METHOD = "HTTP_METHOD";
	 public static final String   PARAM_ENDPOINT = "ENDPOINT";
	 public static final String   PARAM_BODY = "BODY";		
	 public static final String   PARAM_ID_ORDER_ITEM = "idOrderItem";
	 /**
	  * Result word that goes with OK and RETRY further down.
	  */
	 public static final String   KO = "KO";
	
	/**
	 * Boxed Integer rather than int, so two Integer objects holding 200 or more must be compared
	 * with equals or unboxed, since == compares references outside the small cached range.
	 */
	public static final Integer HTTP_SUCCESS_CODE = 200;
	/**
	 * The functional (203) and technical (404) error numbers are kept apart so the two kinds of
	 * failure can be told apart, and both differ from HTTP_SUCCESS_CODE.
	 */
	public static final Integer FONCTIONNEL_HTTP_ERROR_CODE = 203;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 404;
	/**
	 * Lower-case "error", a distinct value from KO.
	 */
	public static final String ERROR_STATUS = "error";
	/**
	 * Standard SOAP 1.1 envelope namespace; together with the two URIs below it declares the
	 * prefixes for a SOAP request body.
	 */
	public static final String XMLNS_SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/technique/v1.0";
	public static final String XMLNS_V3_erdf = "http://www.ixnebex.fr/sge/b2b/commandercollectepublicationmesures/v3.0";
	
	 //les codes de retour des appels Ixnebex
	
	 public static final String ERROR_SOUSC_001 	= "ERR_SOUSC_001"; // LE PDL est A l'arret
	 public static final String ERROR_SOUSC_002 	= "ERR_SOUSC_002"; // Demande hors Plage de Résiliation
	 public static final String ERROR_SOUSC_003 	= "ERR_SOUSC_003"; // BlackList/White List
	 public static final String ERROR_SOUSC_004 	= "ERR_SOUSC_004";// Date d'effet incorrecte
	 /**
	  * Success return code, compared as a string alongside the ERR_SOUSC_* values above.
	  */
	 public static final String IXNEBEX_CODE_RETOUR_SUCCEES 	= "SGT200";
	 
	 
	 //ORDER ITEM custom fields
	 public static final String CF_ORDERIT_REQUESTED_OPTION_TARIFAIRE = "cf_orderit_requested_option_tarifaire";
	 /**
	  * Order item custom field codes all share the cf_orderit_ prefix, and changing a value
	  * changes which stored field key is read or written.
	  */
	 public static final String CF_ORDERIT_REQUESTED_PUISSANCE_SOUSCRITE = "cf_orderit_requested_puissance_souscrite";
	 public static final String CF_ORDERIT_REQUESTED_FTA = "cf_orderit_requested_fta";
	 public static final String CF_ORDERIT_REQUESTED_CALENDRIER_FOURNISSEUR = "cf_orderit_requested_calendrier_fournisseur";
	 public static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
	 public static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
	 public static final String CF_ORDERIT_CUSTOMER_CATEGORY = "cf_orderit_customer_category";
	 public static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";
	 public static final String CF_ORDERIT_XML_RESULT_GRID_OPERATOR = "cf_orderit_xml_result_grid_operator";
	 public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";
	 public static final String CF_ORDERIT_REQUESTED_DATE = "cf_orderit_requested_date";
	 public static final String CF_ORDERIT_REQUEST_DATE = "cf_orderit_request_date";
	 public static final String CF_ORDERIT_TIMESTAMP_DEMANDE = "cf_orderit_timestamp_demande";
	 public static final String CF_ORDERIT_RETRY_COUNT = "cf_orderit_retry_count";
	 public static final String CF_ORDERIT_GRID_OPERATOR = "cf_orderit_grid_operator";
	 public static final String CF_ORDERIT_ENERGY_TYPE = "cf_orderit_energy_type";
	 public static final String CF_ORDERIT_PLANNED_DATE = "cf_orderit_planned_date";
	 public static final String CF_ORDERIT_DATE_COLLECT_CMD_PUB = "cf_orderit_date_collect_cmd_pub";
	 public static final String CF_ORDERIT_PODEVENT = "cf_orderit_podevent";
	 public static final String CF_ODERIT_REQUESTED_OPTION_TARIFAIRE = "cf_oderit_requested_option_tarifaire";
	 public static final String CF_ORDERIT_LINKED_ORDERID = "cf_orderit_linked_orderid";
	 public static final String CF_ORDERIT_CUSTOMER_RETRACTS = "cf_orderit_customer_retracts";
	 public static final String CF_ORDERIT_TRANSACTION_OTHERS_ID = "cf_orderit_transaction_others_id";
	 public static final String CF_ORDERIT_CONTRACT_DOWNLOADED = "cf_orderit_contract_downloaded";
	 //VE
	 public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR = "cf_orderit_xml_call_grid_operator";
	 /**
	  * Provider-level key (cf_prv_ prefix) placed among the order item fields.
	  */
	 public static final String CF_PRV_CHOICE_CMD_SOUS = "cf_prv_choice_cmd_sous";
	 /**
	  * The constant name contains "PUB_CMD_PUB", but the value it holds is
	  * cf_orderit_id_ixnebex_collect_cmd_pub.
	  */
	 public static final String CF_ORDERIT_ID_IXNEBEX_COLLECT_PUB_CMD_PUB = "cf_orderit_id_ixnebex_collect_cmd_pub";
	 
	 /**
	  * OK and RETRY form a set of result words with KO.
	  */
	 public static final String OK = "OK";
	 public static final String RETRY = "RETRY";
	 
	 
	 public static final String CF_ORDERIT_CASE_NUMBER 	= "cf_orderit_case_number";
	 public static final String CF_ORDERIT_CODE_RETURN_IXNEBEX_CMD_SOUS 	= "cf_orderit_code_return_ixnebex_cmd_sous";
	 public static final String CF_ORDERIT_RENOUNCE_WITHDRAWAL_PERIOD     = "cf_orderit_renounce_withdrawal_period";
	 
	 public static final String CF_ORDERIT_MANUAL_TRANSITION     = "cf_orderit_manual_transition";
	 public static final String CF_ORDERIT_CONTRACTUAL_STATE     = "cf_orderit_contractual_state";
	 
	 /**
	  * The type and id together identify the object a document is attached to, so both are read as
	  * a pair.
	  */
	 public static final String CF_DOC_LINKED_OBJECT_TYPE = "cf_doc_linked_object_type";
	 public static final String CF_DOC_LINKED_OBJECT_ID = "cf_doc_linked_object_id";
	 
	 
	//customer custom fields	
	 public static final String CF_CA_CODE_PARRAIN 					= "cf_ca_code_parrain";
	 
	//Invoicing INV custom fields
	 public static final String IWF_ENTITY = "IWF_ENTITY";
	 
	 //provider
	 public static final String CF_PRV_IXNEBEX_LOGIN 					= "cf_prv_ixnebex_login";

	 /**
	  * Custom table code in upper case, unlike the lower-case ct_ table codes below.
	  */
	 public static final String CUSTOM_TABLE_CAL_FOUR_DIST 			= "TAB_CAL_FOUR_DIST";
	 
	 /**
	  * Keys with the cf_ba_ prefix.
	  */
	 public static final String CF_BA_BILLING_TYPE = "cf_ba_billing_type";
	 public static final String CF_BA_COTITULAIRE_LASTNAME = "cf_ba_cotitulaire_lastname";
	 public static final String CF_BA_COTITULAIRE_TITLE = "cf_ba_cotitulaire_title";
	 public static final String CF_BA_COTITULAIRE_FIRSTNAME = "cf_ba_cotitulaire_firstname";
	 public static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";
	 public static final String CF_ACCESS_POD_ID = "cf_access_pod_id";
	 /**
	  * The value ends in a capitalised "Oc", so exact-match lookups must use this casing.
	  */
	 public static final String CF_CUSTOMER_CONSENT_NEWSLETTER_OC = "cf_customer_consent_newsletter_Oc";
	 public static final String CF_CUS_CODE_REDUCTION = "cf_cus_code_reduction";
	 

	 /**
	  * Kept with the other boxed status numbers; the same equals-versus-== rule applies.
	  */
	 public static final Integer TECHNICAL_INTER_HTTP_ERROR_CODE = 500;
	 /**
	  * Provider-level settings with the cf_prv_ prefix, read by their exact code.
	  */
	 public static final String CF_PRV_WF_NB_RETRY = "cf_prv_wf_nb_retry";
	 public static final String CF_PRV_WF_NB_DELAY_IXNEBEX = "cf_prv_wf_nb_delay_ixnebex";
	 public static final String CF_PRV_VE_WITHDRAWAL_DELAY = "cf_prv_ve_withdrawal_delay";
	 public static final String CF_PRV_VE_WITHDRAWAL_MESSAGE_DELAY = "cf_prv_ve_withdrawal_message_delay";
	 public static final String CF_PRV_VE_WITHDRAWAL_DELAY_PLUS = "cf_prv_ve_withdrawal_delay_plus";
	 public static final String CF_PRV_WF_NEXT_RETRY_POWER = "cf_prv_wf_next_retry_power";
	 /**
	  * The constant name reads ENDIS, while the value it holds is cf_prv_ixnebex_contract.
	  */
	 public static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
	 public static final String CF_PRV_CPV_TEMPLATE_NAME = "cf_prv_cpv_template_name";
	 public static final String CF_PRV_ACCOUNT_CODE_CLIENT_SIDE = "cf_prv_account_code_client_side";
	 public static final String CF_PRV_ACCOUNTING_CODE = "cf_prv_accounting_code";
	 public static final String CF_PRV_COEF_SENSITIVITY = "cf_prv_coef_sensitivity";
	 public static final String CF_PRV_SOCLE = "cf_prv_socle";
	 public static final String CF_PRV_ANNUAL_NUMBER_OF_DAYS = "cf_prv_annual_number_of_days";
	 public static final String CF_PRV_NUMBER_OF_HOURS = "cf_prv_number_of_hours";
	 public static final String CF_PRV_COEF_PUISS = "cf_prv_coef_puiss";
	 
	 /**
	  * Custom table code whose own fields use the cf_pevent_ prefix on the lines that follow.
	  */
	 public static final String TABLE_POD_EVENT						= "ct_pod_event";	
	 public static final String CF_PEVENT_GRID_CONTRACT					= "cf_pevent_grid_contract";
	 public static final String CF_PEVENT_CAT_CLIENT 					= "cf_pevent_cat_client";
	 public static final String CF_PEVENT_EVENT_DATE						= "cf_pevent_event_date";
	 /**
	  * Uses the cf_cus_ prefix although it sits next to the pod event fields.
	  */
	 public static final String CF_CUS_DI_CONTACT_ID                     = "cf_cus_di_contact_id";
	 
	 //PAYNUM - Processing Table
	 public static final String TAB_CT_PAYNUM_TRANSACTION_CALLBACK = "ct_paynum_transaction_callback";
	 //Fields names
	 public static final String CF_PAYNUM_PAYNUM_INVOICE_CODE = "paynum_invoice_code";
	 public static final String CF_PAYNUM_SECONDARY_INVOICE_CODE = "secondary_invoice_code";
	 public static final String CF_PAYNUM_TRANSACTION_AMOUNT = "transaction_amount";
	 public static final String CF_PAYNUM_TRANSACTION_DATE = "transaction_date";
	 public static final String CF_PAYNUM_TRANSACTION_STATUS = "transaction_status";
	 public static final String CF_PAYNUM_CUSTOMER_EMAIL = "customer_email";
	 public static final String CF_PAYNUM_TRANSACTION_URL = "transaction_url";
	 public static final String CF_PAYNUM_RECEPTION_DATETIME = "reception_datetime";
	 public static final String CF_PAYNUM_CONFIRMATION_ID = "confirmation_id";
	 public static final String CF_PAYNUM_ACCOUNT_OPERATION_ID = "account_operation_id";
	 public static final String CF_PAYNUM_PROCESSING_STATUS = "processing_status";
	 public static final String CF_PAYNUM_ERROR_MESSAGE = "error_message";
}

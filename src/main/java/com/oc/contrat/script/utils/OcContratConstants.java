/*
 * Gathers shared constants for the contract scripts in one non-instantiable holder: HTTP status
 * codes, SOAP and XML namespace strings, error and return codes, endpoint property keys, and names
 * of custom fields, custom tables and variables. Other code refers to these names instead of
 * repeating literals, so changing a value here changes every lookup that uses it.
 */
package com.oc.contrat.script.utils;

public class OcContratConstants {
	/**
	 * Private constructor blocks instantiation; every member is static.
	 */
	private OcContratConstants() {
	}

	/**
	 * Boxed Integer values: 200 for success, 404 and, further down, 500 as the technical error
	 * codes.
	 */
	public static final Integer HTTP_SUCCESS_CODE = 200;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 404;
	public static final String ERROR_STATUS = "error";

	// XML const
	public static final String XMLNS_SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * Schema namespace strings used alongside the envelope namespace; XML namespace matching
	 * compares them as exact strings, so any edit changes which elements match.
	 */
	public static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/technique/v1.0";
	public static final String XMLNS_V3_ERDF = "http://www.ixnebex.fr/sge/b2b/commandercollectepublicationmesures/v3.0";
	public static final String XMLNS_V3 = "http://www.ixnebex.fr/sge/b2b/technique/v3.0";
	/**
	 * Qualified body element name; it matches only where the soapenv prefix is bound to the
	 * standard SOAP 1.1 envelope namespace held in XMLNS_SOAPENV.
	 */
	public static final String SOAPENV_BODY = "soapenv:Body";

	// Ixnebex error code
	public static final String ERROR_SOUSC_001 = "ERR_SOUSC_001";
	/**
	 * The constant names start with ERROR_ while the stored codes start with ERR_, so searches by
	 * value must use the ERR_SOUSC_ form.
	 */
	public static final String ERROR_SOUSC_002 = "ERR_SOUSC_002";
	public static final String ERROR_SOUSC_003 = "ERR_SOUSC_003";
	public static final String ERROR_SOUSC_004 = "ERR_SOUSC_004";

	/**
	 * A string return code kept apart from the Integer HTTP_SUCCESS_CODE; an Integer and a String
	 * never compare equal through equals.
	 */
	public static final String IXNEBEX_CODE_RETOUR_SUCCEES = "SGT200";

	// const
	public static final String IXNEBEX_ENDPOINT_CMD = "ixnebex.endpointCmd";
	/**
	 * Like IXNEBEX_ENDPOINT_CMD above, the value is a dotted key name rather than an address.
	 */
	public static final String IXNEBEX_ENDPOINT_CMD_COLLECT_PUB = "ixnebex.endpointCmdCollectPub";


	public static final String CF_ORDERIT_XML_CALL_GRID_OPERATOR = "cf_orderit_xml_call_grid_operator";
	public static final String CF_PRV_CHOICE_CMD_SOUS = "cf_prv_choice_cmd_sous";

	public static final String VE_ORDEROFFER_ID_IXNEBEX_COLLECT_PUB_CMD_PUB = "ve_orderoffer_id_ixnebex_collect_pub_cmd_pub";
	
	/**
	 * Upper-case parameter names, distinct from the lower-case cf_ and ve_ keys; OK, RETRY and KO
	 * below are three outcome strings.
	 */
	public static final String PARAM_ENDPOINT = "ENDPOINT";
	public static final String PARAM_BODY = "BODY";
	public static final String PARAM_ORDEROFFER_ID = "ORDEROFFER_ID";
	public static final String OK = "OK";
	public static final String RETRY = "RETRY";
	public static final String KO = "KO";
	public static final String CF_ORDERIT_MANUAL_TRANSITION = "cf_orderit_manual_transition";
	public static final String CF_ORDERIT_CONTRACTUAL_STATE = "cf_orderit_contractual_state";

	public static final String CF_DOC_LINKED_OBJECT_TYPE = "cf_doc_linked_object_type";
	public static final String CF_DOC_LINKED_OBJECT_ID = "cf_doc_linked_object_id";
	public static final String CF_CA_CODE_PARRAIN = "cf_ca_code_parrain";
	public static final String IWF_ENTITY = "IWF_ENTITY";
	/**
	 * Unlike the lower-case ct_ table names elsewhere in this class, this custom table name is
	 * upper-case, so its exact casing must be kept.
	 */
	public static final String CUSTOM_TABLE_CAL_FOUR_DIST = "TAB_CAL_FOUR_DIST";
	public static final String CF_BA_COTITULAIRE_LASTNAME = "cf_ba_cotitulaire_lastname";
	public static final String CF_BA_COTITULAIRE_TITLE = "cf_ba_cotitulaire_title";
	public static final String CF_BA_COTITULAIRE_FIRSTNAME = "cf_ba_cotitulaire_firstname";
	public static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";
	public static final String CF_ACCESS_POD_ID = "cf_access_pod_id";
	/**
	 * The value ends in a mixed-case Oc while the neighbouring keys are all lower-case; keep it
	 * exactly as written.
	 */
	public static final String CF_CUSTOMER_CONSENT_NEWSLETTER_OC = "cf_customer_consent_newsletter_Oc";
	public static final String CF_CUS_CODE_REDUCTION = "cf_cus_code_reduction";
	/**
	 * Integer 500, declared among the string keys but grouped in meaning with the HTTP codes at
	 * the top.
	 */
	public static final Integer TECHNICAL_INTER_HTTP_ERROR_CODE = 500;
	public static final String CF_PRV_WF_NB_RETRY = "cf_prv_wf_nb_retry";
	public static final String CF_PRV_WF_NB_DELAY_IXNEBEX = "cf_prv_wf_nb_delay_ixnebex";
	public static final String CF_PRV_VE_WITHDRAWAL_DELAY = "cf_prv_ve_withdrawal_delay";
	public static final String CF_PRV_VE_WITHDRAWAL_MESSAGE_DELAY = "cf_prv_ve_withdrawal_message_delay";
	public static final String CF_PRV_VE_WITHDRAWAL_DELAY_PLUS = "cf_prv_ve_withdrawal_delay_plus";
	public static final String CF_PRV_WF_NEXT_RETRY_POWER = "cf_prv_wf_next_retry_power";
	public static final String CF_PRV_CPV_TEMPLATE_NAME = "cf_prv_cpv_template_name";
	public static final String CF_PRV_ACCOUNT_CODE_CLIENT_SIDE = "cf_prv_account_code_client_side";
	public static final String CF_PRV_ACCOUNTING_CODE = "cf_prv_accounting_code";
	public static final String CF_PRV_COEF_SENSITIVITY = "cf_prv_coef_sensitivity";
	public static final String CF_PRV_SOCLE = "cf_prv_socle";
	public static final String CF_PRV_ANNUAL_NUMBER_OF_DAYS = "cf_prv_annual_number_of_days";
	public static final String CF_PRV_NUMBER_OF_HOURS = "cf_prv_number_of_hours";
	public static final String CF_PRV_COEF_PUISS = "cf_prv_coef_puiss";

	public static final String TABLE_POD_EVENT = "ct_pod_event";
	public static final String CF_PEVENT_GRID_CONTRACT = "cf_pevent_grid_contract";
	public static final String CF_PEVENT_CAT_CLIENT = "cf_pevent_cat_client";
	public static final String CF_PEVENT_EVENT_DATE = "cf_pevent_event_date";

	public static final String CF_CUS_DI_CONTACT_ID = "cf_cus_di_contact_id";

	public static final String TAB_CT_PAYNUM_TRANSACTION_CALLBACK = "ct_paynum_transaction_callback";
	/**
	 * These values drop the cf_ prefix used by the other CF_ keys; they sit under the
	 * ct_paynum_transaction_callback table name.
	 */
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

	// VE VARIABLE
	public static final String VE_ORDEROFFER_POD_ID = "ve_orderoffer_pod_id";
	/**
	 * ve_-prefixed variable names, as the VE VARIABLE heading marks, beside the cf_ custom-field
	 * names above.
	 */
	public static final String VE_ORDEROFFER_POD_TYPE = "ve_orderoffer_pod_type";
	public static final String VE_ORDEROFFER_REQUESTED_ACTIVATION_DATE = "ve_orderoffer_requested_activation_date";
	public static final String VE_ORDEROFFER_SCRIPT_RESULT = "ve_orderoffer_script_result";
	public static final String VE_POD_CAT_CLIENT = "ve_pod_cat_client";
	public static final String VE_BA_SELECTED_PAYMENT_DAY = "ve_ba_selected_payment_day";

	public static final String VE_PRV_IXNEBEX_CONTRACT = "ve_prv_ixnebex_contract";
	public static final String VE_ORDEROFFER_OPTION_TARIFAIRE = "ve_orderoffer_option_tarifaire";
	public static final String VE_ORDEROFFER_REQUESTED_PUISSANCE_SOUSCRITE = "ve_orderoffer_requested_puissance_souscrite";
	public static final String VE_ORDEROFFER_REQUESTED_FTA = "ve_orderoffer_requested_fta";
	public static final String VE_ORDEROFFER_SCRIPT_ERROR_CODE = "ve_orderoffer_script_error_code";
	/**
	 * Shares its exact value with VE_ORDEROFFER_XML_CALL_GRID_OPERATOR, so reading or writing
	 * through either constant addresses the same key.
	 */
	public static final String VE_ORDEROFFER_XML_RESULT_GRID_OPERATOR = "ve_orderoffer_xml_call_grid_operator";

	public static final String VE_ORDEROFFER_REQUEST_CODE = "ve_orderoffer_request_code";
	public static final String VE_ORDEROFFER_REQUEST_DATE = "ve_orderoffer_request_date";
	public static final String VE_ORDEROFFER_RETRY_COUNT = "ve_orderoffer_retry_count";
	public static final String VE_ORDEROFFER_TIMESTAMP_DEMANDE = "ve_orderoffer_timestamp_demande";
	public static final String VE_PRV_IXNEBEX_LOGIN = "ve_prv_ixnebex_login";
	public static final String VE_ORDEROFFER_CODE_RETURN_IXNEBEX_CMD_SOUS = "ve_orderoffer_code_return_ixnebex_cmd_sous";
	public static final String VE_ORDEROFFER_RENOUNCE_WITHDRAWAL_PERIOD = "ve_orderoffer_renounce_withdrawal_period";

	public static final String VE_ORDEROFFER_CASE_NUMBER = "ve_orderoffer_case_number";
	public static final String VE_ORDEROFFER_XML_CALL_GRID_OPERATOR = "ve_orderoffer_xml_call_grid_operator";
	public static final String VE_ORDEROFFER_PLANNED_DATE = "ve_orderoffer_planned_date";

	/**
	 * The value is the constant name in lower case, the pattern most keys here follow;
	 * VE_ORDEROFFER_XML_RESULT_GRID_OPERATOR above is one that does not.
	 */
	public static final String VE_ORDEROFFER_DATE_COLLECT_CMD_PUB = "ve_orderoffer_date_collect_cmd_pub";

}

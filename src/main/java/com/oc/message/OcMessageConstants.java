/*
 * Shared constants for the customer message code: JSON request field names, column keys of the
 * message and template custom tables, the two table codes, and known template codes.
 * OCMessageScriptHelper imports them statically. The class holds only constants and has a private
 * constructor.
 */
package com.oc.message;

public class OcMessageConstants {

	private OcMessageConstants() {

	}

	/**
	 * These are boxed Integer values, so compare them with equals rather than == against other
	 * Integer objects.
	 */
	public static final Integer HTTP_SUCCESS_CODE = 200;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
	public static final String ERROR_STATUS = "error";

	/**
	 * Field names expected in the incoming JSON. verifDataParameters reads the template and
	 * customer account code under the first two, and each camelCase name matches one cf_custmsg_
	 * column below.
	 */
	public static final String PARAM_JSON_TEMPLATE = "custmsgTemplate";
	public static final String PARAM_JSON_CUSTOMER_ACCOUNT_CODE = "custmsgCustomerAccountCode";
	public static final String PARAM_JSON_PARAMETER = "custmsgParameter";
	public static final String PARAM_JSON_DATE_CREATION = "custmsgDateCreation";
	public static final String PARAM_JSON_DATE_DERNIER_ENVOI = "custmsgDateDernierEnvoi";
	public static final String PARAM_JSON_STATUT = "custmsgStatut";
	public static final String PARAM_JSON_ESSAIS = "custmsgEssais";
	public static final String PARAM_JSON_RESULT_CODE = "custmsgResultCode";
	public static final String PARAM_JSON_RESULT_MESSAGE = "custmsgResultMessage";
	public static final String PARAM_JSON_EXT_ID = "custmsgExtId";
	public static final String PARAM_JSON_TEMPLATE_TYE = "templateType";

	public static final String PARAM_JSON = "paramJson";
	public static final String PARAM_JSON_PARAM = "params";
	/**
	 * Les OCMessages Params
	 */
	public static final String CF_CUSTMSG_ID = "id";
	/**
	 * Column keys of ct_customer_message. addMessage writes the creation date, status and attempts
	 * under literal strings equal to three of these, so renaming a constant here does not change
	 * those writes.
	 */
	public static final String CF_CUSTMSG_TEMPLATE = "cf_custmsg_template";
	public static final String CF_CUSTMSG_CUSTOMER_ACCOUNT_CODE = "cf_custmsg_customer_account_code";
	public static final String CF_CUSTMSG_PARAMETER = "cf_custmsg_parameter";
	public static final String CF_CUSTMSG_DATE_CREATION = "cf_custmsg_date_creation";
	public static final String CF_CUSTMSG_DATE_DERNIER_ENVOI = "cf_custmsg_date_dernier_envoi";
	public static final String CF_CUSTMSG_STATUT = "cf_custmsg_statut";
	public static final String CF_CUSTMSG_ESSAIS = "cf_custmsg_essais";
	public static final String CF_CUSTMSG_RESULT_CODE = "cf_custmsg_result_code";
	public static final String CF_CUSTMSG_RESULT_MESSAGE = "cf_custmsg_result_message";
	public static final String CF_CUSTMSG_EXT_ID = "cf_custmsg_ext_id";
	
	/**
	 * Les OCMessagesTemplates
	 */
	public static final String CF_CUSTMSGTEMP_TYPE = "cf_custmsgtemp_type";
	/**
	 * isExistCustTempCode and both getInfosCustTempCode overloads filter the template table on the
	 * code column, and one overload also filters on the type column.
	 */
	public static final String CF_CUSTMSGTEMP_CODE = "cf_custmsgtemp_code";
	public static final String CF_CUSTMSGTEMP_TEXTE = "cf_custmsgtemp_texte";
	public static final String CF_CUSTMSGTEMP_TEMPLATE_ID = "cf_custmsgtemp_template_id";
	public static final String CF_CUSTMSGTEMP_CODE_SCRIPT = "cf_custmsgtemp_code_script";

	/**
	 * Both are custom table codes given to customTableService. The message code goes straight to
	 * create and update, while the template code is first resolved through getCET to its database
	 * table name before list.
	 */
	public static final String TAB_CUST_MSG_MESSAGE = "ct_customer_message";
	public static final String TAB_CUST_MSG_TEMPLATE = "ct_customer_message_template";

	// codes templates :
	public static final String CODE_CUST_MSG_TEMP_CONFIRM = "TEMP_CONFIRM";
	/**
	 * These values are meant for cf_custmsgtemp_code, but verifDataTemplate accepts any code
	 * present in the template table, not only these.
	 */
	public static final String CODE_CUST_MSG_TEMP_ATTENTE = "TEMP_ATTENTE";
	public static final String CODE_CUST_MSG_TEMP_RETRACT1 = "TEMP_RETRACT1";
	public static final String CODE_CUST_MSG_TEMP_RETRACT2 = "TEMP_RETRACT2";
	public static final String CODE_CUST_MSG_TEMP_ABOANNUL = "TEMP_ABOANNUL";
	public static final String CODE_CUST_MSG_TEMP_ACTIVANNUL = "TEMP_ACTIVANNUL";
	public static final String CODE_CUST_MSG_TEMP_CMDANNUL = "TEMP_CMDANNUL";
	public static final String CODE_CUST_MSG_TEMP_BIENVENUE1 = "TEMP_BIENVENUE1";
	public static final String CODE_CUST_MSG_TEMP_BIENVENUE2 = "TEMP_BIENVENUE2";
	public static final String CODE_CUST_MSG_TEMP_FACTSEPA1 = "TEMP_FACTSEPA1";
	public static final String CODE_CUST_MSG_TEMP_FACTSEPA2 = "TEMP_FACTSEPA2";
	public static final String CODE_CUST_MSG_TEMP_FACTNSEPA1 = "TEMP_FACTNSEPA1";
	public static final String CODE_CUST_MSG_TEMP_FACTNSEPA2 = "TEMP_FACTNSEPA2";
	public static final String CODE_CUST_MSG_TEMP_FACTNSEPA3 = "TEMP_FACTNSEPA3";
	public static final String CODE_CUST_MSG_TEMP_RESIL = "TEMP_RESIL";

	//Les OCPreviousDi
	public static final String CF_PRV_DI_ID_KEY = "cf_prv_di_id_key";
	public static final String CF_PRV_DI_KEY = "cf_prv_di_key" ;
	public static final String CF_PRV_DI_ID_PROJECT = "cf_prv_di_id_Project";
	public static final String CF_PRV_DI_NB_ESSAIS = "cf_prv_di_nb_essais";
	public static final String CF_PRV_DI_FOTMAT_DATE = "cf_prv_di_fotmat_date";
}

/*
 * Shared literals for the DTO package, kept in public static final fields so that record keys,
 * status words, CSV header labels, file-name pieces, job property keys and a JNDI datasource name
 * are each spelled once. Every String field is a compile-time constant, so the compiler copies its
 * value into each class that reads it. After changing a value, those classes must be recompiled or
 * they keep the old text. Nothing here is computed at run time.
 */
package org.cyberix.dto;

public class Constantes {
	public static final String THE_TERMINAL = "The terminal ";
	public static final String RECEIVED = "RECEIVED";
	/**
	 * FILENAME_UPPER and FILENAME_LOWER differ only in case, and String equality is
	 * case-sensitive, so the two cannot stand in for each other as keys.
	 */
	public static final String FILENAME_UPPER = "FILENAME";
	public static final String FILENAME_LOWER = "filename";
	public static final String STATUS = "STATUS";
	public static final String REJECTED = "REJECTED";
	public static final String PARTIAL = "PARTIAL";
	public static final String SELF = "SELF";
	/**
	 * The field name carries a CT_ prefix that its value lacks.
	 */
	public static final String CT_SLM_FILE = "SLM_FILE";
	public static final String CREATED = "CREATED";
	public static final String DONE = "DONE";
	public static final String SELF_DECLARATION = "SELF_DECLARATION";
	public static final String OS_CH_SELF_DECLARATION = "OS_CH_SELF_DECLARATION";
	public static final String PR_SELF_DECLARATION = "PR_SELF_DECLARATION";
	public static final String BILLING_ACCOUNT_CODE = "billing_account_code";
	/**
	 * The value carries its own leading slash, so putting SLASH in front of it would give two
	 * slashes.
	 */
	public static final String EXPORT_RECOGNIZE_REVENUE = "/export_recognize_revenue";
	public static final String UNDERSCORE = "_";
	public static final String SLASH = "/";
	public static final String CSV = ".csv";
	/**
	 * Declared as a char, unlike the String fields around it. Adding it to a String appends a
	 * semicolon, but adding it to another char gives an int sum.
	 */
	public static final char CSV_SEPARATOR = ';';
	public static final String SHIP_TO = "Ship-To (Code-Name)";
	public static final String PREVIOUS_AMOUNT = "Opening of the period (A)";
	public static final String RECOGNIZE = "New orders (B)";
	public static final String RECOGNIZED = "Billed (C)";
	public static final String DECOMMISSIONED = "Decommissioned (D)";
	/**
	 * The letters A to D in this label point to the suffixes of the four labels above, so renaming
	 * one of those without editing this text breaks the formula shown in the header.
	 */
	public static final String NEW_AMOUNT = "Closing of the period (E = A + B - C - D)";
	public static final String CURRENCY = "Currency";
	public static final String COUNTRY = "Country";
	public static final String BIZTALK_SEND_STATUS = "BIZTALK_SEND_STATUS";
	public static final String SENT = "SENT";
	public static final String ERROR = "ERROR";
	public static final String BIZTALK_ID = "BIZTALK_ID";
	public static final String BIZTALK_ERROR_MESSAGE = "BIZTALK_ERROR_MESSAGE";
	public static final String BIZTALK_DTO_PAYLOAD = "BIZTALK_DTO_PAYLOAD";
	public static final String UPDATED = "UPDATED";
	public static final String EXECUTION_COUNT = "EXECUTION_COUNT";
	public static final String ERROR_HISTORY = "ERROR_HISTORY";
	public static final String COMMAND_POST = "COMMAND_POST";
	public static final String CF_OS_COMMAND_POST = "CF_OS_COMMAND_POST";
	public static final String CF_OS_END_OF_PERIOD = "CF_OS_END_OF_PERIOD";
	public static final String PRICE = "PRICE";
	public static final String HWCODE = "HWCODE";
	public static final String REFUSE_STATUS = "REFUSE_STATUS";
	/**
	 * In Java date patterns MM is the month and mm would be minutes. This pattern gives a
	 * four-digit year, then a zero-padded month and day, joined by hyphens.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";
	/**
	 * The name sits in the java:jboss/ JNDI namespace, so a lookup succeeds only inside an
	 * application server that binds a datasource under it.
	 */
	public static final String CYBERIX_DS = "java:jboss/datasources/CyberixAdminDatasource";
	
	/**
	 * Each of these three keys joins a prefix and a property name with an underscore written
	 * directly into the literal, not built from UNDERSCORE.
	 */
	public static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";
	public static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";
	public static final String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION = "TerminalReportJobV2_isSelfDeclaration";
	
	// Custom field
	public static final String CF_SI_INITIAL_QUANTITY = "CF_SI_INITIAL_QUANTITY";
	public static final String CF_BA_BILL_TO = "CF_BA_BILL_TO";
	public static final String CF_BA_PAYER = "CF_BA_PAYER";
	public static final String CF_BA_SOLD_TO = "CF_BA_SOLD_TO";
	public static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";
	/**
	 * Unlike the other CF_ values, this one is mixed case, and lookups must match that case
	 * exactly.
	 */
	public static final String CF_DATE = "CF_date";
	public static final String SWAND_PAYOS = "SWAND_PAYOS";
	public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";
	/**
	 * These three values are camelCase, unlike the upper-case custom field codes above.
	 */
	public static final String SUBSCRIPTION_REPORT_CREATED_CF = "subscriptionReportCreatedDate";
	public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF = "subscriptionReportSelfDeclaration";
	public static final String SUBSCRIPTION_REPORT_STATUS_CF = "subscriptionReportStatus";
	
	// Country codes
	public static final String POLAND_COUNTRY_CODE = "PL";
}

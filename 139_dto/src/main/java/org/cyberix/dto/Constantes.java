/*
 * Holds the shared constants of the dto package as public static final fields, so other code can
 * refer to one spelling of each key, status value, custom field code, job parameter key, CSV
 * column label, date pattern and JNDI datasource name. The class has no methods and no state
 * beyond these compile-time constants.
 */
package org.cyberix.dto;

public class Constantes {
    /**
     * Ends with a space so that appending an identifier gives readable text, e.g. THE_TERMINAL +
     * "T1" yields "The terminal T1".
     */
    public static final String THE_TERMINAL = "The terminal ";
    public static final String RECEIVED = "RECEIVED";
    public static final String FILENAME_UPPER = "FILENAME";
    /**
     * Java string comparison is case-sensitive, so FILENAME_UPPER and FILENAME_LOWER are two
     * distinct keys.
     */
    public static final String FILENAME_LOWER = "filename";
    public static final String STATUS = "STATUS";

    public static final String REJECTED = "REJECTED";

    public static final String PARTIAL = "PARTIAL";

    public static final String SELF = "SELF";

    public static final String CT_SLM_FILE = "SLM_FILE";
    public static final String CREATED = "CREATED";
    public static final String DONE = "DONE";

    public static final String SELF_DECLARATION = "SELF_DECLARATION";

    public static final String OS_CH_SELF_DECLARATION = "OS_CH_SELF_DECLARATION";
    public static final String PR_SELF_DECLARATION = "PR_SELF_DECLARATION";

    public static final String OF_AXIUM_OS_CODE = "AXIUM OS";

    public static final String BILLING_ACCOUNT_CODE = "billing_account_code";

    /**
     * Starts with a slash, so it can be appended straight to a base directory path without adding
     * a separator.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE = "/export_recognize_revenue";

    public static final String UNDERSCORE ="_";

    public static final String SLASH = "/";

    public static final String CSV = ".csv";

    /**
     * A char rather than a String, so it fits APIs that take a single separator character.
     */
    public static final char CSV_SEPARATOR = ';';

    /**
     * Column labels whose letters tie each amount to the closing formula in NEW_AMOUNT.
     */
    public static final String SHIP_TO = "Ship-To (Code-Name)";
    public static final String PREVIOUS_AMOUNT ="Opening of the period (A)";
    public static final String RECOGNIZE = "New orders (B)";
    public static final String RECOGNIZED = "Billed (C)";
    public static final String DECOMMISSIONED = "Decommissioned (D)";
    /**
     * For example, opening A=100, new orders B=20, billed C=30 and decommissioned D=10 give a
     * closing E of 100+20-30-10=80.
     */
    public static final String NEW_AMOUNT = "Closing of the period (E = A + B - C - D)";
    public static final String CURRENCY = "Currency";
    public static final String COUNTRY = "Country";

    public static final String BIZTALK_SEND_STATUS ="BIZTALK_SEND_STATUS";
    public static final String SENT ="SENT";
    public static final String ERROR ="ERROR";
    public static final String BIZTALK_ID ="BIZTALK_ID";
    public static final String BIZTALK_ERROR_MESSAGE ="BIZTALK_ERROR_MESSAGE";
    public static final String BIZTALK_DTO_PAYLOAD ="BIZTALK_DTO_PAYLOAD";
    public static final String UPDATED ="UPDATED";
    public static final String EXECUTION_COUNT ="EXECUTION_COUNT";
    public static final String ERROR_HISTORY ="ERROR_HISTORY";

    public static final String COMMAND_POST ="COMMAND_POST";
    public static final String CF_OS_COMMAND_POST ="CF_OS_COMMAND_POST";
    public static final String CF_OS_END_OF_PERIOD ="CF_OS_END_OF_PERIOD";

    public static final String PRICE ="PRICE";

    public static final String HWCODE ="HWCODE";

    public static final String REFUSE_STATUS ="REFUSE_STATUS";

    /**
     * Uses uppercase MM for month, since lowercase mm means minutes in Java date patterns.
     */
    public static final String DATE_PATTERN_EN = "yyyy-MM-dd";
    /**
     * Same fields as DATE_PATTERN_EN but with day first and slashes, so a value formatted with one
     * pattern cannot be parsed with the other.
     */
    public static final String DATE_PATTERN_FR = "dd/MM/yyyy";
    public static final String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";

    /**
     * JNDI name in the java:jboss namespace, used to look up the datasource from the application
     * server.
     */
    public static final String CYBERIX_DS="java:jboss/datasources/CyberixAdminDatasource";

    /**
     * Job parameter keys follow the form job name, underscore, parameter name.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";

    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";

    public static final String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION = "TerminalReportJobV2_isSelfDeclaration";

    public static final String CF_SI_INITIAL_QUANTITY = "CF_SI_INITIAL_QUANTITY";


    public static final String CF_BA_BILL_TO = "CF_BA_BILL_TO";
    public static final String CF_BA_PAYER = "CF_BA_PAYER";
    public static final String CF_BA_SOLD_TO = "CF_BA_SOLD_TO";

    public static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";

    public static final String CF_MASS_SUB_IMPORT_CONFIG = "CF_MASS_SUB_IMPORT_CONFIG";

    public static final String CF_DATE = "CF_date";

    public static final String SWAND_PAYOS = "SWAND_PAYOS";

    public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";
    public static final String SUBSCRIPTION_REPORT_CREATED_CF = "subscriptionReportCreatedDate";
    public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF = "subscriptionReportSelfDeclaration";
    public static final String SUBSCRIPTION_REPORT_STATUS_CF = "subscriptionReportStatus";


    /**
     * ISO 3166-1 alpha-2 country code.
     */
    public static final String POLAND_COUNTRY_CODE = "PL";

}

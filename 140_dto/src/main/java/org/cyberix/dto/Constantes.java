/*
 * Holds shared constants for the program: status words, custom field codes, job parameter keys,
 * CSV export settings and report column headers, plus two lookup maps. The static block builds a
 * nested map from offer code to product code to the price condition codes allowed for that
 * product, and TAAS_OFFERS lists the two offer keys used for the TAAS products.
 * BIZTALK_PAYLOAD_SERVICELABEL_MAP pairs product codes with a service label text and has a DEFAULT
 * entry. Every member is static, so the class holds no instance state.
 */
package org.cyberix.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constantes {
    public static final String THE_TERMINAL = "The terminal ";
    
    public static final String RECEIVED = "RECEIVED";
    
    /**
     * The upper and lower case file name keys are separate constants because string comparisons
     * are case-sensitive; the lower case value is the same as FINANCIALREPORT_FILENAME.
     */
    public static final String FILENAME_UPPER = "FILENAME";
    public static final String FILENAME_LOWER = "filename";
    public static final String STATUS = "STATUS";
    public static final String REJECTED = "REJECTED";
    public static final String PARTIAL = "PARTIAL";
    
    public static final String SELF = "SELF";
    public static final String SLM = "SLM";

    public static final String CT_SLM_FILE = "SLM_FILE";
    public static final String CT_GEMS_FILE = "GEMS_FILE";

    public static final String EVENT_DATE = "event_date";
    public static final String CREATED = "CREATED";
    public static final String DONE = "DONE";
    public static final String BC_ANDROID_MONTHLY_25TH = "BC_ANDROID_MONTHLY_25TH";
    public static final String SELF_DECLARATION = "SELF_DECLARATION";
    public static final String OS_CH_SELF_DECLARATION = "OS_CH_SELF_DECLARATION";
    public static final String PR_SELF_DECLARATION = "PR_SELF_DECLARATION";
    public static final String PR_SLM_SERVER = "PR_SLM_SERVER";
    /**
     * The product codes pair with the offer codes below by their suffix: PRODUCT_005 is mapped
     * under offer 005 (capex) and PRODUCT_002 under offer 002 (opex).
     */
    public static final String PR_CAPEX = "PRODUCT_005";
    public static final String PR_OPEX = "PRODUCT_002";
    /**
     * Offer key under which the self declaration and SLM server products are registered in the
     * price mapping.
     */
    public static final String OF_AXIUM_OS_CODE = "000";
    public static final String TAAS = "TAAS";
    public static final String OFFER_TAAS_UK_CAPEX = "005";
    public static final String OFFER_TAAS_UK_OPEX = "002";

    /**
     * Grouping these codes in an enum lets callers loop over all of them with values() instead of
     * listing the strings by hand.
     */
    public enum CF_BA {
        CF_BA_BILL_TO, CF_BA_PAYER, CF_BA_SOLD_TO, CF_BA_COMPANY_CODE, CF_BA_INVOICE_SPLIT, CF_BA_VENDOR,
        CF_BA_DESCRIPTION_VENDOR, CF_BA_IS_SELF, CF_BA_FINANCIALREPORT_MAP
    }

    public static final String BILLING_ACCOUNT_CODE = "billing_account_code";

    public static final String EXPORT_RECOGNIZE_REVENUE_DIR = "export_recognize_revenue";
    public static final String UNDERSCORE = "_";
    public static final String SLASH = "/";
    public static final String CSV = ".csv";
    /**
     * Kept as a char, not a String, so it can be passed where a single separator character is
     * expected.
     */
    public static final char CSV_SEPARATOR = ';';

    /**
     * Column headers of the recognized revenue CSV, whose letters A to E are used by the closing
     * column formula.
     */
    public static final String SHIP_TO = "Ship-To (Code-Name)";
    public static final String PREVIOUS_AMOUNT = "Opening of the period (A)";
    public static final String RECOGNIZE = "New orders (B)";
    public static final String RECOGNIZED = "Billed (C)";
    public static final String DECOMMISSIONED = "Decommissioned (D)";;
    /**
     * Worked example: opening 100, new orders 50, billed 30 and decommissioned 20 give a closing
     * of 100 + 50 - 30 - 20 = 100.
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

    public static final String HARDWARE_SPLIT = "HARDWARE";

    public static final String SOFTWARE_DEFAULT_SPLIT = "SOFTWARE";

    public static final String SAP_ARTICLE_DEFAULT_CODE = "DEFAULT";
    public static final String SAP_ARTICLE_GLOBAL_PARAMETER = "ing_sap_default_material";

    public static final String PRICE_ZA01 = "ZA01";

    public static final String PRICE_ZT1A = "ZT1A";
    public static final String PRICE_ZT2A = "ZT2A";
    public static final String PRICE_ZT1B = "ZT1B";
    public static final String PRICE_ZT2B = "ZT2B";
    public static final String PRICE_ZTL1 = "ZTL1";

    public static final String PRICE_ZB01 = "ZB01";

    public static final String PRICE_ZB02 = "ZB02";

    /**
     * Keyed first by offer code and then by product code; the value is the ordered array of price
     * condition codes for that product. It is filled only by the static block below, which runs
     * during class initialization, so the map is complete before other code can read it. A lookup
     * with an unknown offer returns null from HashMap.get, e.g. offer 002 with PRODUCT_002 yields
     * seven codes, but offer 001 yields null.
     */
    public static final Map<String, Map<String, String[]>> OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING = new HashMap<>();

    static {
        Map<String, String[]> androidOffer = new HashMap<>();
        // Both products of this offer use only the single ZA01 condition.
        androidOffer.put(PR_SELF_DECLARATION, new String[]{PRICE_ZA01});
        androidOffer.put(PR_SLM_SERVER, new String[]{PRICE_ZA01});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OF_AXIUM_OS_CODE, androidOffer);
        Map<String, String[]> taasCapexOffer = new HashMap<>();
        taasCapexOffer.put(PR_CAPEX, new String[]{PRICE_ZT1A, PRICE_ZT2A, PRICE_ZB01, PRICE_ZB02});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_CAPEX, taasCapexOffer);
        Map<String, String[]> taasOpexOffer = new HashMap<>();
        // The opex product takes every capex condition plus ZT1B, ZT2B and ZTL1.
        taasOpexOffer.put(PR_OPEX, new String[]{PRICE_ZT1A, PRICE_ZT2A, PRICE_ZT1B, PRICE_ZT2B, PRICE_ZTL1, PRICE_ZB01, PRICE_ZB02});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_OPEX, taasOpexOffer);
    }

    /**
     * List.of gives an immutable list, ordered opex first and then capex.
     */
    public static final List<String> TAAS_OFFERS = List.of(OFFER_TAAS_UK_OPEX, OFFER_TAAS_UK_CAPEX);

    public static final String HWCODE = "HWCODE";

    public static final String REFUSE_STATUS = "REFUSE_STATUS";

    /**
     * The EN pattern puts the year first, and the FR pattern puts the day first with slashes.
     */
    public static final String DATE_PATTERN_EN = "yyyy-MM-dd";
    public static final String DATE_PATTERN_FR = "dd/MM/yyyy";

    public static final String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";
   

    /**
     * JNDI name used to look up the admin datasource from the JBoss container.
     */
    public static final String CYBERIX_DS = "java:jboss/datasources/CyberixAdminDatasource";

    /**
     * Job parameter keys are the job name, an underscore and the parameter name.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";
    public static final String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION = "TerminalReportJobV2_isSelfDeclaration";

    public static final String CF_SI_INITIAL_QUANTITY = "CF_SI_INITIAL_QUANTITY";
    public static final String CF_SI_PRICE_COND_MATRIX = "CF_SI_PRICE_COND_MATRIX";
    public static final String CF_SI_IS_SELF_DECLARATION = "CF_SI_IS_SELF_DECLARATION";
    public static final String CF_SI_SALES_PRICE_HW = "CF_SI_SALES_PRICE_HW";
    public static final String CF_SI_CURRENCY_SALES_PRICE_HW = "CF_SI_CURRENCY_SALES_PRICE_HW";
    public static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";
    public static final String CF_SUB_INVOICE_SPLIT = "CF_SUB_INVOICE_SPLIT";
    public static final String CF_SUB_EXTERNAL_REFERENCE = "CF_SUB_EXTERNAL_REFERENCE";
    public static final String CF_SUB_TRACKER_NAME = "CF_SUB_TRACKER_NAME";
    public static final String CF_MASS_SUB_IMPORT_CONFIG = "CF_MASS_SUB_IMPORT_CONFIG";
    /**
     * The constant names contain SUB but the stored codes do not, so search by value, not by name,
     * when tracing these fields.
     */
    public static final String CF_SUB_CONTRACT_DURATION = "CF_CONTRACT_DURATION";
    public static final String CF_SUB_REMAINING_DURATION = "CF_REMAINING_DURATION";
    public static final String CF_SUB_INITIALIZED = "CF_SUB_INITIALIZED";
    public static final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
    public static final String CF_SUB_FIRST_RECOGNIZING_DATE = "CF_SUB_FIRST_RECOGNIZING_DATE";
    public static final String CF_SUB_ANNUAL_RATE = "CF_SUB_ANNUAL_RATE";
    /**
     * The value is in mixed case, unlike the other CF_ codes, and must be matched exactly.
     */
    public static final String CF_DATE = "CF_date";
    public static final String CF_SELLER_LIST = "CF_SELLER_LIST";
    public static final String CF_PERIOD = "CF_PERIOD";
    public static final String CF_OFFERS = "CF_OFFERS";
    public static final String CF_SELLER_PRICECOND_ARTICLE = "CF_SELLER_PRICECOND_ARTICLE";

    public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";
   
    /**
     * Subscription report custom field names are camelCase rather than the CF_ style used above.
     */
    public static final String SUBSCRIPTION_REPORT_CREATED_CF = "subscriptionReportCreatedDate";
    public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF = "subscriptionReportSelfDeclaration";
    public static final String SUBSCRIPTION_REPORT_STATUS_CF = "subscriptionReportStatus";
    public static final String POLAND_COUNTRY_CODE = "PL";

    public static final String CF_INVOICE_LINE_SPLIT_MAP_KEY = "CF_INVOICE_LINE_SPLIT_MAP_KEY";
    /**
     * Map.of makes the map contents immutable, so put throws UnsupportedOperationException, and
     * get with a null key throws NullPointerException. The field itself is not final, so the
     * reference can be replaced. The keys match the values of SAP_ARTICLE_DEFAULT_CODE,
     * PR_SELF_DECLARATION, PR_SLM_SERVER, PR_OPEX and PR_CAPEX.
     */
    public static Map<String, String> BIZTALK_PAYLOAD_SERVICELABEL_MAP = Map.of("DEFAULT",
        "Service label : Unknown", "PR_SELF_DECLARATION", "Service label : SELF DECLARATION",
        "PR_SLM_SERVER", "Service label : SLM", "PRODUCT_002", "Service label : TAAS 002", "PRODUCT_005", "Service label : TAAS 005");

    /**
     * Unlike EXPORT_RECOGNIZE_REVENUE_DIR this path already starts with a slash; the four keys
     * that follow name the parts of a financial report export.
     */
    public static final String FINANCIALREPORT_EXPORT = "/financial_report";
    public static final String FINANCIALREPORT_FILENAME = "filename";
    public static final String FINANCIALREPORT_DETAILS = "details";
    public static final String FINANCIALREPORT_HEADERS = "headers";
    public static final String FINANCIALREPORT_LINES = "lines";

}

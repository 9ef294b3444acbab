/*
 * Gathers string constants shared by the rest of the program: status values, custom field and job
 * setting keys, file name and CSV layout pieces, date patterns and a datasource name, plus one
 * nested lookup table. The table is filled in a static initializer when the class is first loaded,
 * so it is complete before any caller can read it. Callers read the public fields directly; no
 * method here computes anything.
 */
package org.cyberix.dto;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

    /**
     * Ends with a space so that text appended directly after it stays separated from the word.
     */
    public static final String THE_TERMINAL = "The terminal ";

    public static final String RECEIVED = "RECEIVED" ;

    /**
     * This key and the next differ only in case, and Java string equality is case-sensitive, so
     * they match different keys.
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
    public static final String PR_CAPEX = "PR_CAPEX";
    public static final String PR_OPEX = "PR_OPEX";
    /**
     * These offer codes are the outer keys of the mapping below; as strings their leading zeros
     * are part of the key, so they must not be compared as numbers.
     */
    public static final String OF_AXIUM_OS_CODE = "000";
    public static final String OFFER_TAAS_UK_CAPEX = "005";
    public static final String OFFER_TAAS_UK_OPEX = "002";
    public static final String BILLING_ACCOUNT_CODE = "billing_account_code";
    /**
     * The leading slash lets it be appended to a directory path; with UNDERSCORE, SLASH and CSV,
     * file paths can be built by plain concatenation.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE = "/export_recognize_revenue";
    public static final String UNDERSCORE = "_";
    public static final String SLASH = "/";
    public static final String CSV = ".csv";
    /**
     * A char rather than a String, for APIs that take a single separator character.
     */
    public static final char CSV_SEPARATOR = ';';
    /**
     * Column header labels; the exact text, including spaces and parentheses, is what appears in
     * the output.
     */
    public static final String SHIP_TO = "Ship-To (Code-Name)";
    public static final String PREVIOUS_AMOUNT = "Opening of the period (A)";
    public static final String RECOGNIZE = "New orders (B)";
    public static final String RECOGNIZED = "Billed (C)";
    public static final String DECOMMISSIONED = "Decommissioned (D)";
    /**
     * Only a label: its formula names the other columns, so with A 100, B 20, C 30 and D 10 the
     * closing column should read 80, but nothing here computes it.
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
    /**
     * Both products under OF_AXIUM_OS_CODE map to this one attribute code.
     */
    public static final String PRICE = "ZA01";
    public static final String PRICE_ZT1A = "ZT1A";
    public static final String PRICE_ZT2A = "ZT2A";
    public static final String PRICE_ZT1B = "ZT1B";
    public static final String PRICE_ZT2B = "ZT2B";
    public static final String PRICE_ZTL1 = "ZTL1";

    // offer code -> product code -> price attribute codes
    public static final Map<String, Map<String, String[]>> OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING;

    static {
        // Runs once at class load, so the final field is assigned before any reader can see it.
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING = new HashMap<>();
        Map<String, String[]> productAndPriceAttributesMappingIOS = new HashMap<>();
        // Each product gets its own array, so changing one entry's array does not affect another.
        productAndPriceAttributesMappingIOS.put(PR_SELF_DECLARATION, new String [] {PRICE});
        productAndPriceAttributesMappingIOS.put(PR_SLM_SERVER, new String [] {PRICE});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OF_AXIUM_OS_CODE, productAndPriceAttributesMappingIOS);

        Map<String, String[]> productAndPriceAttributesMappingCapex = new HashMap<>();
        productAndPriceAttributesMappingCapex.put(PR_CAPEX, new String [] {PRICE_ZT1A, PRICE_ZT2A});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_CAPEX, productAndPriceAttributesMappingCapex);

        Map<String, String[]> productAndPriceAttributesMappingOpex = new HashMap<>();
        // Lookup example: offer OFFER_TAAS_UK_OPEX, then product PR_OPEX, gives five attribute
        // codes, of which PRICE_ZTL1 appears under no other offer; HashMap.get returns null for an
        // unknown offer or product.
        productAndPriceAttributesMappingOpex.put(PR_OPEX, new String [] {PRICE_ZT1A, PRICE_ZT2A, PRICE_ZT1B, PRICE_ZT2B, PRICE_ZTL1});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_OPEX, productAndPriceAttributesMappingOpex);
    }

    public static final String HWCODE = "HWCODE";

    public static final String REFUSE_STATUS = "REFUSE_STATUS";

    /**
     * Date format patterns: four-digit year, two-digit month and day, in ISO-like and day-first
     * order.
     */
    public static final String DATE_PATTERN_EN = "yyyy-MM-dd";
    public static final String DATE_PATTERN_FR = "dd/MM/yyyy";

    public static final String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";

    /**
     * A JNDI name under the java:jboss namespace, resolved by the application server.
     */
    public static final String CYBERIX_DS = "java:jboss/datasources/CyberixAdminDatasource";

    /**
     * Keys for job settings, each formed as the job name, an underscore and the setting name.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";

    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";
    public static final String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION = "TerminalReportJobV2_isSelfDeclaration";

    public static final String CF_SI_INITIAL_QUANTITY = "CF_SI_INITIAL_QUANTITY";

    public static final String CF_BA_BILL_TO = "CF_BA_BILL_TO";
    public static final String CF_BA_PAYER = "CF_BA_PAYER";
    public static final String CF_BA_SOLD_TO = "CF_BA_SOLD_TO";
    public static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";
    public static final String CF_SUB_INVOICE_SPLIT = "CF_SUB_INVOICE_SPLIT";
    public static final String CF_MASS_SUB_IMPORT_CONFIG = "CF_MASS_SUB_IMPORT_CONFIG";
    /**
     * The value lacks the SUB part of the constant's name, so look it up by this string value, not
     * by the name.
     */
    public static final String CF_SUB_CONTRACT_DURATION = "CF_CONTRACT_DURATION";

    public static final String CF_DATE = "CF_date";
    public static final String CF_SELLER_LIST = "CF_SELLER_LIST";

    public static final String SWAND_PAYOS = "SWAND_PAYOS";

    public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";

    /**
     * These keys are camelCase, unlike the CF_ prefixed custom field keys above.
     */
    public static final String SUBSCRIPTION_REPORT_CREATED_CF ="subscriptionReportCreatedDate";
    public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF ="subscriptionReportSelfDeclaration";
    public static final String SUBSCRIPTION_REPORT_STATUS_CF ="subscriptionReportStatus";

    /**
     * Two-letter country code, matching the ISO 3166 form.
     */
    public static final String POLAND_COUNTRY_CODE ="PL";
}

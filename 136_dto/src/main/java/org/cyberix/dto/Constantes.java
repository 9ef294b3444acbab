/*
 * Holds shared constants: keys, status values, codes, path and file-name pieces, report column
 * headers and date patterns. It also holds one lookup table that a static block fills once, when
 * the class loads. The table maps an offer code to a map of product codes, and each product code
 * maps to the array of price attribute codes for it. All members are static, so callers read them
 * directly and no instance state exists.
 */
package org.cyberix.dto;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

    /**
     * Ends with a space, so appending an identifier right after it gives readable text with no
     * extra separator.
     */
    public static final String THE_TERMINAL = "The terminal ";
    public final static String RECEIVED = "RECEIVED";
    /**
     * The upper-case and lower-case spellings are kept as two constants because String equality is
     * case-sensitive, so one value never matches the other.
     */
    public final static String FILENAME_UPPER = "FILENAME";
    public final static String FILENAME_LOWER = "filename";
    public final static String STATUS = "STATUS";
    public final static String REJECTED = "REJECTED";
    public final static String PARTIAL = "PARTIAL";
    public final static String SELF = "SELF";
    public final static String SLM = "SLM";
    public final static String CT_SLM_FILE = "SLM_FILE";
    public final static String CT_GEMS_FILE = "GEMS_FILE";
    public final static String EVENT_DATE = "event_date";
    public final static String CREATED = "CREATED";
    public final static String DONE = "DONE";
    public final static String BC_ANDROID_MONTHLY_25TH = "BC_ANDROID_MONTHLY_25TH";


    public final static String SELF_DECLARATION = "SELF_DECLARATION";
    public final static String OS_CH_SELF_DECLARATION = "OS_CH_SELF_DECLARATION";
    public final static String PR_SELF_DECLARATION = "PR_SELF_DECLARATION";
    public final static String PR_SLM_SERVER = "PR_SLM_SERVER";
    /**
     * These product codes are the inner keys of the offer mapping below; lookups must use these
     * exact values, not the constant names.
     */
    public final static String PR_CAPEX = "PRODUCT_005";
    public final static String PR_OPEX = "PRODUCT_002";

    //Offers codes
    public final static String OF_AXIUM_OS_CODE = "000";
    /**
     * Offer codes are three-character zero-padded strings and are the outer keys of the mapping,
     * so a lookup with "5" instead of "005" finds nothing.
     */
    public final static String OFFER_TAAS_UK_CAPEX = "005";
    public final static String OFFER_TAAS_UK_OPEX = "002";


    public final static String BILLING_ACCOUNT_CODE = "billing_account_code";
    public final static String EXPORT_RECOGNIZE_REVENUE_DIR = "export_recognize_revenue";

    /**
     * Starts with a slash, unlike EXPORT_RECOGNIZE_REVENUE_DIR, so it reads as a path segment to
     * append rather than a bare directory name.
     */
    public final static String EXPORT_RAPPORT_COMPTABLE = "/rapport_comptable";
    public final static String UNDERSCORE = "_";
    public final static String SLASH = "/";
    public final static String CSV = ".csv";
    /**
     * A char rather than a String, so it fits APIs that take a single separator character.
     */
    public final static char CSV_SEPARATOR = ';';
    
    public final static String SHIP_TO = "Ship-To (Code-Name)";
    public static final String PREVIOUS_AMOUNT = "Opening of the period (A)";
    public static final String RECOGNIZE = "New orders (B)";
    public static final String RECOGNIZED = "Billed (C)";
    public static final String DECOMMISSIONED = "Decommissioned (D)";
    /**
     * The header states the arithmetic the other columns feed: with an opening of 100, new orders
     * of 50, billed 30 and decommissioned 20, the closing is 100 + 50 - 30 - 20 = 100.
     */
    public static final String NEW_AMOUNT = "Closing of the period (E = A + B - C - D)";
    public static final String CURRENCY = "Currency";
    public static final String COUNTRY = "Country";
    
	public final static String BIZTALK_SEND_STATUS = "BIZTALK_SEND_STATUS";
	public final static String SENT = "SENT";
	public final static String ERROR = "ERROR";
	public final static String BIZTALK_ID = "BIZTALK_ID";
	public final static String BIZTALK_ERROR_MESSAGE  = "BIZTALK_ERROR_MESSAGE";
	public final static String BIZTALK_DTO_PAYLOAD = "BIZTALK_DTO_PAYLOAD";
	public final static String UPDATED = "UPDATED";
	public final static String EXECUTION_COUNT  = "EXECUTION_COUNT";
	public final static String ERROR_HISTORY = "ERROR_HISTORY";
	

	public final static String COMMAND_POST= "COMMAND_POST"	;
	public final static String CF_OS_COMMAND_POST= "CF_OS_COMMAND_POST"	;
	public final static String CF_OS_END_OF_PERIOD= "CF_OS_END_OF_PERIOD"	;
	public final static String	HARDWARE_SPLIT = "HARDWARE";
	public final static String	SOFTWARE_DEFAULT_SPLIT = "SOFTWARE";
	
	/**
	 * These price attribute codes are the values stored in the arrays of the offer mapping.
	 */
	public final static String	PRICE = "ZA01";
	public final static String	PRICE_ZT1A = "ZT1A";
	public final static String	PRICE_ZT2A = "ZT2A";
	public final static String	PRICE_ZT1B = "ZT1B";
	public final static String	PRICE_ZT2B = "ZT2B";
	public final static String	PRICE_ZTL1 = "ZTL1";
	
	
	// offer code -> product code -> price attribute codes
	public static final Map<String, Map<String, String[]>> OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING = new HashMap<>();
    static {
        // The offer with code "000" gets two products, and each product carries the single
        // attribute PRICE.
        Map<String, String[]> androidOffer = new HashMap<>();
        androidOffer.put(PR_SELF_DECLARATION, new String[]	{PRICE});
        androidOffer.put(PR_SLM_SERVER, new String[] {PRICE});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OF_AXIUM_OS_CODE, androidOffer);

        // The capex offer holds only PRODUCT_005, so looking up PRODUCT_002 under offer "005"
        // returns null.
        Map<String, String[]> taasCapexOffer = new HashMap<>();
        taasCapexOffer.put(PR_CAPEX, new String[] {PRICE_ZT1A, PRICE_ZT2A});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_CAPEX, taasCapexOffer);

        // The opex offer lists five attribute codes in a fixed array order. The map and the arrays
        // are ordinary mutable objects reached through a public static field, so a change made by
        // any caller is seen by every other caller.
        Map<String, String[]> taasOpexOffer = new HashMap<>();
        taasOpexOffer.put(PR_OPEX, new String[] {PRICE_ZT1A, PRICE_ZT2A, PRICE_ZT1B, PRICE_ZT2B, PRICE_ZTL1});
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_OPEX, taasOpexOffer);
    }
	
	public final static String HWCODE = "HWCODE";
	public final static String REFUSE_STATUS = "REFUSE_STATUS";
	/**
	 * Year-first with dashes, while DATE_PATTERN_FR is day-first with slashes; text written with
	 * one pattern does not parse with the other.
	 */
	public final static String DATE_PATTERN_EN = "yyyy-MM-dd";
	public static final String DATE_PATTERN_FR = "dd/MM/yyyy";
	
	public final static String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";
	
	/**
	 * A JNDI name under the JBoss datasource namespace, used to look up the datasource in the
	 * container.
	 */
	public final static String CYBERIX_DS = "java:jboss/datasources/CyberixAdminDatasource";
	
	/**
	 * Each key joins a job name and a property name with an underscore; they are read as plain
	 * strings and compared exactly.
	 */
	public final static String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE="ExportRecognizeRevenueJob_lastTransactionDate";
	public final static String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER="ExportRecognizeRevenueJob_seller";
	
	public final static String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION="TerminalReportJobV2_isSelfDeclaration";

	public final static String CF_SI_INITIAL_QUANTITY	= "CF_SI_INITIAL_QUANTITY";

	//Billing account
	public final static String CF_BA_BILL_TO	= "CF_BA_BILL_TO";
	public final static String CF_BA_PAYER	= "CF_BA_PAYER";
	public final static String CF_BA_SOLD_TO	= "CF_BA_SOLD_TO";
	public final static String CF_BA_COMPANY_CODE	= "CF_BA_COMPANY_CODE";

	public final static String CF_BA_INVOICE_SPLIT	= "CF_BA_INVOICE_SPLIT";
	//subscription
	public static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";

	public static final String CF_SUB_INVOICE_SPLIT = "CF_SUB_INVOICE_SPLIT";

	public static final String CF_SUB_EXTERNAL_REFERENCE = "CF_SUB_EXTERNAL_REFERENCE";

	public static final String CF_SUB_TRACKER_NAME = "CF_SUB_TRACKER_NAME";

	public static final String CF_MASS_SUB_IMPORT_CONFIG = "CF_MASS_SUB_IMPORT_CONFIG";

	/**
	 * The value has no "SUB" part even though the constant name does; lookups use the value
	 * "CF_CONTRACT_DURATION".
	 */
	public static final String CF_SUB_CONTRACT_DURATION = "CF_CONTRACT_DURATION";
	
	/**
	 * The value is mixed case, unlike most CF_ keys, and must be matched exactly.
	 */
	public static final String CF_DATE = "CF_date";

	public static final String CF_SELLER_LIST = "CF_SELLER_LIST";

	public static final String SWAND_PAYOS = "SWAND_PAYOS";

	public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";

	public static final String SUBSCRIPTION_REPORT_CREATED_CF = "subscriptionReportCreatedDate";
	public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF = "subscriptionReportSelfDeclaration";
	public static final String SUBSCRIPTION_REPORT_STATUS_CF = "subscriptionReportStatus";
	/**
	 * A two-letter country code compared as a plain string.
	 */
	public static final String POLAND_COUNTRY_CODE = "PL";

	public static final String CF_INVOICE_LINE_SPLIT_MAP_KEY = "CF_INVOICE_LINE_SPLIT_MAP_KEY";

}

/*
 * Holds shared string keys, status values, custom-field codes, report labels and date patterns,
 * plus a lookup from offer code to product code to required and optional price-condition codes.
 * The static block builds that lookup and the TAAS offer list when the class is first initialized.
 * The BIZTALK service-label map is declared after the block and is keyed by product codes defined
 * above it plus a literal "DEFAULT". The inner maps built with Map.of and the TAAS list are
 * unmodifiable. The outer and per-offer HashMaps and the String arrays can still be changed by any
 * caller, so they are shared state to treat as read-only. Nested enums give fixed name sets, and
 * the tracker enum can return its names as strings.
 */
package org.cyberix.dto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Every member is static, so any constant can be read without creating an instance.
 */
public class Constantes {

    // General
    public static final Integer PERIOD_DAY = 25;
    /**
     * Ends with a space, so appending an identifier gives a readable phrase without extra
     * formatting.
     */
    public static final String THE_TERMINAL = "The terminal ";
    
    public static final String RECEIVED = "RECEIVED";
    public static final String FILENAME_UPPER = "FILENAME";
    /**
     * Has the same value as FINANCIALREPORT_FILENAME, so both constants stand for the identical
     * key string.
     */
    public static final String FILENAME_LOWER = "filename";
    public static final String STATUS = "STATUS";
    public static final String REJECTED = "REJECTED";
    public static final String PARTIAL = "PARTIAL";
    
    // Seller 
    public static final String SELF = "SELF";
    public static final String SLM = "SLM";
    
    // Custom Table
    public static final String CT_SLM_FILE = "SLM_FILE";
    public static final String CT_GEMS_FILE = "GEMS_FILE";
    
    public static final String EVENT_DATE = "event_date";
    public static final String CREATED = "CREATED";
    public static final String DONE = "DONE";
    public static final String BC_ANDROID_MONTHLY_25TH= "BC_ANDROID_MONTHLY_25TH";
    public static final String SELF_DECLARATION = "SELF_DECLARATION";
    
    // SubscriptionKey
    public static final String OS_CH_SELF_DECLARATION="OS_CH_SELF_DECLARATION";
    public static final String PR_SELF_DECLARATION="PR_SELF_DECLARATION";
    public static final String PR_SLM_SERVER="PR_SLM_SERVER";
    /**
     * These are the product codes for the two TAAS offers. Each is the only product key under its
     * offer in the price-condition mapping: PRODUCT_005 under offer "005" and PRODUCT_002 under
     * "002".
     */
    public static final String PR_CAPEX = "PRODUCT_005";
    public static final String PR_OPEX = "PRODUCT_002";
    /**
     * Offer key whose products in the mapping are PR_SELF_DECLARATION and PR_SLM_SERVER.
     */
    public static final String OF_AXIUM_OS_CODE = "000";
    public static final String TAAS = "TAAS";
    public static final String OFFER_TAAS_UK_CAPEX = "005";
    public static final String OFFER_TAAS_UK_OPEX = "002";
    
    // Account
    public static final String BILLING_ACCOUNT_CODE="billing_account_code";
    public static final String GEMSReportPath = "GEMS";
    
    //Report 
    public static final String UNDERSCORE="_";
    
    //CSV
    public static final String CSV=".csv";
    /**
     * Fields are separated by a semicolon rather than a comma. It is a char, not a String, so it
     * fits where a single separator character is expected.
     */
    public static final char CSV_SEPARATOR = ';';
    public static final  String SHIP_TO= "Ship-To (Code-Name)";
    public static final  String CURRENCY= "Currency";
    public static final  String COUNTRY= "Country";
    
 
    /**
     * SENT and ERROR, declared just below, are the two outcome values kept next to this key.
     */
    public static final String BIZTALK_SEND_STATUS = "BIZTALK_SEND_STATUS";
    public static final String SENT = "SENT";
    public static final String ERROR = "ERROR";
    public static final String BIZTALK_ID = "BIZTALK_ID";
    public static final String BIZTALK_ERROR_MESSAGE = "BIZTALK_ERROR_MESSAGE";
    public static final String BIZTALK_DTO_PAYLOAD = "BIZTALK_DTO_PAYLOAD";

    public static final String UPDATED = "UPDATED";
    public static final String EXECUTION_COUNT = "EXECUTION_COUNT";
    public static final String ERROR_HISTORY = "ERROR_HISTORY";
    
    /**
     * Each constant's name() is its identifier, so renaming a constant changes every string
     * produced from it.
     */
    public enum CF_BA {
    	CF_BA_BILL_TO
    	, CF_BA_PAYER
    	, CF_BA_SOLD_TO
    	, CF_BA_COMPANY_CODE
    	, CF_BA_INVOICE_SPLIT
    	, CF_BA_VENDOR
    	, CF_BA_DESCRIPTION_VENDOR
    	, CF_BA_IS_SELF
    	, CF_BA_FINANCIALREPORT_MAP
    }

    public static final String COMMAND_POST = "COMMAND_POST";
    public static final String CF_OS_COMMAND_POST = "CF_OS_COMMAND_POST";
    public static final String CF_OS_END_OF_PERIOD = "CF_OS_END_OF_PERIOD";

    // Invoicing
    public static final String HARDWARE_SPLIT = "HARDWARE";
    public static final String SOFTWARE_DEFAULT_SPLIT = "SOFTWARE";
    public static final String SAP_ARTICLE_DEFAULT_CODE = "DEFAULT";
    public static final String SAP_ARTICLE_GLOBAL_PARAMETER = "ing_sap_default_material";
    
    // Price conditions
    public static final String PRICE_ZA01 = "ZA01";
    public static final String PRICE_ZT1A = "ZT1A";
    public static final String PRICE_ZT2A = "ZT2A";
    public static final String PRICE_ZT1B = "ZT1B";
    public static final String PRICE_ZT2B = "ZT2B";
    public static final String PRICE_ZTL1 = "ZTL1";
    public static final String PRICE_ZB01 = "ZB01";
    public static final String PRICE_ZB02 = "ZB02";
    /**
     * REQ and OPT are the only keys of each innermost map in the price-condition mapping. They
     * point to the required and optional condition arrays.
     */
    public static final String PRICE_REQ = "REQ";
    public static final String PRICE_OPT = "OPT";
    /**
     * The outer key is the offer code, the middle key the product code, and the innermost key REQ
     * or OPT, mapping to an array of price-condition codes. For example, "002" then PRODUCT_002
     * then REQ gives ZT1A, ZT2A, ZT1B, ZT2B, ZTL1. An unknown offer or product yields null from
     * get.
     */
    public static final Map<String, Map<String, Map<String, String[]>>> OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING;
    /**
     * Unmodifiable and ordered OPEX then CAPEX, built in the static block from the same offer
     * codes that key the mapping.
     */
    public static final List<String> TAAS_OFFERS;
    
    public static final String HWCODE="HWCODE";
    public static final String REFUSE_STATUS = "REFUSE_STATUS";
    /**
     * The first pattern is year-first with dashes and the second day-first with slashes. In both,
     * MM is the month, whereas mm would mean minutes.
     */
    public static final String DATE_PATTERN_EN = "yyyy-MM-dd";
    public static final String DATE_PATTERN_FR = "dd/MM/yyyy";
    public static final String RC_CH_SLM_SERVER = "RC_CH_SLM_SERVER";
    /**
     * JNDI name of the application-server datasource.
     */
    public static final String CYBERIX_DS = "java:jboss/datasources/CyberixAdminDatasource";
    public static final String TERMINAL_REPORT_JOB_V2_IS_SELF_DECLARATION = "TerminalReportJobV2_isSelfDeclaration";

    static {
        // Both final static fields must be assigned exactly once in this block. Assigning either
        // one anywhere else as well will not compile.
        OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING = new HashMap<>();
        
        // MAPPING OF (offerCode,  (productCode, (productPricesAttributes))) where (optionality, priceAttributesCode)
        
        Map<String, Map<String, String[]>> androidAxiumOfferProductsAndPriceAttributes = new HashMap<>();

        // Map.of rejects null keys or values and duplicate keys by throwing during class
        // initialization, which would stop the whole class from loading. The OPT entry is an empty
        // array, not null, so iterating it needs no null check.
        androidAxiumOfferProductsAndPriceAttributes.put(PR_SELF_DECLARATION, Map.of(
	        PRICE_REQ, new String[] {PRICE_ZA01},
	        PRICE_OPT, new String[] {}
	    ));
        // Same conditions as the self-declaration product: ZA01 required, nothing optional.
        androidAxiumOfferProductsAndPriceAttributes.put(PR_SLM_SERVER, Map.of(
	        PRICE_REQ, new String[] {PRICE_ZA01},
	        PRICE_OPT, new String[] {}
	    ));
	
	    // Stored after both products are added; the per-offer map stays a mutable HashMap even
	    // once stored.
	    OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OF_AXIUM_OS_CODE, androidAxiumOfferProductsAndPriceAttributes);

		
	    Map<String, Map<String, String[]>> taasCapexOfferProductsAndPriceAttributes = new HashMap<>();
	    
	    // CAPEX requires ZT1A and ZT2A, while OPEX below requires those two plus ZT1B, ZT2B and
	    // ZTL1. Both allow ZB01 and ZB02 as optional.
	    taasCapexOfferProductsAndPriceAttributes.put(PR_CAPEX, Map.of(
	    	    PRICE_REQ, new String[] {PRICE_ZT1A, PRICE_ZT2A},
	    	    PRICE_OPT, new String[] {PRICE_ZB01, PRICE_ZB02}
	    	));

	    OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_CAPEX, taasCapexOfferProductsAndPriceAttributes);
	    
	    Map<String, Map<String, String[]>> taasOpexOfferProductsAndPriceAttributes = new HashMap<>();
	    
	    taasOpexOfferProductsAndPriceAttributes.put(PR_OPEX, Map.of(
	    	    PRICE_REQ, new String[] {PRICE_ZT1A, PRICE_ZT2A, PRICE_ZT1B, PRICE_ZT2B, PRICE_ZTL1},
	    	    PRICE_OPT, new String[] {PRICE_ZB01, PRICE_ZB02}
	    	));

	    OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.put(OFFER_TAAS_UK_OPEX, taasOpexOfferProductsAndPriceAttributes);
	    
	    // List.of gives an unmodifiable list, and contains on it compares strings with equals.
	    TAAS_OFFERS = List.of(OFFER_TAAS_UK_OPEX, OFFER_TAAS_UK_CAPEX);
	}

	// Biztalks
	public static Map<String, String> BIZTALK_PAYLOAD_SERVICELABEL_MAP =  Map.of(
			    	"DEFAULT","Service label : Unknown",
			    	PR_SELF_DECLARATION,"Service label : SELF DECLARATION",
			    	PR_SLM_SERVER,"Service label : SLM",
			    	PR_OPEX,"Service label : TAAS 002",
			    	PR_CAPEX,"Service label : TAAS 005"
			    	);
    
    // CF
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
     * The stored value is CF_CONTRACT_DURATION, without the SUB_ that the constant name carries,
     * so search by value when tracing this key. The next constant differs from its name the same
     * way.
     */
    public static final String CF_SUB_CONTRACT_DURATION = "CF_CONTRACT_DURATION";
    public static final String CF_SUB_REMAINING_DURATION = "CF_REMAINING_DURATION";
    public static final String CF_SUB_INITIALIZED = "CF_SUB_INITIALIZED";
    public static final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
    public static final String CF_SUB_FIRST_RECOGNIZING_DATE = "CF_SUB_FIRST_RECOGNIZING_DATE";
    public static final String CF_SUB_ANNUAL_RATE = "CF_SUB_ANNUAL_RATE";
    public static final String CF_SUB_PONUMBER = "CF_SUB_PONUMBER";
    /**
     * The value uses a lower-case "date", unlike the all-caps codes around it, and string keys are
     * case-sensitive.
     */
    public static final String CF_DATE = "CF_date";
    public static final String CF_EVENT = "CF_EVENT";
    public static final String CF_SELLER_LIST = "CF_SELLER_LIST";
    public static final String CF_PERIOD = "CF_PERIOD";
    public static final String CF_OFFERS = "CF_OFFERS";
    public static final String CF_SELLER_PRICECOND_ARTICLE="CF_SELLER_PRICECOND_ARTICLE";

    public static final String MY_SCRIPTING_JOB_SCRIPT = "MyScriptingJob_script";
    
    public static final String SUBSCRIPTION_REPORT_CREATED_CF = "subscriptionReportCreatedDate";
    public static final String SUBSCRIPTION_REPORT_SELF_DECLARATION_CF = "subscriptionReportSelfDeclaration";
    public static final String SUBSCRIPTION_REPORT_STATUS_CF = "subscriptionReportStatus";

    public static final String  POLAND_COUNTRY_CODE="PL";

    /**
     * The constants' declaration order, GEMS, OPEN, SLM, is the order allValues returns.
     */
    public enum trackerNameEnum{
    	GEMS,
    	OPEN,
    	SLM;
    	
    	/**
    	 * Builds a new list from values() on every call, so each caller gets its own list and any
    	 * added constant is included automatically.
    	 */
    	public static List<String> allValues() {
	        return Arrays.stream(trackerNameEnum.values())
	                .map(Enum::name)
	                .collect(Collectors.toList())
	        ;
	    }
    	
    	   	
    }
    
    // InvoiceLineMapping Split Wildcard Key
    public static final String CF_INVOICE_LINE_SPLIT_MAP_KEY = "CF_INVOICE_LINE_SPLIT_MAP_KEY";
    
    // Financial Report
    public static final String FINANCIALREPORT_EXPORT="financial_report";
    public static final String FINANCIALREPORT_FILENAME="filename";
    public static final String FINANCIALREPORT_DETAILS="details";
    public static final String FINANCIALREPORT_HEADERS="headers";
    public static final String FINANCIALREPORT_LINES="lines";
    
    /**
     * Key of a global parameter. SUBSCRIPTION_DEFAULT_DURATION_VALUE on the next line holds 36 as
     * a boxed Long, so compare it with equals rather than ==.
     */
    public static final String SUBSCRIPTION_DEFAULT_DURATION = "ing_subscription_default_duration";
    public static final Long SUBSCRIPTION_DEFAULT_DURATION_VALUE = 36L;
    
    // Recognize revenue
    public static final String RECOGNIZE_REVENUE_EVENT_DEFAULT = "newOrder";
    public static final String EXPORT_RECOGNIZE_REVENUE_DIR = "export_recognize_revenue";
    /**
     * The labels A to D feed the closing formula in EXPORT_RECOGNIZE_REVENUE_CLOSING. For example,
     * opening 100, new orders 20, billed 30 and decommissioned 5 give a closing of 100 + 20 - 30 -
     * 5 = 85.
     */
    public static final String EXPORT_RECOGNIZE_REVENUE_OPENING = "Opening of the period (A)";
    public static final String EXPORT_RECOGNIZE_REVENUE_RECOGNIZE = "New orders (B)";
    public static final String EXPORT_RECOGNIZE_REVENUE_RECOGNIZED = "Billed (C)";
    public static final String EXPORT_RECOGNIZE_REVENUE_DECOMMISSIONED = "Decommissioned (D)";
    public static final String EXPORT_RECOGNIZE_REVENUE_CLOSING = "Closing of the period (E = A + B - C - D)";
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_LAST_TRANSACTION_DATE = "ExportRecognizeRevenueJob_lastTransactionDate";
    public static final String EXPORT_RECOGNIZE_REVENUE_JOB_SELLER = "ExportRecognizeRevenueJob_seller";
    
    /**
     * As with CF_BA, each constant's name() is exactly its identifier.
     */
    public enum cf_inv {
    	CF_INV_RECOGNIZE_REVENUE_BILLTO
    	, CF_INV_RECOGNIZE_REVENUE_PERIOD
    }

}

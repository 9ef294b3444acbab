/*
 * Holds only static string constants, and no instance can be made. Most are custom field codes
 * with a ve_ prefix, grouped by the word that follows it. The rest are a default due date delay,
 * two default settings and four parameter names.
 */
package com.oc.neworder.script.utils;

/**
 * The Class OcNewOrderConstants.
 * 
 */
public class OcNewOrderConstants {

	/**
	 * The private constructor keeps callers from creating an instance, so every constant is read
	 * through the class name.
	 */
	private OcNewOrderConstants() {
	}

	/**
	 * Each of these is a compile-time constant, so javac copies its text into the classes that use
	 * it; a changed value reaches those classes only after they are recompiled too.
	 */
	public static final String VE_BA_BILLING_TYPE = "ve_ba_billing_type";
	public static final String VE_BA_SELECTED_PAYMENT_DAY = "ve_ba_selected_payment_day";
	public static final String VE_BA_INIT_BILLING_DATE = "ve_ba_init_billing_date";
	public static final String VE_BA_DUE_DATE_DELAY = "ve_ba_due_date_delay";
	/**
	 * This constant is a value, not a field code, and it is held as text: a caller that needs a
	 * number must parse it, so Integer.parseInt turns it into 15.
	 */
	public static final String VE_BA_DEFAULT_DUE_DATE_DELAY = "15";
	public static final String VE_BA_INIT_PAYMENT_DATE = "ve_ba_init_payment_date";

	public static final String VE_CA_CODE_NAF = "ve_ca_code_naf";
	public static final String VE_CA_EXONERATION_TYPE = "ve_ca_exoneration_type";
	public static final String VE_CA_EXONERATION_CERTIFICATE_ID = "ve_ca_exoneration_certificate_id";
	public static final String VE_CA_EXONERATION_CERTIFICATE_START = "ve_ca_exoneration_certificate_start";
	public static final String VE_CA_EXONERATION_CERTIFICATE_END = "ve_ca_exoneration_certificate_end";

	/**
	 * These two hold plain default values rather than ve_ codes.
	 */
	public static final String DEFAULT_HIERARCHY_TYPE = "universal";
	public static final String DEFAULT_PKEY_GENERATION_POLICY = "EXTERNAL_ID";
	public static final String CUSTOMER_HIERARCHY_TYPE_PARAM = "default_customer_hierarchy";
	public static final String PKEY_GENERATION_POLICY_PARAM = "pkey_generation_policy";
	/**
	 * These two names are written with a dot instead of underscores, and a lookup has to match
	 * that text exactly.
	 */
	public static final String TRADING_CURRENCY_PARAM = "tradingCurrency.default";
	public static final String TRADING_LANGUAGE_PARAM = "tradingLanguage.default";

	// elec
	public static final String VE_POD_ELEC_PPT_COMPTEUR = "ve_pod_elec_ppt_compt";
	public static final String VE_POD_TYPE_COMPTEUR = "ve_pod_type_compteur";
	public static final String VE_POD_ELEC_TELE_OPER = "ve_pod_elec_tele_oper";
	public static final String VE_POD_CODE_INSEE = "ve_pod_code_insee";
	public static final String VE_POD_PUISS_SOUSCRITE = "ve_pod_puiss_souscrite";
	public static final String VE_POD_CAL_FOUR = "ve_pod_cal_four";
	/**
	 * The stored code has a plage_ segment that the constant name leaves out, so a search for the
	 * code has to use the value.
	 */
	public static final String VE_POD_ELEC_HEURES_CREUSES = "ve_pod_elec_plage_heures_creuses";
	public static final String VE_POD_SERIAL_NUM = "ve_pod_serial_num";

	/* elec pod only */
	public static final String VE_POD_ELEC_NIV_OUV_COMPT = "ve_pod_elec_niv_ouvert_compt";
	public static final String VE_POD_ELEC_SENSIBLE_PRM = "ve_pod_elec_sensible_prm";
	public static final String VE_POD_AUTO_CONSO_COLLEC = "ve_pod_auto_conso_collec";
	public static final String VE_POD_CAT_CLIENT = "ve_pod_cat_client";

	/* gaz pod */
	public static final String VE_POD_GAZ_PITD = "ve_pod_gaz_PITD";
	/**
	 * The gaz codes keep upper-case suffixes, such as PITD here and ZET below. String keys compare
	 * case by case, so ve_pod_gaz_pitd would not match.
	 */
	public static final String VE_POD_GAZ_ZET = "ve_pod_gaz_ZET";

	// homeInfo
	public static final String VE_HOMEINFO_HOUSING_TYPE = "ve_homeinfo_housing_type";
	public static final String VE_HOMEINFO_HOUSING_AREA = "ve_homeinfo_housing_area";
	public static final String VE_HOMEINFO_NB_OCCUPANTS = "ve_homeinfo_nb_occupants";
	public static final String VE_HOMEINFO_HEATING_SYSTEM = "ve_homeinfo_home_heating_system";
	public static final String VE_HOMEINFO_WATER_HEATER = "ve_homeinfo_electric_water_heater";
	public static final String VE_HOMEINFO_HEAT_INSULATION = "ve_homeinfo_heat_insulation";
	public static final String VE_HOMEINFO_ADDITIONAL_ELECTRIC_HEATER = "ve_homeinfo_additional_electric_heater";
	public static final String VE_HOMEINFO_NB_FRIDGE = "ve_homeinfo_nb_fridge";
	/**
	 * The stored code is spelt independentfreezer, with no underscore, which differs from the
	 * constant name.
	 */
	public static final String VE_HOMEINFO_INDEPENDANT_FREEZER = "ve_homeinfo_independentfreezer";
	public static final String VE_HOMEINFO_DISHWASHER = "ve_homeinfo_dishwasher";
	public static final String VE_HOMEINFO_SWIMMING_POOL = "ve_homeinfo_swimming_pool";
	public static final String VE_HOMEINFO_WASHING_MACHINE = "ve_homeinfo_washingmachine";
	public static final String VE_HOMEINFO_COOKING_HOB = "ve_homeinfo_electric_cooking_hob";
	public static final String VE_HOMEINFO_DRYER = "ve_homeinfo_dryer";
	public static final String VE_HOMEINFO_NB_TELEVISION = "ve_homeinfo_nbtelevision";
	public static final String VE_HOMEINFO_ELECTRIC_OVEN = "ve_homeinfo_electric_oven";
	public static final String VE_HOMEINFO_VMC = "ve_homeinfo_vmc";
	public static final String VE_HOMEINFO_NB_ROOMS = "ve_homeinfo_nb_rooms";
	/**
	 * The value carries an nb_ segment that the constant name does not have.
	 */
	public static final String VE_HOMEINFO_HIFI_SYSTEM = "ve_homeinfo_nb_hifi_system";
	public static final String VE_HOMEINFO_NB_COMPUTER = "ve_homeinfo_nb_computer";
	public static final String VE_HOMEINFO_PERIODE_PRESENCE = "ve_homeinfo_periode_presence";
	public static final String VE_HOMEINFO_INDUCTION_HOBS = "ve_homeinfo_induction_hobs";
	public static final String VE_HOMEINFO_SEGMENT_QUESTIONNAIRE = "ve_homeinfo_segment_questionnaire";
	public static final String VE_HOMEINFO_BUDGET_GOAL = "ve_homeinfo_budget_goal";
	/**
	 * The start and end date codes are written as startdate and enddate, with no underscore before
	 * date.
	 */
	public static final String VE_HOMEINFO_BUDGET_GOAL_START_DATE = "ve_homeinfo_budget_goal_startdate";
	public static final String VE_HOMEINFO_BUDGET_GOAL_END_DATE = "ve_homeinfo_budget_goal_enddate";

	// order offer
	public static final String VE_ORDEROFFER_BUDGETBILLING = "ve_orderoffer_budgetbilling";
	/**
	 * The value spells out puissance_souscrite in full, while the POD constant for the same words
	 * uses the shorter puiss_souscrite.
	 */
	public static final String VE_ORDEROFFER_REQUESTED_PUISSANCE_SOUSCRITE = "ve_orderoffer_requested_puissance_souscrite";
	public static final String VE_ORDEROFFER_REQUESTED_FTA = "ve_orderoffer_requested_fta";
	public static final String VE_ORDEROFFER_REQUESTED_OPTION_TARIFAIRE = "ve_orderoffer_requested_option_tarifaire";
	public static final String VE_ORDEROFFER_REQUESTED_ACTIVATION_DATE = "ve_orderoffer_requested_activation_date";
	public static final String VE_ORDEROFFER_END_AGREEMENT_DATE = "ve_orderoffer_end_agreement_date";
	public static final String VE_ORDEROFFER_REQUEST_CODE = "ve_orderoffer_request_code";
	public static final String VE_ORDEROFFER_RENOUNCE_WITHDRAWAL = "ve_orderoffer_renounce_withdrawal";
	public static final String VE_ORDEROFFER_POD_ID = "ve_orderoffer_pod_id";
	public static final String VE_ORDEROFFER_WITHDRAWAL_DATE = "ve_orderoffer_withdrawal_date";
	/**
	 * This code extends the text of the activation date code above with a customer_ segment; the
	 * two are separate keys.
	 */
	public static final String VE_ORDEROFFER_CUSTOMER_REQUESTED_ACTIVATION_DATE = "ve_orderoffer_customer_requested_activation_date";

	// price plan
	public static final String VE_PRV_WITHDRAWAL_DELAY = "ve_prv_withdrawal_delay";
}

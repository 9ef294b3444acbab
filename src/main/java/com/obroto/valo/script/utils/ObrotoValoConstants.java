/*
 * Holds the shared static values of the valuation scripts: one date formatter, error message
 * texts, and the string keys of custom fields, custom tables and rule syntax. Apart from the
 * formatter, nothing here computes anything, and every member is set once when the class loads.
 * Error texts begin with their code, so the code travels inside the message, and several end open
 * so that a name or value can be appended. Field keys are grouped by prefix: cf_pod_ for the
 * delivery point, cf_sub_ for the subscription, cf_srv_ for services and cf_wo_ for the work
 * object.
 */
package com.obroto.valo.script.utils;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 
 *  Classe utilitaire.
 *
 */
public class ObrotoValoConstants {

	
	/**
	 * One formatter shared by every caller, writing day and month as two digits and the year as
	 * four, joined by hyphens. SimpleDateFormat keeps its working Calendar inside the instance, so
	 * concurrent calls on one object can mix results; the two overrides below lock on it. Settings
	 * such as time zone or leniency are not locked, and changing them affects every user of this
	 * single static object.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy") {
		// Locking this three-argument form also covers format(Date), which DateFormat routes
		// through it. The monitor is the formatter object itself, so all threads queue on one
		// lock.
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		// parse(String) in DateFormat delegates here, so plain parse calls are serialized too. On
		// text that does not match, this overload returns null and records the error index in pos,
		// whereas parse(String) throws ParseException instead.
		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};
	
	/**
	 * error codes
	 */
	public final static String ERR_VAL_001            = "ERR_VAL_001-Impossible de sélectionner un prix pour cette période";	
	/**
	 * Codes 200 to 217 join code and text with a bare hyphen, while the group from 207 onward uses
	 * a hyphen with spaces, so anything that splits the code off must accept both separators.
	 */
	public final static String ERR_VAL_200            = "ERR_VAL_200-Aucun niveau de prix récupéré dans la souscription";	
	public final static String ERR_VAL_201            = "ERR_VAL_201-Aucune version d'offre récupérée dans la souscription";		
	public final static String ERR_VAL_202            = "ERR_VAL_202-Aucune puissance souscrite récupérée dans l'objet PoD";	
	/**
	 * Ends with a space so the name of the quantity can be appended directly; ERR_VAL_204 is the
	 * same message without that slot.
	 */
	public final static String ERR_VAL_203            = "ERR_VAL_203-Aucune quantité déterminée pour ";	
	public final static String ERR_VAL_204            = "ERR_VAL_204-Aucune quantité déterminée";	
	/**
	 * The trailing colon and space leave room for the item whose price was not found.
	 */
	public final static String ERR_VAL_206            = "ERR_VAL_206-Aucun Prix déterminé pour : ";	
	/**
	 * The detection messages 210, 215, 216 and 217 report a value that changed, unlike the
	 * neighbouring codes, which report a value that is missing.
	 */
	public final static String ERR_VAL_210            = "ERR_VAL_210-Détection d'un changement de puissance souscrite dans l'objet PoD";	
	public final static String ERR_VAL_211            = "ERR_VAL_211-Aucune Code INSEE récupérée dans la table Point of Delivery";
	public final static String ERR_VAL_212            = "ERR_VAL_212-Aucune FTA récupérée dans l'objet PoD";	
	public final static String ERR_VAL_213            = "ERR_VAL_213-Aucune Option tarifaire fournisseur récupérée dans la souscription";	
	public final static String ERR_VAL_214            = "ERR_VAL_214-Aucune propriété du compteur récupérée dans l'objet PoD";	
	public final static String ERR_VAL_215            = "ERR_VAL_215-Détection d'un changement de FTA dans l'objet PoD";	
	public final static String ERR_VAL_216            = "ERR_VAL_216-Détection d'un changement d'option tarifaire fournisseur";	
	public final static String ERR_VAL_217            = "ERR_VAL_217-Détection Changement  de régime de propriété du compteur dans l'objet PoD";
	
	/**
	 * Codes 207, 208, 218 and 219 concern the green-electricity service, whose fields are the
	 * cf_srv_*_elec_verte keys further down.
	 */
	public final static String ERR_VAL_207 			  = "ERR_VAL_207 - Aucune Techno_ElecVerte récupérée dans le service électricité Verte";
	public final static String ERR_VAL_208 			  = "ERR_VAL_208 - Aucune Origine_ElecVerte récupérée dans le service électricité Verte";
	public final static String ERR_VAL_218 			  = "ERR_VAL_218 - Aucun niveau de prix récupéré dans le service électricité Verte";
	public final static String ERR_VAL_219 			  = "ERR_VAL_219 - Aucune version d'offre récupérée dans le service électricité Verte";
	public final static String ERR_VAL_231 			  = "ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD";
	public final static String ERR_VAL_232 			  = "ERR_VAL_232 - taux exo / taux réduit incohérent";
	/**
	 * The code users see comes from the text, 234 here, not from the constant's name.
	 */
	public final static String ERR_VAL_CEE			  = "ERR_VAL_234 - Probleme  récupération cf cf_sub_cu_price dans la souscription";
	
	/**
	 * The text carries code 220 and quotes cf_pod_elec_num_serie, the value of
	 * CF_POD_ELEC_NUM_SERIE below.
	 */
	public final static String ERR_VAL_CPT 			  = "ERR_VAL_220 - Détection d'un changement du compteur dans l'objet PoD 'cf_pod_elec_num_serie'";
	public final static String ERR_VAL_CSPE_CF_SUB_TAUX_EXO_CSPE			  = "ERR_VAL_236 - Probleme  récupération taux exo dans la souscription cf_sub_taux_exo_cspe";
	public final static String ERR_VAL_CSPE_CF_SUB_POURCENTAGE_TAUX_REDUIT_CSPE			  = "ERR_VAL_237 - Probleme  récupération taux reduit dans la souscription cf_sub_pourcentage_taux_reduit_cspe";
	public final static String ERR_VAL_CSPE_CF_SUB_CU_PRICE			  = "ERR_VAL_233 - Probleme  récupération prix contrat unique dans la souscription cf_sub_cu_price";
	public final static String ERR_VAL_CSPE_CF_SUB_TAUX_REDUIT_CSPE			  = "ERR_VAL_235 - Probleme  récupération taux reduit dans la souscription cf_sub_pourcentage_taux_reduit_cspe";
	
	/**
	 * The text names the field family generically as cf_pod_elec_ps_x; the actual keys end in 1 to
	 * 5, see CF_POD_ELEC_PS_1 to CF_POD_ELEC_PS_5.
	 */
	public final static String ERR_VAL_CF_POD_ELEC_PS			  = "ERR_VAL_237 - Probleme  récupération dans l'objet PoD de la valeur  cf_pod_elec_ps_x";
	public final static String ERR_VAL_CF_POD_ELEC_PS_CLASSE			  = "ERR_VAL_238 - Probleme  récupération dans l'objet PoD de la valeur  cf_pod_elec_ps_class_x";
	
	/**
	 * Codes 239 to 241 match the service fields keyed by CF_SRV_VERSION_OFFRE_CEE,
	 * CF_SRV_NIVEAU_CEE and CF_SRV_NIVEAU_PRIX_CEE.
	 */
	public final static String ERR_VAL_CEE_CF_SRV_VERSION_OFFRE_CEE			  = "ERR_VAL_239 - Aucune version offre cee dans le service";
	public final static String ERR_VAL_CEE_CF_SRV_NIVEAU_CEE 			  = "ERR_VAL_240 - Aucune niveau cee dans le service";
	public final static String ERR_VAL_CEE_CF_SRV_NIVEAU_PRIX_CEE 			  = "ERR_VAL_241 - Aucune niveau prix cee dans le service";	

	/**
	 * These internal messages carry no ERR_VAL code; the two that end in a colon and space expect
	 * the missing parameter or the offending values to be appended.
	 */
	public final static String INCORRECT_PERIOD_IN_TIME_ERROR = "Erreur interne : la startDate de la période doit être avant la endDate";	
	public final static String MISSING_PARAM_ERROR_MSG = "Erreur interne : Un paramètre obligatoire est manquant : ";
	public final static String EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR = "Erreur interne : EDR DateParam2 doit être supérieur à DateParam1 : ";

	/**
	 * Two halves of one sentence: this part ends with a space and _2 starts with the verb, so a
	 * provider identifier plus a space placed between them reads as a whole.
	 */
	public final static String MISSING_PROVIDER_CONFIG_ERROR_MSG_1 = "Erreur interne : La configuration de la valorisation au niveau du Provider ";	
	public final static String MISSING_PROVIDER_CONFIG_ERROR_MSG_2 = "est incomplète ! ";

	
	/**
	 * Arrays.asList gives a fixed-size list: set works, but add or remove throws
	 * UnsupportedOperationException. The raw List type hands elements back as Object, and because
	 * the field is not final it can be replaced outright.
	 */
	public static List LIST_PRM_SEGMENT_B2B = Arrays.asList("C2",  "C3" , "C4" , "C5");
	
	public final static String POD_ENTITY = "POD";
	/**
	 * Table identifiers are matched as exact, case-sensitive strings: the table names are upper
	 * case, while the field keys below are lower case.
	 */
	public final static String CUSTOM_TABLE_TAB_ABO_TURPE = "TAB_ABO_TURPE";
	public final static String CUSTOM_TABLE_TAB_COEFF_CTA = "TAB_COEFF_CTA";
	public final static String CT_FIELD_MONTANT_KWH = "montant_eur_kwh";
	 /**
	  * prix_conso_kwh here and prix_kwh in CT_FIELD_PRIX_CONSO_KWH_CONSO are different keys and
	  * cannot stand in for each other.
	  */
	 public final static String CT_FIELD_PRIX_CONSO_KWH = "prix_conso_kwh";
	 public final static String CT_FIELD_PRIX_CAPA = "prix_capa";
	 public final static String CT_FIELD_CLASSE_TEMPORELLE_FOUR = "classe_temporelle_four";
	 public static final String CT_FIELD_ENERGIE = "energie";
    public static final String CT_FIELD_PRIX_CONSO_KWH_CONSO = "prix_kwh";
    public static final String CT_FIELD_CLASSE_TEMPORELLE = "classe_temp_dist";
    public static final String CT_FIELD_FTA = "fta";
    /**
     * Declared as Object although the value is a String, so passing it where a String parameter is
     * required needs a cast; equals and hash lookups behave as for the String itself.
     */
    public static final Object CT_FIELD_PRIX_CSPE = "prix_cspe";
    public static final Object CT_FIELD_PRIX_TCCFE = "prix_tccfe";
    public static final String CT_ABO_FOUR_PRIX_ABO = "prix_abo_annuel";
    /**
     * Same text as CODE_PRIX below, so the two compare equal and either one matches the same key.
     */
    public static final String CT_ABO_FOUR_CODE_PRIX = "code_prix";
    public static final String CT_FIELD_PRIX_TDCFE = "prix_tdcfe";
    public static final Object CT_FIELD_PRIX_CEE = "prix_cee";
    public static final String CT_FIELD_PRIX_MENSUEL = "prix_mensuel";
    public final static String TARIF_COMPOSANTE_SOUTIRAGE = "tarif_composante_soutirage";
    public final static String TARIF_COMPOSANTE_COMPTAGE = "tarif_composante_comptage";
    public final static String TARIF_COMPOSANTE_GESTION = "tarif_composante_gestion";
    /**
     * Period-specific keys add the lower-cased period class after the prefix
     * tarif_composante_sout_, not after the generic key: tarif_composante_sout_ plus HPH
     * lower-cased gives tarif_composante_sout_hph.
     */
    public final static String TARIF_COMPOSANTE_SOUTIRAGE_HPH = "tarif_composante_sout_hph";
    public final static String TARIF_COMPOSANTE_SOUTIRAGE_HCH = "tarif_composante_sout_hch";
    public final static String TARIF_COMPOSANTE_SOUTIRAGE_HPE = "tarif_composante_sout_hpe";
    public final static String TARIF_COMPOSANTE_SOUTIRAGE_HCE = "tarif_composante_sout_hce";
    public final static String TARIF_COMPOSANTE_SOUTIRAGE_POINTE = "tarif_composante_sout_pointe";
    
    /**
     * Pointe is mixed case and the others are upper case; lower-casing any of them gives the
     * suffix that the per-period keys use, for example pointe or hch.
     */
    public final static String PS_CLASSE_POINTE = "Pointe";
    public final static String PS_CLASSE_HCE = "HCE";
    public final static String PS_CLASSE_HPE = "HPE";
    public final static String PS_CLASSE_HCH = "HCH";
    public final static String PS_CLASSE_HPH = "HPH";
    
    public final static String CODE_PRIX = "code_prix";
    public final static String NIV_PRIX = "niv_prix";
    public final static String VERSION_OFFRE = "version_offre";
	
	/**
	 * A key built from this prefix plus an index 1 to 5 equals one of the CF_POD_ELEC_PS_CLASSE_n
	 * keys. Because cf_pod_elec_ps_classe_3 also starts with cf_pod_elec_ps_, a startsWith test
	 * must check this longer prefix first.
	 */
	public final static String STRART_CF_POD_ELEC_PS_CLASSE = "cf_pod_elec_ps_classe_";
	public final static String STRART_CF_POD_ELEC_PS = "cf_pod_elec_ps_";

	/**
	 * Each pair shares its index, and STRART_CF_POD_ELEC_PS plus 2 equals cf_pod_elec_ps_2.
	 */
	public final static String CF_POD_ELEC_PS_CLASSE_1			  = "cf_pod_elec_ps_classe_1";
	public final static String CF_POD_ELEC_PS_1					  = "cf_pod_elec_ps_1";
	public final static String CF_POD_ELEC_PS_CLASSE_2			  = "cf_pod_elec_ps_classe_2";
	public final static String CF_POD_ELEC_PS_2					  = "cf_pod_elec_ps_2";
	public final static String CF_POD_ELEC_PS_CLASSE_3			  = "cf_pod_elec_ps_classe_3";
	public final static String CF_POD_ELEC_PS_3					  = "cf_pod_elec_ps_3";
	public final static String CF_POD_ELEC_PS_CLASSE_4			  = "cf_pod_elec_ps_classe_4";
	public final static String CF_POD_ELEC_PS_4					  = "cf_pod_elec_ps_4";
	public final static String CF_POD_ELEC_PS_CLASSE_5			  = "cf_pod_elec_ps_classe_5";
	public final static String CF_POD_ELEC_PS_5					  = "cf_pod_elec_ps_5";

	public final static String CF_PROVIDER_VALO_CONFIG 	= "cf_prv_valo_config";


	public final static String ONE_VALUE_RULE = "ONE_VALUE_RULE";
	public final static String MANY_VALUES_RULE = "MANY_VALUES_RULE";
	public final static String MIXED_CHARGE_RULE = "MIXED_CHARGE_RULE";

	//Entity POD
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE			  = "cf_pod_elec_puiss_souscrite";
	public final static String CF_POD_ELEC_FTA			  = "cf_pod_elec_fta";
	public final static String CF_POD_ELEC_PPT_COMPT			  = "cf_pod_elec_ppt_compt";
	public final static String CF_POD_ELEC_CODE_INSEE 	= "cf_pod_elec_code_insee";
	public final static String CF_POD_ELEC_NUM_SERIE				  = "cf_pod_elec_num_serie";

	//Entity SUB
	public final static String CF_SUB_OPTION_TARIFAIRE 	= "cf_sub_option_tarifaire";
	public final static String CF_SUB_PRICE_LEVEL 	= "cf_sub_price_level";
	public final static String CF_SUB_OFFER_VERSION 	= "cf_sub_offer_version";
	public final static String CF_SUB_POURCENTAGE_TAUX_REDUIT_CSPE = "cf_sub_pourcentage_taux_reduit_cspe";
	public final static String CF_SUB_CODE_TAUX_REDUIT_CSPE        = "cf_sub_code_taux_reduit_cspe";
	public final static String CF_SUB_CODE_EXO_CSPE                = "cf_sub_code_exo_cspe";
	public final static String CF_SUB_NIV_CEE			  = "cf_sub_niv_cee";
	
	public final static String CF_SUB_TAUX_EXO_CSPE							  = "cf_sub_taux_exo_cspe";

	/**
	 * Differs from cf_sub_pourcentage_taux_reduit_cspe above only by the pourcentage_ segment;
	 * they are two separate keys.
	 */
	public final static String CF_SUB_TAUX_REDUIT_CSPE							  = "cf_sub_taux_reduit_cspe";

	public final static String CF_SUB_CU_PRICE							  = "cf_sub_cu_price";	
	
	//Entity SRV
	public final static String CF_SRV_NIVEAU_ELEC_VERTE			  = "cf_srv_niveau_elec_verte";
	public final static String CF_SRV_ORIGINE_ELEC_VERTE 	= "cf_srv_origine_elec_verte";
	public final static String CF_SRV_TECHNO_ELEC_VERTE			  = "cf_srv_techno_elec_verte";
	public final static String CF_SRV_NIVEAU_PRIX_ELEC_VERTE			  = "cf_srv_niveau_prix_elec_verte";
	public final static String CF_SRV_VERSION_OFFRE_ELEC_VERTE			  = "cf_srv_version_offre_elec_verte";
	
	public final static String CF_SRV_NIVEAU_PRIX_CEE = "cf_srv_niveau_prix_cee";
	public final static String CF_SRV_NIVEAU_CEE = "cf_srv_niveau_cee";
	public final static String CF_SRV_VERSION_OFFRE_CEE = "cf_srv_version_offre_cee";
	
	//WorkObject
	public final static String CF_WO_NB_JOURS_SOUS_PERIODE	 = "cf_wo_nb_jours_sous_periode";
	/**
	 * Work-object keys do not copy the wording of the source keys, for example cf_wo_version_offre
	 * against cf_sub_offer_version, so each must be reached through its own constant.
	 */
	public final static String CF_WO_FTA 								= "cf_wo_fta";
	public final static String CF_WO_OPTION_TARIFAIRE_FOURNISSEUR 		 = "cf_wo_option_tarifaire_fournisseur";
	public final static String CF_WO_VERSION_OFFRE       				  = "cf_wo_version_offre";
	public final static String CF_WO_NIVEAU_PRIX      					  = "cf_wo_niveau_prix";
	public final static String CF_WO_CODE_PRIX							 = "cf_wo_code_prix";
	public final static String CF_WO_PS           						  = "cf_wo_ps";
	public final static String CF_WO_ID_PRM			= "cf_wo_id_prm";
	public final static String CF_WO_CODE_INSEE 		= "cf_wo_code_insee";
	public final static String CF_WO_PRIX_COMPOSANTE_COMPTAGE 	= "cf_wo_prix_composante_comptage";
	public final static String CF_WO_PRIX_COMPOSANTE_GESTION 	= "cf_wo_prix_composante_gestion";
	/**
	 * Unlike the tarif_composante_ keys, the five per-period variants declared after the tax codes
	 * are exactly this key plus an underscore and the lower-cased class:
	 * cf_wo_prix_composante_soutirage plus _hph.
	 */
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE		= "cf_wo_prix_composante_soutirage";
	 public final static String CF_WO_VERSION_OFFRE_ELEC_VERTE         = "cf_wo_version_offre_elec_verte";
	 public final static String CF_WO_NIVEAU_PRIX_ELEC_VERTE    		  = "cf_wo_niveau_prix_elec_verte";
	 public final static String CF_WO_TECHNO_ELEC_VERTE       			  = "cf_wo_techno_elec_verte";
	 public final static String CF_WO_ORIGINE_ELEC_VERTE        			= "cf_wo_origine_elec_verte";
	 public final static String CF_WO_NIVEAU_ELEC_VERTE		  = "cf_wo_niveau_elec_verte";
	 public final static String CF_WO_ID_OPERATION_DE_TRAITEMENT = "cf_wo_id_operation_de_traitement";
	 public final static String CF_WO_DATE_DEBUT_OPERATION = "cf_wo_date_debut_operation";
	 public final static String CF_WO_DATE_FIN_OPERATION = "cf_wo_date_fin_operation";
	 public final static String CF_WO_DATE_EFFET = "cf_wo_date_effet";
	 public final static String CF_WO_TYPE_OPERATION = "cf_wo_type_operation";
	 public final static String CF_WO_PRIX_UNITAIRE_ANNUEL = "cf_wo_prix_unitaire_annuel";
	 public final static String CF_WO_PRIX_UNITAIRE_MENSUEL = "cf_wo_prix_unitaire_mensuel";
	 public final static String CF_WO_INDEX_DEBUT = "cf_wo_index_debut";
	 public final static String CF_WO_INDEX_FIN = "cf_wo_index_fin";
	 public final static String CF_WO_TYPE_ABO = "cf_wo_type_abo";
	 public final static String CF_WO_ABO_REG = "cf_wo_abo_reg";
	 public final static String CF_WO_NUMERO_COMPTEUR = "cf_wo_numero_compteur";
	 public final static String CF_WO_TAUX_EXO = "cf_wo_taux_exo";
	 public final static String CF_WO_CODE_EXO = "cf_wo_code_exo";

	 public final static String CF_WO_QUANTITE_TOT_SOUS_PERIODE = "cf_wo_quantite_tot_sous_periode";
	 public final static String CF_WO_TAUX_PLEIN = "cf_wo_taux_plein";
	 public final static String CF_WO_TAUX_RED = "cf_wo_taux_red";
	
	 public final static String CF_WO_CODE_TAUX_RED = "cf_wo_code_taux_red";
	 	
	 public final static String CF_WO_NIVEAU_PRIX_CEE = "cf_wo_niveau_prix_cee";
	 
	 /**
	  * Each key is cf_wo_ps_ plus the lower-cased period class, so PS_CLASSE_POINTE leads to
	  * cf_wo_ps_pointe.
	  */
	 public final static String CF_WO_PS_POINTE = "cf_wo_ps_pointe";
	 public final static String CF_WO_PS_HPH = "cf_wo_ps_hph";
	 public final static String CF_WO_PS_HPE = "cf_wo_ps_hpe";
	 public final static String CF_WO_PS_HCE = "cf_wo_ps_hce";
	 public final static String CF_WO_PS_HCH = "cf_wo_ps_hch";
	 public final static String CF_WO_CU_START_DATE = "cf_wo_cu_start_date";
	 public final static String CF_WO_CU_END_DATE = "cf_wo_cu_end_date";
	 
	//TAX
	public final static String CODE_TAX_TAX_20 = "TAX_20";
	/**
	 * The codes TAX_20 and TAX_5_5 and the classes STANDARD and REDUCED are separate sets of
	 * values, while TAX and TAX_CLASS are the names of the two kinds.
	 */
	public final static String CODE_TAX_TAX_5_5 = "TAX_5_5";
	public final static String CLASS_TAX_STANDARD = "STANDARD";
	public final static String CLASS_TAX_REDUCED = "REDUCED";
	public final static String TAX = "TAX";
	public final static String TAX_CLASS = "TAX_CLASS";
	
	
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_HPH		= "cf_wo_prix_composante_soutirage_hph";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_HCH		= "cf_wo_prix_composante_soutirage_hch";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_HPE		= "cf_wo_prix_composante_soutirage_hpe";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_HCE		= "cf_wo_prix_composante_soutirage_hce";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_POINTE		= "cf_wo_prix_composante_soutirage_pointe";
	
	
	/**
	 * The value equals the constant's name, so the same text appears wherever it is used.
	 */
	public final static String CH_AQ_USG_CONSO_TDCFE = "CH_AQ_USG_CONSO_TDCFE";
	/**
	 * Matching uses the string value, which is spelled isRegulCacul, so code should use this
	 * constant rather than retype the key.
	 */
	public final static String IS_REGUL_CALCUL = "isRegulCacul";
	
	public final static String PASS = "PASS";
	/**
	 * String.split takes a regular expression, where a bare pipe means an empty alternative: a|b
	 * split on it gives a, | and b. Split on RULE_SPLITTER_ESCAPED instead, which gives a and b.
	 */
	public final static String RULE_SPLITTER = "|";
	public final static String RULE_SPLITTER_ESCAPED = "\\|";
	/**
	 * The ampersand is not a regex metacharacter, so it works directly with split: r1&r2 gives r1
	 * and r2.
	 */
	public final static String RULES_SPLITTER = "&";
	/**
	 * Four characters long, so substring(ENTITY_ATTRIBUTE_PREFIX.length()) strips it and turns
	 * att_code into code.
	 */
	public final static String ENTITY_ATTRIBUTE_PREFIX = "att_";
	/**
	 * Keywords matched by exact, case-sensitive equality; substr or Constant would not match.
	 */
	public static final String SUBSTR = "SUBSTR";
	public static final String CONSTANT = "CONSTANT";
	public static final String VALO_RESULT = "VALO_RESULT";
	public static final String PROFIL_VALUE="PRO5";
}

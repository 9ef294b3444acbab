/*
 * Holds the shared constants of the valuation scripts as public static final fields, with no
 * methods: one date formatter, coded error texts in French, custom table names and their column
 * keys, custom field codes read from the delivery point (PoD), subscription, green electricity
 * service and work order entities, rule separators, and charge and category codes. Some texts are
 * prefixes that callers complete by appending a name or value. The formatter is the only field
 * holding an object whose state can change.
 */
package com.oc.valo.script.utils;

import java.text.SimpleDateFormat;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance can therefore
 * be built, but it carries no instance state.
 */
public class OcValoConstants {
	
	/**
	 * One instance shared by every user. In the pattern, MM is the month and mm would be minutes.
	 * Text is written as a two-digit day, two-digit month and four-digit year joined by hyphens.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	
	/**
	 * Coded messages put their code first so it can be read at the start of the text. 001 to 017
	 * join code and text with a bare hyphen, while 207 to 220 use a spaced " - ".
	 */
	public static final String ERR_VAL_001 = "ERR_VAL_001-Impossible de sélectionner un prix pour cette période";
	public static final String ERR_VAL_200 = "ERR_VAL_200-Aucun niveau de prix récupéré dans la souscription";
	public static final String ERR_VAL_201 = "ERR_VAL_201-Aucune version d'offre récupérée dans la souscription";
	public static final String ERR_VAL_202 = "ERR_VAL_202-Aucune puissance souscrite récupérée dans l'objet PoD";
	/**
	 * Ends with "pour " so the name of the item lacking a quantity is appended. ERR_VAL_204 is the
	 * same error without a subject.
	 */
	public static final String ERR_VAL_203 = "ERR_VAL_203-Aucune quantité déterminée pour ";
	public static final String ERR_VAL_204 = "ERR_VAL_204-Aucune quantité déterminée";
	/**
	 * Ends with ": " so the name of the unpriced item is appended directly.
	 */
	public static final String ERR_VAL_206 = "ERR_VAL_206-Aucun Prix déterminé pour : ";
	public static final String ERR_VAL_210 = "ERR_VAL_210-Détection d'un changement de puissance souscrite dans l'objet PoD";
	public static final String ERR_VAL_211 = "ERR_VAL_211-Aucune Code INSEE récupérée dans la table Point of Delivery";
	public static final String ERR_VAL_212 = "ERR_VAL_212-Aucune FTA récupérée dans l'objet PoD";
	public static final String ERR_VAL_213 = "ERR_VAL_213-Aucune Option tarifaire fournisseur récupérée dans la souscription";
	public static final String ERR_VAL_214 = "ERR_VAL_214-Aucune propriété du compteur récupérée dans l'objet PoD";
	public static final String ERR_VAL_215 = "ERR_VAL_215-Détection d'un changement de FTA dans l'objet PoD";
	public static final String ERR_VAL_216 = "ERR_VAL_216-Détection d'un changement d'option tarifaire fournisseur";
	public static final String ERR_VAL_217 = "ERR_VAL_217-Détection Changement  de régime de propriété du compteur dans l'objet PoD";
	/**
	 * These four errors concern the green electricity service fields declared further down, not
	 * the subscription.
	 */
	public static final String ERR_VAL_207 = "ERR_VAL_207 - Aucune Techno_ElecVerte récupérée dans le service électricité Verte";
	public static final String ERR_VAL_208 = "ERR_VAL_208 - Aucune Origine_ElecVerte récupérée dans le service électricité Verte";
	public static final String ERR_VAL_218 = "ERR_VAL_218 - Aucun niveau de prix récupéré dans le service électricité Verte";
	public static final String ERR_VAL_219 = "ERR_VAL_219 - Aucune version d'offre récupérée dans le service électricité Verte";
	/**
	 * The constant's name carries no number, but its text carries code 220 and the field code
	 * CF_POD_ELEC_NUM_SERIE, a meter serial change.
	 */
	public static final String ERR_VAL_CPT = "ERR_VAL_220 - Détection d'un changement du compteur dans l'objet PoD 'cf_pod_elec_num_serie'";
	
    /**
     * Internal errors carry no ERR_VAL code, which keeps them apart from the coded data errors
     * above.
     */
    public static final String INCORRECT_PERIOD_IN_TIME_ERROR ="Erreur interne : la startDate de la période doit être avant la endDate";
    
    /**
     * Both texts end with ": " so the parameter name or value is appended after them.
     */
    public static final String MISSING_PARAM_ERROR_MSG="Erreur interne : Un paramètre obligatoire est manquant : ";
    public static final String EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR="Erreur interne : EDR DateParam2 doit être supérieur à DateParam1 : ";
    
    /**
     * MSG_1 ends with a space and MSG_2 starts without one. Any text placed between them needs its
     * own trailing separator, or it runs into "est".
     */
    public static final String MISSING_PROVIDER_CONFIG_ERROR_MSG_1="Erreur interne : La configuration de la valorisation au niveau du Provider ";
    public static final String MISSING_PROVIDER_CONFIG_ERROR_MSG_2="est incomplète ! ";
    
    public static final String POD_ENTITY = "POD";
	
	/**
	 * Names of custom tables holding tariffs and rates; the CT_FIELD constants below name columns
	 * read from such tables.
	 */
	public static final String CUSTOM_TABLE_TAB_ABO_TURPE = "TAB_ABO_TURPE";
	public static final String CUSTOM_TABLE_TAB_COEFF_CTA = "TAB_COEFF_CTA"; 
	public static final String CUSTOM_TABLE_TAB_REJET_PRELEV = "TAB_REJET_PRELEV";
	public static final String CUSTOM_TABLE_TAB_ABO_SERVICE = "TAB_ABO_SERVICE"; 
	
	public static final String CT_FIELD_MONTANT_KWH="montant_eur_kwh";
	public static final String CT_FIELD_PRIX_CONSO_KWH="prix_conso_kwh";
	public static final String CT_FIELD_CLASSE_TEMPORELLE_FOUR="classe_temporelle_four";
	public static final String CT_FIELD_ENERGIE="energie";	
	public static final String CT_FIELD_PRIX_CONSO_KWH_CONSO="prix_kwh";
	public static final String CT_FIELD_CLASSE_TEMPORELLE="classe_temp_dist";
	public static final String CT_FIELD_FTA="fta";	
	/**
	 * Typed Object, not String, although they hold strings. They pass to any Object parameter and
	 * compare with equals, but a String parameter needs a cast.
	 */
	public static final Object CT_FIELD_PRIX_CSPE="prix_cspe";
	public static final Object CT_FIELD_PRIX_TCCFE="prix_tccfe"; 
	public static final String CT_ABO_FOUR_PRIX_ABO="prix_abo_annuel";
	public static final String CT_ABO_FOUR_CODE_PRIX="code_prix";
	public static final String CT_FIELD_PRIX_TDCFE="prix_tdcfe"; 
	public static final String CT_FIELD_PRIX_ABO_MENSUEL="prix_abo_mensuel";
	public static final String CT_FIELD_REJET_MONTANT="montant"; 
	public static final String CT_FIELD_REJET_CODE="code";
	
	/**
	 * Keys for the three tariff components; the CF_WO_PRIX_COMPOSANTE fields of the work order
	 * share the same three suffixes.
	 */
	public static final String TARIF_COMPOSANTE_SOUTIRAGE= "tarif_composante_soutirage";
	public static final String TARIF_COMPOSANTE_COMPTAGE= "tarif_composante_comptage";
	public static final String TARIF_COMPOSANTE_GESTION= "tarif_composante_gestion";
	
	/**
	 * Custom field of the provider holding the valuation configuration; the three RULE names below
	 * are the kinds of rule it can name.
	 */
	public static final String CF_PROVIDER_VALO_CONFIG = "cf_prv_valo_config";
	public static final String ONE_VALUE_RULE = "ONE_VALUE_RULE";
	public static final String MANY_VALUES_RULE = "MANY_VALUES_RULE";
	public static final String MIXED_CHARGE_RULE = "MIXED_CHARGE_RULE";
	
	/**
	 * PoD custom fields; missing or changed values map to errors 202, 210, 212, 215, 214, 217, 211
	 * and 220.
	 */
	public static final String CF_POD_ELEC_PUISS_SOUSCRITE = "cf_pod_elec_puiss_souscrite";
	public static final String CF_POD_ELEC_FTA = "cf_pod_elec_fta";
	public static final String CF_POD_ELEC_PPT_COMPT = "cf_pod_elec_ppt_compt";
	public static final String CF_POD_ELEC_CODE_INSEE = "cf_pod_elec_code_insee";
	public static final String CF_POD_ELEC_NUM_SERIE = "cf_pod_elec_num_serie";
	
	public static final String CF_POD_ELEC_AUTO_PRODUCTEUR = "cf_pod_elec_auto_producteur";
	
	/**
	 * Subscription custom fields, matched with errors 213, 216, 200 and 201 when absent or
	 * changed.
	 */
	public static final String CF_SUB_OPTION_TARIFAIRE = "cf_sub_option_tarifaire";
	public static final String CF_SUB_PRICE_LEVEL = "cf_sub_price_level";	
	public static final String CF_SUB_OFFER_VERSION =  "cf_sub_offer_version";	

	/**
	 * Green electricity service fields, matched with errors 207, 208, 218 and 219.
	 */
	public static final String CF_SRV_NIVEAU_ELEC_VERTE = "cf_srv_niveau_elec_verte";	
	public static final String CF_SRV_ORIGINE_ELEC_VERTE = "cf_srv_origine_elec_verte";
	public static final String CF_SRV_TECHNO_ELEC_VERTE = "cf_srv_techno_elec_verte";
	public static final String CF_SRV_NIVEAU_PRIX_ELEC_VERTE = "cf_srv_niveau_prix_elec_verte";
	public static final String CF_SRV_VERSION_OFFRE_ELEC_VERTE = "cf_srv_version_offre_elec_verte";
	
	
	/**
	 * Custom fields written on or read from work orders: sub-period day count, tariff keys,
	 * component prices, operation bounds and unit prices.
	 */
	public static final String CF_WO_NB_JOURS_SOUS_PERIODE = "cf_wo_nb_jours_sous_periode";
	public static final String CF_WO_FTA = "cf_wo_fta";
	public static final String CF_WO_OPTION_TARIFAIRE_FOURNISSEUR = "cf_wo_option_tarifaire_fournisseur";	
	public static final String CF_WO_VERSION_OFFRE = "cf_wo_version_offre";
	public static final String CF_WO_NIVEAU_PRIX = "cf_wo_niveau_prix";	
	public static final String CF_WO_CODE_PRIX = "cf_wo_code_prix";
	public static final String CF_WO_PS= "cf_wo_ps";
	public static final String CF_WO_ID_PRM = "cf_wo_id_prm";
	public static final String CF_WO_CODE_INSEE= "cf_wo_code_insee";
	public static final String CF_WO_PRIX_COMPOSANTE_COMPTAGE= "cf_wo_prix_composante_comptage";
	public static final String CF_WO_PRIX_COMPOSANTE_GESTION= "cf_wo_prix_composante_gestion";
	public static final String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE= "cf_wo_prix_composante_soutirage";
	public static final String CF_WO_VERSION_OFFRE_ELEC_VERTE="cf_wo_version_offre_elec_verte";
	public static final String CF_WO_NIVEAU_PRIX_ELEC_VERTE="cf_wo_niveau_prix_elec_verte";
	public static final String CF_WO_TECHNO_ELEC_VERTE="cf_wo_techno_elec_verte";
	public static final String CF_WO_ORIGINE_ELEC_VERTE="cf_wo_origine_elec_verte";
	public static final String CF_WO_NIVEAU_ELEC_VERTE="cf_wo_niveau_elec_verte";
	public static final String CF_WO_ID_OPERATION_DE_TRAITEMENT="cf_wo_id_operation_de_traitement";
	public static final String CF_WO_DATE_DEBUT_OPERATION="cf_wo_date_debut_operation";
	public static final String CF_WO_DATE_FIN_OPERATION="cf_wo_date_fin_operation";
	public static final String CF_WO_TYPE_OPERATION="cf_wo_type_operation";
	public static final String CF_WO_PRIX_UNITAIRE_ANNUEL="cf_wo_prix_unitaire_annuel";
	public static final String CF_WO_PRIX_UNITAIRE_MENSUEL="cf_wo_prix_unitaire_mensuel";
	
	/**
	 * Meter index bounds, subscription type and meter number on the work order.
	 */
	public static final String CF_WO_INDEX_DEBUT="cf_wo_index_debut";
	public static final String CF_WO_INDEX_FIN="cf_wo_index_fin";
	public static final String CF_WO_TYPE_ABO="cf_wo_type_abo";
	public static final String CF_WO_ABO_REG="cf_wo_abo_reg";
	public static final String CF_WO_NUMERO_COMPTEUR="cf_wo_numero_compteur";
	
	public static final String CH_OC_USG_CONSO_TDCFE = "CH_OC_USG_CONSO_TDCFE";
	
    public static final String PASS = "PASS";
    

	/**
	 * Split needs the escaped form because String.split reads a regex, and a bare "|" matches the
	 * empty string. "A|B".split("\\|") gives [A, B], but split("|") gives [A, |, B]. Use the plain
	 * form for joining or indexOf.
	 */
	public static final String RULE_SPLITTER = "|";
	public static final String RULE_SPLITTER_ESCAPED = "\\|";
	/**
	 * "&" has no regex meaning, so it splits directly. "R1|x&R2|y" first yields two rules, and
	 * each is then cut on the escaped "|".
	 */
	public static final String RULES_SPLITTER = "&";
	/**
	 * Prefix marking a rule term as an entity attribute, so the rest of the term is the attribute
	 * name.
	 */
	public static final String ENTITY_ATTRIBUTE_PREFIX = "att_";

	/**
	 * Rule keywords: SUBSTR takes a substring, and VALO_RESULT refers to the valuation result.
	 */
	public static final String SUBSTR = "SUBSTR";
	public static final String VALO_RESULT = "VALO_RESULT";

	/**
	 * Invoice sub-category codes for subscription charges, then consumption, tax and fee charges.
	 */
	public static final String ISCAT_ABO_LECLERC = "ISCAT_ABO_LECLERC";
	public static final String ISCAT_ABO_COMPL = "ISCAT_ABO_COMPL";
	public static final String ISCAT_ABO_TURPE = "ISCAT_ABO_TURPE";

	public static final String ISCAT_CONSO_COMPL = "ISCAT_CONSO_COMPL";
	public static final String ISCAT_CONSO_COMPL_CAPA = "ISCAT_CONSO_COMPL_CAPA";
	public static final String ISCAT_CONSO_SPOT = "ISCAT_CONSO_SPOT";
	public static final String ISCAT_CONSO_TURPE = "ISCAT_CONSO_TURPE";
	public static final String ISCAT_CONSO_TCCFE = "ISCAT_CONSO_TCCFE";
	public static final String ISCAT_CONSO_TDCFE = "ISCAT_CONSO_TDCFE";
	public static final String ISCAT_CONSO_CSPE = "ISCAT_CONSO_CSPE";

	public static final String ISCAT_CTA = "ISCAT_CTA";
	public static final String ISCAT_FRAIS_IXNEBEX = "ISCAT_FRAIS_IXNEBEX";
	public static final String ISCAT_REJET_PAIEMENT = "ISCAT_REJET_PAIEMENT";
	public static final String ISCAT_GESTE_CO = "ISCAT_GESTE_CO";
	/**
	 * Gas charge, product and exemption codes kept beside the electricity categories.
	 */
	public static final String EXO_TICGN_TOTALE = "EXO_TICGN_TOTALE";
	public static final String CH_GAZ_PPAL_SOUS_CONSO_FIX_FLEX = "CH_GAZ_PPAL_SOUS_CONSO_FIX_FLEX";
	public static final String CH_PPAL_SUR_CONSO_FIX_FLEX = "CH_PPAL_SUR_CONSO_FIX_FLEX";
	public static final String PRD_GAZ_PPAL_FIX_FLEX = "PRD_GAZ_PPAL_FIX_FLEX";
	public static final String PRD_GAZ_TAX = "PRD_GAZ_TAX";
	public static final String PRD_GAZ_PONCTUEL = "PRD_GAZ_PONCTUEL";
	public static final String CH_GAZ_TAX_CTA_TRANS = "CH_GAZ_TAX_CTA_TRANS";
	public static final String CH_GAZ_TAX_CTA_DISTR = "CH_GAZ_TAX_CTA_DISTR";
	public static final String CH_GAZ_FRAIS_PONCTUEL = "CH_GAZ_FRAIS_PONCTUEL";


	// Code acronyme
	
	public static final String TCS = "TCS";
	public static final String TCR = "TCR";
	public static final String TCL = "TCL";
	public static final String ABO = "ABO";
	public static final String TSD = "TSD";
	
	/**
	 * Term codes for capacity and subscription.
	 */
	public static final String TERM_CAPA = "TERM_CAPA";
	public static final String TERM_ABO = "TERM_ABO";
}

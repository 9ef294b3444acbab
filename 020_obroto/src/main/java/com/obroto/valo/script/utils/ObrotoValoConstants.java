/*
 * Shared constants for the valuation script: a date formatter, coded error messages, custom table
 * and column names, rule names, and custom field codes read from the PoD, subscription and service
 * or written onto the wallet operation. ObrotoValoScript uses the error messages as
 * BusinessException text. It also uses the rule names to split periods and VALO_RESULT as the key
 * under which it stores its output.
 */
package com.obroto.valo.script.utils;

import java.text.SimpleDateFormat;

public class ObrotoValoConstants {

    /**
     * The pattern is two-digit day, two-digit month and four-digit year joined by dashes, so text
     * parsed with it must use that same order and separator.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    // Error messages
    public static final String ERR_VAL_001 = "ERR_VAL_001-Impossible de sélectionner un prix pour cette période";
    /**
     * Each coded message begins with its own code and a dash, so the code is at the front of any
     * exception text built from it.
     */
    public static final String ERR_VAL_200 = "ERR_VAL_200-Aucun niveau de prix récupéré dans la souscription";
    public static final String ERR_VAL_201 = "ERR_VAL_201-Aucune version d'offre récupérée dans la souscription";
    public static final String ERR_VAL_202 = "ERR_VAL_202-Aucune puissance souscrite récupérée dans l'objet PoD";
    /**
     * This message ends with a space so that the caller can append the name of the item that has
     * no quantity.
     */
    public static final String ERR_VAL_203 = "ERR_VAL_203-Aucune quantité déterminée pour ";
    public static final String ERR_VAL_204 = "ERR_VAL_204-Aucune quantité déterminée";
    /**
     * ObrotoValoScript appends the string form of the sub-period that matched no rate, after the
     * colon and space.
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

    /** Renouvelable **/
    public static final String ERR_VAL_207 = "ERR_VAL_207 - Aucune Techno_ElecVerte récupérée dans le service électricité Verte";
    /**
     * This group separates the code from the text with a spaced dash, unlike the group above, so
     * reading the code back means allowing both separators.
     */
    public static final String ERR_VAL_208 = "ERR_VAL_208 - Aucune Origine_ElecVerte récupérée dans le service électricité Verte";
    public static final String ERR_VAL_218 = "ERR_VAL_218 - Aucun niveau de prix récupéré dans le service électricité Verte";
    public static final String ERR_VAL_219 = "ERR_VAL_219 - Aucune version d'offre récupérée dans le service électricité Verte";

    // Unexpected error messages
    public static final String INCORRECT_PERIOD_IN_TIME_ERROR = "Erreur interne : la startDate de la période doit être avant la endDate";
    /**
     * Ends with a colon and a space so the missing parameter's name can be appended directly.
     */
    public static final String MISSING_PARAM_ERROR_MSG = "Erreur interne : Un paramètre obligatoire est manquant : ";

    /**
     * Ends with a colon and a space so the two date values can be appended after it.
     */
    public static final String EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR = "Erreur interne : EDR DateParam2 doit être supérieur à DateParam1 : ";
    /**
     * The two provider-configuration parts are built to be joined: the first ends with a space and
     * the second starts mid-sentence, so provider details placed between them read as one
     * sentence.
     */
    public static final String MISSING_PROVIDER_CONFIG_ERROR_MSG_1 = "Erreur interne : La configuration de la valorisation au niveau du Provider ";
    public static final String MISSING_PROVIDER_CONFIG_ERROR_MSG_2 = "est incomplète ! ";

    // Entities
    public static final String POD_ENTITY = "POD";

    // Custom tables
    public static final String CUSTOM_TABLE_TAB_ABO_TURPE = "TAB_ABO_TURPE";
    /**
     * Names of custom tables; the constants below name their columns and are used as keys into
     * each row's field map.
     */
    public static final String CUSTOM_TABLE_TAB_COEFF_CTA = "TAB_COEFF_CTA";

    // Custom Table Fields DEFINITIONS
    public static final String CT_FIELD_MONTANT_KWH = "montant_eur_kwh";
    public static final String CT_FIELD_PRIX_CONSO_KWH = "prix_conso_kwh";
    public static final String CT_FIELD_CLASSE_TEMPORELLE_FOUR = "classe_temporelle_four";
    public static final String CT_FIELD_ENERGIE = "energie";
    public static final String CT_FIELD_PRIX_CONSO_KWH_CONSO = "prix_kwh";
    public static final String CT_FIELD_CLASSE_TEMPORELLE = "classe_temp_dist";
    public static final String CT_FIELD_FTA = "fta";
    /**
     * These two column names are typed Object rather than String. They still work as map keys, but
     * passing them where a String parameter is required needs a cast.
     */
    public static final Object CT_FIELD_PRIX_CSPE = "prix_cspe";
    public static final Object CT_FIELD_PRIX_TCCFE = "prix_tccfe";
    public static final String CT_ABO_FOUR_PRIX_ABO = "prix_abo_annuel";
    public static final String CT_ABO_FOUR_CODE_PRIX = "code_prix";
    public static final String CT_FIELD_PRIX_TDCFE = "prix_tdcfe";

    // COMPOSANTES FIELDS
    public static final String TARIF_COMPOSANTE_SOUTIRAGE = "tarif_composante_soutirage";
    public static final String TARIF_COMPOSANTE_COMPTAGE = "tarif_composante_comptage";
    public static final String TARIF_COMPOSANTE_GESTION = "tarif_composante_gestion";

    // Provider
    public static final String CF_PROVIDER_VALO_CONFIG = "cf_prv_valo_config";

    // Rules
    public static final String ONE_VALUE_RULE = "ONE_VALUE_RULE";
    public static final String MANY_VALUES_RULE = "MANY_VALUES_RULE";
    public static final String MIXED_CHARGE_RULE = "MIXED_CHARGE_RULE";

    // entities
    // PoD Custom Fields
    public static final String CF_POD_ELEC_PUISS_SOUSCRITE = "cf_pod_elec_puiss_souscrite";
    public static final String CF_POD_ELEC_FTA = "cf_pod_elec_fta";
    public static final String CF_POD_ELEC_PPT_COMPT = "cf_pod_elec_ppt_compt";
    public static final String CF_POD_ELEC_CODE_INSEE = "cf_pod_elec_code_insee";

    // Subscription Custom Fields
    public static final String CF_SUB_OPTION_TARIFAIRE = "cf_sub_option_tarifaire";
    public static final String CF_SUB_PRICE_LEVEL = "cf_sub_price_level";
    public static final String CF_SUB_OFFER_VERSION = "cf_sub_offer_version";

    /** Renouvelable **/
    public static final String CF_SRV_NIVEAU_ELEC_VERTE = "cf_srv_niveau_elec_verte";
    public static final String CF_SRV_ORIGINE_ELEC_VERTE = "cf_srv_origine_elec_verte";
    public static final String CF_SRV_TECHNO_ELEC_VERTE = "cf_srv_techno_elec_verte";
    public static final String CF_SRV_NIVEAU_PRIX_ELEC_VERTE = "cf_srv_niveau_prix_elec_verte";
    public static final String CF_SRV_VERSION_OFFRE_ELEC_VERTE = "cf_srv_version_offre_elec_verte";

    // Prorata Field
    public static final String CF_WO_NB_JOURS_SOUS_PERIODE = "cf_wo_nb_jours_sous_periode";

    // Wallet Operation Custom Fields
    public static final String CF_WO_FTA = "cf_wo_fta";
    public static final String CF_WO_OPTION_TARIFAIRE_FOURNISSEUR = "cf_wo_option_tarifaire_fournisseur";
    public static final String CF_WO_VERSION_OFFRE = "cf_wo_version_offre";
    public static final String CF_WO_NIVEAU_PRIX = "cf_wo_niveau_prix";
    public static final String CF_WO_CODE_PRIX = "cf_wo_code_prix";
    public static final String CF_WO_PS = "cf_wo_ps";
    public static final String CF_WO_ID_PRM = "cf_wo_id_prm";
    public static final String CF_WO_CODE_INSEE = "cf_wo_code_insee";
    public static final String CF_WO_PRIX_COMPOSANTE_COMPTAGE = "cf_wo_prix_composante_comptage";
    public static final String CF_WO_PRIX_COMPOSANTE_GESTION = "cf_wo_prix_composante_gestion";
    public static final String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE = "cf_wo_prix_composante_soutirage";
    public static final String CF_WO_VERSION_OFFRE_ELEC_VERTE = "cf_wo_version_offre_elec_verte";
    public static final String CF_WO_NIVEAU_PRIX_ELEC_VERTE = "cf_wo_niveau_prix_elec_verte";
    public static final String CF_WO_TECHNO_ELEC_VERTE = "cf_wo_techno_elec_verte";
    public static final String CF_WO_ORIGINE_ELEC_VERTE = "cf_wo_origine_elec_verte";
    public static final String CF_WO_NIVEAU_ELEC_VERTE = "cf_wo_niveau_elec_verte";
    public static final String CF_WO_ID_OPERATION_DE_TRAITEMENT = "cf_wo_id_operation_de_traitement";
    public static final String CF_WO_DATE_DEBUT_OPERATION = "cf_wo_date_debut_operation";
    public static final String CF_WO_DATE_FIN_OPERATION = "cf_wo_date_fin_operation";
    public static final String CF_WO_TYPE_OPERATION = "cf_wo_type_operation";
    public static final String CF_WO_PRIX_UNITAIRE_ANNUEL = "cf_wo_prix_unitaire_annuel";
    public static final String CF_WO_PRIX_UNITAIRE_MENSUEL = "cf_wo_prix_unitaire_mensuel";
    public static final String CF_WO_INDEX_DEBUT = "cf_wo_index_debut";
    public static final String CF_WO_INDEX_FIN = "cf_wo_index_fin";
    // Charge
    public static final String CH_AQ_USG_CONSO_TDCFE = "CH_AQ_USG_CONSO_TDCFE";

    // Units
    public static final String PASS = "PASS";

    // Others
    public static final String RULE_SPLITTER = "|";
    /**
     * String.split takes a regular expression, and a bare "|" there means an alternation of two
     * empty patterns, which splits between every character. With the escaped form, "a|b".split
     * gives the two parts "a" and "b".
     */
    public static final String RULE_SPLITTER_ESCAPED = "\\|";
    /**
     * "&" is not a regular expression metacharacter, so it splits as written and needs no escaped
     * form.
     */
    public static final String RULES_SPLITTER = "&";
    public static final String ENTITY_ATTRIBUTE_PREFIX = "att_";
    public static final String SUBSTR = "SUBSTR";
    /**
     * Context key under which ObrotoValoScript stores its List of ValoDto once every sub-period
     * has been priced.
     */
    public static final String VALO_RESULT = "VALO_RESULT";

}

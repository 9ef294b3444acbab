/*
 * Holds ticket constants: an HTTP success code, a technical error code and an error status string,
 * JSON parameter keys, three table names, and field names for the category and note tables. Among
 * the field keys, cf_tktcat_, cf_tktn_ and cf_tkt_ prefixes set apart the category, note and
 * ticket fields.
 */
package com.oc.ticket;

/**
 * Constantes des tickets.
 */
public class OcTicketConstants {

    /**
     * 200 and 400 are Integer boxes above the default cache range, so compare them with equals
     * rather than ==.
     */
    public static final Integer HTTP_SUCCESS_CODE = 200;
    public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
    /**
     * This status is lowercase "error", and String.equals is case-sensitive.
     */
    public static final String ERROR_STATUS = "error";

    // Param JSON
    public static final String PARAM_JSON_ID_CUSTOMER = "cf_tkt_client_id";
    public static final String PARAM_JSON_ID_SUB = "cf_tkt_subscription_id";
    public static final String PARAM_JSON_STATUS = "cf_tkt_status";
    /**
     * The key names the sub-category code although the constant says CODE_CATEGORY.
     */
    public static final String PARAM_JSON_CODE_CATEGORY = "cf_tkt_sub_category_code";
    public static final String PARAM_JSON_CATEGORY = "cf_tkt_category";
    public static final String PARAM_JSON_SUB_CATEGORY = "cf_tkt_sub_category";
    public static final String PARAM_JSON_ASSIGNED_TEAM = "cf_tkt_assigned_team";
    public static final String PARAM_JSON_CHANNEL = "cf_tkt_channel";
    public static final String CF_TKT_CATEGORY_ID = "cf_tkt_category_id";
    /**
     * PARAM_NOTE and FIELD_NOTE hold the same key, cf_tktn_note, so changing one leaves the other
     * unchanged.
     */
    public static final String PARAM_NOTE = "cf_tktn_note";

    // Nom des tables
    public static final String TAB_TICKET = "ct_tkt_ticket";
    public static final String TAB_CATEGORY = "ct_tkt_categories";
    /**
     * Unlike the other two tables, this name uses ct_ticket_ rather than ct_tkt_.
     */
    public static final String TAB_NOTE = "ct_ticket_note";

    // Nom des champs de la table catégorie
    public static final String FIELD_CATEGORY = "cf_tktcat_category";
    public static final String FIELD_SUB_CATEGORY = "cf_tktcat_sub_category";
    
    // Nom du champs note de la table note
    public static final String FIELD_NOTE = "cf_tktn_note";
    public static final String FIELD_VISIBILITY = "cf_tktn_visibility";
    public static final String FIELD_NOTE_ID_TICKET = "cf_tktn_ticket_id";
    public static final String FIELD_NOTE_DATE_CREATION = "cf_tktn_date_time_creation";
    public static final String FIELD_TICKET_DATE_CREATION = "cf_tkt_date_time_creation";
    public static final String FIELD_NOTE_USER_CREATION = "cf_tktn_creation_user";
    public static final String FIELD_TICKET_USER_CREATION = "cf_tkt_creation_user";
    /**
     * A JSON parameter key placed among the field names; it shares the cf_tkt_ prefix of the
     * ticket fields.
     */
    public static final String PARAM_JSON_ID_TICKET = "cf_tkt_ticket_id";
    public static final String FIELD_TICKET_USER_MODIF = "cf_tkt_last_modification_user";
    public static final String FIELD_TICKET_DATE_MODIF = "cf_tkt_date_time_modification";

}

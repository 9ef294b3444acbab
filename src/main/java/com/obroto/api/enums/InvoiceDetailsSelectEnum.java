/*
 * Lists the select expressions for one invoice detail row: customer identity and legal numbers,
 * invoice dates and amounts, delivery point data, account codes and status. Most expressions build
 * their column prefix from the join aliases in InvoiceDetailsJoinEnum, so a renamed alias there
 * carries through here. JSON custom fields are read from cf_values with PostgreSQL #>> paths, and
 * getSelectClause joins each value and alias with AS.
 */
package com.obroto.api.enums;

public enum InvoiceDetailsSelectEnum implements INativeQuerySelectEnum {


    /**
     * Concatenates the title code, a space and the customer entity lastname; PostgreSQL CONCAT
     * treats NULL as empty, so a missing title gives a leading space rather than NULL.
     */
    LEGAL_NAME("CONCAT(" + InvoiceDetailsJoinEnum.TITLE.getAlias() + ".code, ' ', " + InvoiceDetailsJoinEnum.ACCOUNT_ENTITY.getAlias() + ".lastname)", "raison_sociale"),
    BILLED_COMPANY(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_CA.getAlias() + ".lastname", "societe_facturee"),
    /**
     * SIREN comes from the customer entity and SIRET from the billing account entity, both from
     * registration_no. Unquoted aliases such as SIREN, FTA or Quantité_conso are folded to lower
     * case by PostgreSQL.
     */
    SIREN(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY.getAlias() + ".registration_no", "SIREN"),
    SIRET(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_BAAE.getAlias() + ".registration_no", "SIRET"),
    CUSTOMER_TVA(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY.getAlias() + ".vat_no", "TVA_Client"),
    CUSTOMER_NUMBER(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY.getAlias() + ".code", "numero_client"),
    CONTRACT_NUMBER(InvoiceDetailsJoinEnum.SUBSCRIPTION.getAlias() + ".code", "numero_contrat"),
    INVOICE_NUMBER(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".invoice_number", "numero_facture"),
    INVOICE_DATE(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".invoice_date", "date_facture"),
    DUE_DATE(InvoiceDetailsJoinEnum.ACCOUNT_OPERATION.getAlias() + ".due_date", "date_echeance"),
    DELIVERY_POINT(InvoiceDetailsJoinEnum.MEDINA_ACCESS.getAlias() + ".acces_user_id", "pdl"),
    BILLING_COMPANY(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_SELLER.getAlias() + ".code", "societe_facturante"),
    /**
     * Path: key cf_pod_elec_fta, element 0, key string, returned as text.
     */
    FTA("CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values as JSON) #>> '{cf_pod_elec_fta,0,string}'", "FTA"),
    SEGMENT(InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".prm_segment", "segment"),
    /**
     * For segment C5, if element 0 of cf_pod_elec_puiss_souscrite exists, returns the whole array
     * as JSON text, else NULL. Any other segment, including NULL, builds up to four class/power
     * pairs, each written as class, INLINE_SEPARATOR, power, and joined by SEPARATOR; CONCAT_WS
     * skips pairs whose class is missing. With only classes 1 and 3 present, the result is
     * class1\n--\nps1\n---\nclass3\n--\nps3. TRIM strips spaces, and NULLIF turns an empty result
     * into NULL.
     */
    SUBSCRIBED_POWER("CASE " + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".prm_segment " +
            "WHEN 'C5' THEN " +
            "  CASE " +
            "    WHEN (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_puiss_souscrite,0}') IS NOT NULL " +
            "    THEN CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_puiss_souscrite}' " +
            "    ELSE NULL " +
            "  END " +
            "ELSE " +
            "  NULLIF(TRIM(CONCAT_WS('" + InvoiceDetailsSelectEnum.SEPARATOR + "', " +
            "    CASE WHEN (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_1,0}') IS NOT NULL " +
            "    THEN CONCAT((CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_1}'), '" + InvoiceDetailsSelectEnum.INLINE_SEPARATOR + "', (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_1}')) END, " +
            "    CASE WHEN (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_2,0}') IS NOT NULL " +
            "    THEN CONCAT((CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_2}'), '" + InvoiceDetailsSelectEnum.INLINE_SEPARATOR + "', (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_2}')) END, " +
            "    CASE WHEN (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_3,0}') IS NOT NULL " +
            "    THEN CONCAT((CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_3}'), '" + InvoiceDetailsSelectEnum.INLINE_SEPARATOR + "', (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_3}')) END, " +
            "    CASE WHEN (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_4,0}') IS NOT NULL " +
            "    THEN CONCAT((CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_classe_4}'), '" + InvoiceDetailsSelectEnum.INLINE_SEPARATOR + "', (CAST(" + InvoiceDetailsJoinEnum.POINT_OF_DELIVERY_ELEC.getAlias() + ".cf_values AS JSON) #>> '{cf_pod_elec_ps_4}')) END " +
            "  )), '') END", "puissance_souscrite"),
    /**
     * Reads subscription custom field cf_sub_num_order, element 0, key string.
     */
    ORDER_NUMBER("CAST(" + InvoiceDetailsJoinEnum.SUBSCRIPTION.getAlias() + ".cf_values AS JSON) #>> '{cf_sub_num_order, 0, string}'", "numero_commande"),
    CUSTOMER_ACCOUNT_NUMBER(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_CA.getAlias() + ".code", "numero_customer_account"),
    BILLING_ACCOUNT_NUMBER(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_BA.getAlias() + ".code", "numero_billing_account"),
    USER_ACCOUNT_NUMBER(InvoiceDetailsJoinEnum.ACCOUNT_ENTITY_UA.getAlias() + ".code", "numero_user_account"),
    /**
     * Translates PAID, PPAID and GENERATED to French labels; any other status is returned
     * unchanged.
     */
    STATUS("CASE " + InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".status " +
            "WHEN 'PAID' THEN 'Payé' " +
            "WHEN 'PPAID' THEN 'Prépayé' " +
            "WHEN 'GENERATED' THEN 'Emise' " +
            "ELSE " + InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".status END", "statut"),
    /**
     * With ACCOUNT_OPERATION joined on invoice id, an invoice with several account operations
     * yields one row per operation, each with its own due date and payment method.
     */
    PAYMENT_METHOD(InvoiceDetailsJoinEnum.ACCOUNT_OPERATION.getAlias() + ".payment_method", "methode_paiement_ao"),
    TOTAL_AMOUNT_EXCL_TAX(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".amount_without_tax", "montant_ht_facture"),
    TVA_AMOUNT(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".amount_tax", "montant_tva_facture"),
    TOTAL_AMOUNT_INCL_TAX(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".amount_with_tax", "montant_ttc_facture"),
    /**
     * Reads invoice custom field cf_inv_total_conso, element 0, key double, returned as text by
     * #>>.
     */
    CONSUMPTION_QUANTITY("CAST(" + InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".cf_values AS JSON) #>> '{cf_inv_total_conso, 0, double}'", "Quantité_conso"),
    /**
     * A literal, so every row gets 'KWH' regardless of data.
     */
    CONSUMPTION_UNIT("'KWH'", "unité_conso");

    private final String value;
    private final String alias;
    // Static separators
    public static final String SEPARATOR = "\n---\n";
    /**
     * Both separators are compile-time constants, so SUBSCRIBED_POWER, which is built before these
     * static fields would otherwise be set, gets their values inlined; a non-constant initializer
     * would read null there.
     */
    public static final String INLINE_SEPARATOR = "\n--\n";


    // Constructor and methods
    InvoiceDetailsSelectEnum(String value, String alias) {
        this.value = value;
        this.alias = alias;
    }
    public String getValue() {
        return this.value;
    }
    public String getAlias() {
        return this.alias;
    }
}

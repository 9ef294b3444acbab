/*
 * Lists the select expressions for one output row per rated transaction of an invoice: invoice
 * number, French unit and charge labels derived from rt.code, period, dial, meter indexes,
 * quantity, prices and VAT rate. getSelectClause renders each as value AS alias. The aliases rt
 * and tax are written literally and must match RATED_TRANSACTION and TAX in
 * InvoiceDetailsJoinEnum.
 */
package com.obroto.api.enums;

public enum InvoiceDetailsLinesSelectEnum implements INativeQuerySelectEnum {
    INVOICE_NUMBER(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".invoice_number", "numero_facture"),
    /**
     * Maps rt.code to a quantity unit label; unlisted codes and ISCAT_ABO_CTA_PRO give NULL.
     */
    QUANTITY_UNIT("CASE rt.code " +
            "WHEN 'ISCAT_ABO_TURPE_GEST' THEN 'jours' " +
            "WHEN 'ISCAT_ABO_TURPE_COMPT' THEN 'jours' " +
            "WHEN 'ISCAT_ABO_TURPE_SOUT' THEN 'jours' " +
            "WHEN 'ISCAT_ABO_CTA_PRO' THEN NULL " +
            "WHEN 'ISCAT_CONSO_CSPE_PRO' THEN 'kWh' " +
            "WHEN 'ISCAT_CONSO_TURPE_PRO' THEN 'kWh' " +
            "WHEN 'ISCAT_CONSO_ENERGIE_PRO' THEN 'kWh' " +
            "WHEN 'ISCAT_CAPA' THEN 'kWh' " +
            "WHEN 'ISCAT_CEE' THEN 'kWh' " +
            "WHEN 'ISCAT_ABO_ENERGIE_PRO_CU' THEN 'mois' " +
            "WHEN 'ISCAT_FRAIS_IXNEBEX_PRO' THEN 'frais Ixnebex (en €)' " +
            "WHEN 'ISCAT_FRAIS_REJET' THEN 'rejet' " +
            "ELSE NULL END", "unité_quantité"),
    /**
     * Uses the same code list as QUANTITY_UNIT, but an unlisted code falls back to rt.code itself,
     * so this column is NULL only when rt.code is NULL.
     */
    CHARGE_LABEL("CASE rt.code " +
            "WHEN 'ISCAT_ABO_TURPE_GEST' THEN 'Acheminement - Part Fixe - Gestion' " +
            "WHEN 'ISCAT_ABO_TURPE_COMPT' THEN 'Acheminement - Part Fixe - Comptage' " +
            "WHEN 'ISCAT_ABO_TURPE_SOUT' THEN 'Acheminement - Part Fixe - Soutirage' " +
            "WHEN 'ISCAT_ABO_CTA_PRO' THEN 'Taxes et Contributions - CTA' " +
            "WHEN 'ISCAT_CONSO_CSPE_PRO' THEN 'Taxes et Contributions - TICFE (CSPE)' " +
            "WHEN 'ISCAT_CONSO_TURPE_PRO' THEN 'Acheminement - Part Variable' " +
            "WHEN 'ISCAT_CONSO_ENERGIE_PRO' THEN 'Consommation - Energie' " +
            "WHEN 'ISCAT_CAPA' THEN 'Consommation - Capacité' " +
            "WHEN 'ISCAT_CEE' THEN 'Consommation - CEE' " +
            "WHEN 'ISCAT_ABO_ENERGIE_PRO_CU' THEN 'Abonnement - Contrat Unique' " +
            "WHEN 'ISCAT_FRAIS_IXNEBEX_PRO' THEN 'Acheminement - Frais' " +
            "WHEN 'ISCAT_FRAIS_REJET' THEN 'Frais - Frais de rejet' " +
            "ELSE rt.code END", "charge"),
    START_DATE("rt.start_date", "date_debut"),
    END_DATE("rt.end_date", "date_fin"),
    DIAL("rt.parameter_3", "cadran"),
    /**
     * Casts cf_values to JSON and follows the path key cf_rt_index_debut, array element 0, key
     * long, returning text; any missing step gives NULL.
     */
    START_INDEX("cast(rt.cf_values AS json) #>> '{cf_rt_index_debut, 0, long}'", "index_debut"),
    END_INDEX("cast(rt.cf_values AS json) #>> '{cf_rt_index_fin, 0, long}'", "index_fin"),
    QUANTITY("rt.quantity", "quantite"),
    UNIT_PRICE("rt.unit_amount_without_tax", "prix_unitaire_ht"),
    /**
     * Mirrors QUANTITY_UNIT case by case with the matching price unit; a new code has to be added
     * to all three CASE lists to get a label in each column.
     */
    PRICE_UNIT("CASE rt.code " +
            "WHEN 'ISCAT_ABO_TURPE_GEST' THEN '€/jour' " +
            "WHEN 'ISCAT_ABO_TURPE_COMPT' THEN '€/jour' " +
            "WHEN 'ISCAT_ABO_TURPE_SOUT' THEN '€/jour' " +
            "WHEN 'ISCAT_ABO_CTA_PRO' THEN NULL " +
            "WHEN 'ISCAT_CONSO_CSPE_PRO' THEN '€/kWh' " +
            "WHEN 'ISCAT_CONSO_TURPE_PRO' THEN '€/kWh' " +
            "WHEN 'ISCAT_CONSO_ENERGIE_PRO' THEN '€/kWh' " +
            "WHEN 'ISCAT_CAPA' THEN '€/kWh' " +
            "WHEN 'ISCAT_CEE' THEN '€/kWh' " +
            "WHEN 'ISCAT_ABO_ENERGIE_PRO_CU' THEN '€/mois' " +
            "WHEN 'ISCAT_FRAIS_IXNEBEX_PRO' THEN '€' " +
            "WHEN 'ISCAT_FRAIS_REJET' THEN '€' " +
            "ELSE NULL END", "unité_prix"),
    TOTAL_BEFORE_TAX("rt.amount_without_tax", "montant_ht"),
    /**
     * Reads the tax alias, so the query needs the TAX join, which in turn needs RATED_TRANSACTION.
     */
    VAT_RATE("tax.tax_percentage", "taux_tva");

    private final String value;
    private final String alias;
    // Constructor and methods
    InvoiceDetailsLinesSelectEnum(String value, String alias) {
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

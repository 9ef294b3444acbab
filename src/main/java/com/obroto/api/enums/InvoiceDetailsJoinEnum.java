/*
 * Lists the joins for the invoice detail native queries, each as join keyword plus table, alias
 * and ON condition, which getJoinClause assembles into SQL. Conditions start from alias bi, which
 * is not one of these aliases, and chain through billing account, customer account, customer, user
 * account and subscription down to the delivery point. Two flags split the joins into a detail set
 * and a line set; no constant has both set.
 */
package com.obroto.api.enums;

public enum InvoiceDetailsJoinEnum implements INativeQueryJoinEnum {

    // Main invoice details
    BILLING_INVOICE_TYPE("bityp", "INNER JOIN billing_invoice_type", "bi.invoice_type_id = bityp.id", true, false),
    ACCOUNT_OPERATION("ao", "INNER JOIN ar_account_operation", "bi.id = ao.invoice_id", true, false),
    BILLING_ACCOUNT("ba", "INNER JOIN billing_billing_account", "bi.billing_account_id = ba.id", true, false),

    /**
     * Line-set join giving one row per rated transaction of the invoice;
     * InvoiceDetailsLinesSelectEnum reads rt columns through this literal alias.
     */
    RATED_TRANSACTION("rt", "INNER JOIN billing_rated_transaction", "bi.id = rt.invoice_id", false, true),
    /**
     * Its condition uses only bi, so its place among the other clauses does not matter.
     */
    ACCOUNT_ENTITY_SELLER("aebi", "INNER JOIN account_entity", "bi.seller_id = aebi.id", true, false),
    /**
     * Its condition uses rt, so this clause must come after RATED_TRANSACTION in the SQL;
     * rendered, it reads INNER JOIN billing_tax tax ON rt.tax_id = tax.id.
     */
    TAX("tax", "INNER JOIN billing_tax", "rt.tax_id = tax.id", false, true),
    /**
     * ACCOUNT_ENTITY_BA and ACCOUNT_ENTITY_BAAE join account_entity on the same ba.id condition
     * under separate aliases, so both reach the same row.
     */
    ACCOUNT_ENTITY_BA("aeba", "INNER JOIN account_entity", "ba.id = aeba.id", true, false),
    CUSTOMER_ACCOUNT("ca", "INNER JOIN ar_customer_account", "ba.customer_account_id = ca.id", true, false),
    ACCOUNT_ENTITY_CA("aeca", "INNER JOIN account_entity", "ca.id = aeca.id", true, false),
    CUSTOMER("cust", "INNER JOIN crm_customer", "ca.customer_id = cust.id", true, false),
    ACCOUNT_ENTITY("ae", "INNER JOIN account_entity", "cust.id = ae.id", true, false),
    TITLE("at", "INNER JOIN adm_title", "ae.title_id = at.id", true, false),
    ACCOUNT_ENTITY_BAAE("baae", "INNER JOIN account_entity", "ba.id = baae.id", true, false),
    USER_ACCOUNT("ua", "INNER JOIN billing_user_account", "ba.id = ua.billing_account_id", true, false),
    ACCOUNT_ENTITY_UA("aeua", "INNER JOIN account_entity", "ua.id = aeua.id", true, false),
    SUBSCRIPTION("bs", "INNER JOIN billing_subscription", "ua.id = bs.user_account_id", true, false),
    MEDINA_ACCESS("ma", "INNER JOIN medina_access", "bs.id = ma.subscription_id", true, false),
    /**
     * Matches by code: the access user id must equal the delivery point code, not its id.
     */
    POINT_OF_DELIVERY("pod", "INNER JOIN point_of_delivery", "ma.acces_user_id = pod.code", true, false),
    POINT_OF_DELIVERY_ELEC("pode", "INNER JOIN point_of_delivery_elec", "pod.id = pode.id", true, false);

    private final String alias;
    private final String value;
    private final String condition;
    private final boolean includeDetail;
    private final boolean includeLine;

    InvoiceDetailsJoinEnum(String alias, String value, String condition, boolean includeDetail, boolean includeLine) {
        this.alias = alias;
        this.value = value;
        this.condition = condition;
        this.includeDetail = includeDetail;
        this.includeLine = includeLine;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    public boolean isIncludeDetail() {
        return includeDetail;
    }

    public boolean isIncludeLine() {
        return includeLine;
    }

}

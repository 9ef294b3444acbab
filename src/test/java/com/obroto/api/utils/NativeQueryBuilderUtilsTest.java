/*
 * Builds a native SQL string through the fluent setters of NativeQueryBuilderUtils and compares it
 * with the exact expected text. Any change in spacing, keyword case or clause order fails the
 * test.
 */
package com.obroto.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obroto.api.enums.InvoiceDetailsFromEnum;
import com.obroto.api.enums.InvoiceDetailsJoinEnum;
import com.obroto.api.enums.InvoiceDetailsSelectEnum;
import com.obroto.api.enums.InvoiceDetailsWhereEnum;

class NativeQueryBuilderUtilsTest {

    @Test
    void assemblesSelectFromJoinsAndWhere() {
        String sql = new NativeQueryBuilderUtils()
                .setNativeQuerySelectList(List.of(InvoiceDetailsSelectEnum.SIREN, InvoiceDetailsSelectEnum.CUSTOMER_NUMBER))
                .setNativeQueryFromEnum(InvoiceDetailsFromEnum.BILLING_ACCOUNT)
                .setNativeQueryJoinList(List.of(InvoiceDetailsJoinEnum.ACCOUNT_OPERATION, InvoiceDetailsJoinEnum.BILLING_ACCOUNT))
                .setNativeQueryWhereList(List.of(InvoiceDetailsWhereEnum.IN_INVOICE_NUMBER))
                .build();
        // The expected select columns use the alias held by the ACCOUNT_ENTITY join value, read
        // from the enum so the text follows it. The joins then appear in list order, and the where
        // value becomes an IN over the named parameter invoice_number.
        String ae = InvoiceDetailsJoinEnum.ACCOUNT_ENTITY.getAlias();
        assertEquals("SELECT " + ae + ".registration_no AS SIREN, " + ae + ".code AS numero_client FROM billing_invoice bi"
                + " INNER JOIN ar_account_operation ao ON bi.id = ao.invoice_id"
                + " INNER JOIN billing_billing_account ba ON bi.billing_account_id = ba.id"
                + " WHERE bi.invoice_number IN (:invoice_number)", sql);
    }
}

/*
 * Builds one SQL string through each QueryBuilderUtil filter appender, then checks both the
 * resulting SQL text and the collected named parameters. The parameters are then bound through a
 * dynamic-proxy Query that records every call. The test expects a parameter that sits in the map
 * but is not named in the SQL to be left unbound.
 */
package com.obroto.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.junit.jupiter.api.Test;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.obroto.api.filter.NumberRangeFilter;

class QueryBuilderUtilTest {

    private static LikeFilter like(String value) {
        LikeFilter filter = new LikeFilter();
        filter.setLike(value);
        return filter;
    }

    @Test
    void appendsFiltersAndBindsOnlyTheParametersTheSqlNames() {
        StringBuilder sql = new StringBuilder("SELECT * FROM billing_invoice bi WHERE 1=1");
        Map<String, Object> params = new LinkedHashMap<>();
        DateRangeFilter dates = new DateRangeFilter();
        dates.setFrom("2024-01-01");
        dates.setTo("2024-01-31");
        NumberRangeFilter amounts = new NumberRangeFilter();
        amounts.setMin(new BigDecimal("10"));
        QueryBuilderUtil.addLikeFilter(sql, params, "name", "ae.lastname", like(" DuPont "));
        // The blank middle filter adds no clause, yet the parameter suffixes follow list position,
        // so the SQL names code0 and code2 and there is no code1.
        QueryBuilderUtil.addLikeFilters(sql, params, "code", "bi.invoice_number", List.of(like("F1"), like(" "), like("F3")));
        QueryBuilderUtil.addEqualsFilter(sql, params, "status", "bi.status", "VALIDATED");
        // The literal "NULL" turns into an IS NULL clause with no placeholder, while the value is
        // still kept under "seller" in params.
        QueryBuilderUtil.addEqualsFilter(sql, params, "seller", "bi.seller_id", "NULL");
        QueryBuilderUtil.addBooleanFilter(sql, params, "paid", "bi.paid", Boolean.TRUE);
        QueryBuilderUtil.addDateRangeFilter(sql, params, "invoiceDate", "bi.invoice_date", dates);
        QueryBuilderUtil.addNumberRangeFilter(sql, params, "amount", "bi.amount", amounts);

        assertEquals("SELECT * FROM billing_invoice bi WHERE 1=1 AND ae.lastname ILIKE :name"
                + " AND (bi.invoice_number ILIKE :code0 OR bi.invoice_number ILIKE :code2)"
                + " AND bi.status = :status AND bi.seller_id IS NULL  AND bi.paid = :paid"
                + " AND bi.invoice_date >= :invoiceDateFrom AND bi.invoice_date <= :invoiceDateTo"
                + " AND bi.amount >= :amountMin", sql.toString());
        // " DuPont " comes back trimmed, lowercased and wrapped in % for the ILIKE match.
        assertEquals("%dupont%", params.get("name"));
        assertEquals("%f3%", params.get("code2"));
        assertEquals(LocalDate.of(2024, 1, 1), params.get("invoiceDateFrom"));
        // The upper date becomes 23:59:59 on 31 Jan so the whole last day is included, while the
        // lower bound stays a plain LocalDate.
        assertEquals(LocalDateTime.of(2024, 1, 31, 23, 59, 59), params.get("invoiceDateTo"));

        Map<String, Object> bound = new HashMap<>();
        // The handler treats every call as setParameter(name, value), storing args[0] as the key
        // and args[1] as the value, and returns the proxy so calls can chain.
        Query query = (Query) Proxy.newProxyInstance(Query.class.getClassLoader(), new Class<?>[] { Query.class }, (proxy, method, args) -> {
            bound.put((String) args[0], args[1]);
            return proxy;
        });
        QueryBuilderUtil.applyParameters(query, params, sql.toString());
        Map<String, Object> expected = new HashMap<>(params);
        // "seller" is dropped from the expected map because the SQL has no :seller placeholder.
        expected.remove("seller");
        assertEquals(expected, bound);
    }
}

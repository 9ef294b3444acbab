/*
 * Drives each RequestValidatorUtils check with fields of one parsed JSON request. Well-typed
 * values must pass without throwing. Bad values must throw, and for some of them the error code,
 * message or HTTP status is checked.
 */
package com.obroto.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroto.api.filter.DateRangeFilter;

class RequestValidatorUtilsTest {

    @Test
    void acceptsWellTypedParametersAndRejectsOthersWithTheirErrorCode() throws Exception {
        JsonNode request = new ObjectMapper().readTree(
                "{\"ids\":[1,2],\"amount\":{\"min\":5,\"max\":2.5},\"label\":\"\",\"filter\":{\"a\":null,\"b\":[]},\"paid\":\"yes\"}");
        // These first two calls must return normally; any exception fails the test.
        RequestValidatorUtils.validateParameterTypeStrictArraysInteger(request.get("ids"), "ids");
        RequestValidatorUtils.validateEnums(List.of("C4", "C5"), List.of("C4", "C5"), "ERR_S", "%s", "segment");

        // The amount has a min of 5 above its max of 2.5, and the test expects ERR_G_002 with the
        // field name in the message.
        BusinessHttpException range = assertThrows(BusinessHttpException.class,
                () -> RequestValidatorUtils.validateDecimalRange(request.get("amount"), "amount"));
        assertEquals("ERR_G_002", range.getErrorCode());
        assertEquals("Format du champ amount non respecté", range.getMessage());
        // An empty string label is expected to give ERR_G_001.
        assertEquals("ERR_G_001", assertThrows(BusinessHttpException.class,
                () -> RequestValidatorUtils.validateParameterNotEmpty(request.get("label"), "label")).getErrorCode());
        // Every attribute of filter is either null or an empty array.
        assertThrows(BusinessHttpException.class, () -> RequestValidatorUtils.validateObjectHasNonNullAttribute(request.get("filter"), "filter"));
        // The JSON text "yes" is a string, not a JSON boolean.
        assertThrows(BusinessHttpException.class, () -> RequestValidatorUtils.validateParameterTypeStrictBoolean(request.get("paid"), "paid"));
        BusinessAPIException enumError = assertThrows(BusinessAPIException.class,
                () -> RequestValidatorUtils.validateEnum("C3", List.of("C4", "C5"), "ERR_S", "Valeur de %s inconnue", "segment"));
        assertEquals(400, enumError.getHttpStatus());
        assertEquals("Valeur de segment inconnue", enumError.getMessage());
        DateRangeFilter dates = new DateRangeFilter();
        // 30 Feb is not a real date, so the range is rejected.
        dates.setFrom("2024-02-30");
        assertThrows(BusinessAPIException.class, () -> RequestValidatorUtils.validateDateRange(dates, "invoiceDate"));
    }
}

/*
 * Checks request values and throws on the first one that fails. The JsonNode checks test a raw
 * JSON value's type or presence, while the typed checks test mandatory values, allowed lists, sign
 * and yyyy-MM-dd dates. ERR_G_001 marks a missing required field and ERR_G_002 a badly formed one;
 * each message gets the field name through its %s. The JsonNode checks, and a blank date-range
 * bound, throw BusinessHttpException; the other checks throw BusinessAPIException with status 400.
 * A null value passes every check except validateParameterNotEmpty and validateMandatory.
 */
package com.obroto.api;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class RequestValidatorUtils {

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public final static String ERR_G_001 = "ERR_G_001";
    public final static String ERR_G_002 = "ERR_G_002";
    public final static String ERR_G_001_MESSAGE = "Champ %s obligatoire manquant";
    public final static String ERR_G_002_MESSAGE = "Format du champ %s non respect\u00e9";

    public static void validateParameterTypeStrictInteger(JsonNode param, String paramName) {
        // A Java null passes, but a JSON null node is not an integral number and is rejected,
        // unlike the Boolean, Object and String checks, which let it through.
        if (!Objects.isNull(param) && !param.isIntegralNumber()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, paramName));
        }
    }

    public static void validateParameterTypeStrictBoolean(JsonNode param, String paramName) {
        if (!Objects.isNull(param) && !param.isNull()) {
            if (!param.isBoolean()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, paramName));
            }
        }
    }

    public static void validateParameterTypeStrictObject(JsonNode param, String paramName) {
        if (!Objects.isNull(param) && !param.isNull()) {
            if (!param.isObject()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, paramName));
            }
        }
    }

    public static void validateParameterTypeStrictString(JsonNode param, String paramName) {
        if (!Objects.isNull(param) && !param.isNull()) {
            if (!param.isTextual()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, paramName));
            }
        }
    }

    public static void validateParameterNotEmpty(JsonNode param, String paramName) {
        // A string of spaces is not empty here, since isNullOrEmpty does not trim, and a number or
        // boolean never counts as empty.
        if (isNullOrEmpty(param)) {
            throw new BusinessHttpException(ERR_G_001, String.format(ERR_G_001_MESSAGE, paramName));
        }
    }

    /**
     * Validates that a mandatory field is not null nor an empty string
     *
     * @param value     Value to check
     * @param fieldName Name of the field for error message
     * @throws BusinessAPIException if the value is null or an empty string
     */
    public static void validateMandatory(Object value, String fieldName) {
        // Only an empty String counts as missing: " " passes, and so does an empty collection or
        // any other non-null object.
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            throw new BusinessAPIException(400, ERR_G_001, String.format(ERR_G_001_MESSAGE, fieldName));
        }
    }

    /**
     * Validates that a value is in the allowed values list
     *
     * @param value         Value to check
     * @param allowedValues List of allowed values
     * @param errorCode     Error code used when the value is not allowed
     * @param errorMessage  Error message format used when the value is not allowed
     * @param fieldName     Name of the field for error message
     * @throws BusinessAPIException if the value is not in allowed values
     */
    public static void validateEnum(String value, List<String> allowedValues, String errorCode, String errorMessage, String fieldName) {
        if (value == null) return;
        // The check is an exact, case-sensitive equals, so "abc" fails against a list holding
        // "ABC"; errorMessage needs a %s for the field name.
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(400, errorCode, String.format(errorMessage, fieldName));
        }
    }

    public static void validateIntegerEnum(Integer value, List<Integer> allowedValues, String errorCode, String errorMessage, String fieldName) {
        if (value == null) return;
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(400, errorCode, String.format(errorMessage, fieldName));
        }
    }

    public static void validateIntegerPositive(Integer value, String fieldName) {
        if (value == null) return;
        // Zero passes; only negative values are rejected.
        if (value < 0) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    public static void validateBoolean(Object value, String fieldName) {
        if (value == null) return;
        if (!(value instanceof Boolean)) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    public static void validateLikeFilter(LikeFilter filter, String fieldName) {
        if (filter == null) return;
        if (StringUtils.isBlank(filter.getLike())) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    public static void validateDateRange(DateRangeFilter filter, String fieldName) {
        if (filter == null) return;

        // Both bounds are required. A blank bound throws BusinessHttpException, while a bound in
        // the wrong format throws BusinessAPIException with 400 through validateDate.
        if (StringUtils.isBlank(filter.getFrom()) || StringUtils.isBlank(filter.getTo())) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }

        validateDate(filter.getFrom(), fieldName);
        validateDate(filter.getTo(), fieldName);
    }

    public static void validateDate(String date, String fieldName) {
        // A blank date is accepted here; validateDateRange rejects blank bounds before calling
        // this.
        if (StringUtils.isBlank(date)) return;
        try {
            // The pattern needs two-digit month and day, so "2024-1-5" fails to parse, while
            // "2024-01-05" passes.
            LocalDate.parse(date, DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    private static boolean isNullOrEmpty(JsonNode param) {
        if (!Objects.isNull(param) && !param.isNull()) {
            if (param.isTextual()) {
                return param.asText().isEmpty();
            } else if (param.isArray() || param.isObject()) {
                // An array or object with no elements, such as [] or {}, counts as empty.
                return param.isEmpty();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}

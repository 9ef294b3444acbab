package com.obroto.api;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RequestValidatorUtils {
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final String ERR_G_001 = "ERR_G_001";
    public static final String ERR_G_002 = "ERR_G_002";

    public static final String ERR_G_001_MESSAGE = "Champ %s obligatoire manquant";
    public static final String ERR_G_002_MESSAGE = "Format du champ %s non respecté";

    /**
     * Validates that the JsonNode passed as value is an Integer.
     * @param value
     * @param parameterName
     */
    public static void validateParameterTypeStrictInteger(JsonNode value, String parameterName) {
        // A missing node passes, but an explicit JSON null is not integral and is rejected, unlike
        // the boolean, object and string checks below, which let JSON null through.
        if(value!=null && !value.isIntegralNumber()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Validates that the JsonNode passed as value is an array of Integer.
     * @param value
     * @param parameterName
     */
    public static void validateParameterTypeStrictArraysInteger(JsonNode value, String parameterName) {
        // A missing node passes, but a JSON null is not an array and fails the next check. An
        // empty array passes because the loop never runs.
        if (value==null) return;
        if (!value.isArray()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
        for (JsonNode item : value) {
            // One non-integral element rejects the whole array, and the error names the parameter,
            // not the position of the element.
            if(!item.isIntegralNumber()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * Validates that the JsonNode passed as value is a boolean.
     * @param value
     * @param parameterName
     */
    public static void validateParameterTypeStrictBoolean(JsonNode value, String parameterName) {
        if(value!=null && !value.isNull()) {
            if(!value.isBoolean()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * Validates that the JsonNode passed as value is an Object.
     * @param value
     * @param parameterName
     */
    public static void validateParameterTypeStrictObject(JsonNode value, String parameterName) {
        if(value!=null && !value.isNull()) {
            if(!value.isObject()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * Validates that the JsonNode passed as value is a String.
     * @param value
     * @param parameterName
     */
    public static void validateParameterTypeStrictString(JsonNode value, String parameterName) {
        if(value!=null && !value.isNull()) {
            if(!value.isTextual()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * This is the only check here that reports ERR_G_001 (missing) as a BusinessHttpException. The
     * mandatory check below reports the same code through BusinessAPIException with status 400.
     */
    public static void validateParameterNotEmpty(JsonNode value, String parameterName) {
        if(isNullOrEmpty(value)) {
            throw new BusinessHttpException(ERR_G_001, String.format(ERR_G_001_MESSAGE, parameterName));
        }
    }

    /**
     * Throws a BusinessAPIException if the given value is null or an empty String.
     * @param value the value to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateMandatory(Object value, String field) {
        // Only an empty String counts as missing. A String of spaces passes, and so does any
        // non-null object of another type.
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            throw new BusinessAPIException(
                    400,
                    ERR_G_001,
                    String.format(ERR_G_001_MESSAGE, field)
            );
        }
    }

    /**
     * Validates that a String value is one of the allowed values.
     * This method permits null values.
     * @param value the string to validate
     * @param allowedValues the list of allowed values
     * @param errorCode the error code for BusinessAPIException
     * @param errorMessage the error message for BusinessAPIException
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateEnum(String value, java.util.List<String> allowedValues, String errorCode, String errorMessage, String field) {
        if (value == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        // The match is exact and case-sensitive, so "a" does not match "A". The error message must
        // hold one %s, which is filled with the field name.
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(
                    400,
                    errorCode,
                    String.format(errorMessage, field)
            );
        }
    }

    /**
     * Validates that an Integer value is one of the allowed values.
     * This method permits null values.
     * @param value the Integer to validate
     * @param allowedValues the list of allowed Integer values
     * @param errorCode the error code for BusinessAPIException
     * @param errorMessage the error message for BusinessAPIException
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateIntegerEnum(Integer value, java.util.List<Integer> allowedValues, String errorCode, String errorMessage, String field) {
        if (value == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(
                    400,
                    errorCode,
                    String.format(errorMessage, field)
            );
        }
    }

    /**
     * Validates that an Integer value is not negative (>= 0), throws a wrong format error otherwise.
     * This method permits null values.
     * @param value the Integer to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateIntegerPositive(Integer value, String field) {
        if (value == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        // Zero is accepted, so this enforces non-negative, not strictly positive. A value such as
        // -1 is reported as a format error, not a range error.
        if (value<0) {
            throw new BusinessAPIException(
                    400,
                    ERR_G_002,
                    String.format(ERR_G_002_MESSAGE, field)
            );
        }
    }

    /**
     * Validates that a value is a Boolean.
     * This method permits null values.
     * @param value the object to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateBoolean(Object value, String field) {
        if (value == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        if (!(value instanceof Boolean)) {
            throw new BusinessAPIException(
                    400,
                    ERR_G_002,
                    String.format(ERR_G_002_MESSAGE, field)
            );
        }
    }

    /**
     * Validates that a LikeFilter is correct,
     * This method permits null values.
     * @param like the LikeFilter to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateLikeFilter(LikeFilter like, String field) {
        if (like == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        // A like value made only of whitespace is rejected along with null and empty.
        if (StringUtils.isBlank(like.getLike())) {
            throw new BusinessAPIException(
                    400,
                    ERR_G_002,
                    String.format(ERR_G_002_MESSAGE, field)
            );
        }
    }

    /**
     * Validates that a DateRangeFilter is correct,
     * This method permits null values.
     * @param dateRange the DateRangeFilter to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateDateRange(DateRangeFilter dateRange, String field) {
        if (dateRange == null) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        // Both bounds are required here, even though validateDate alone would let a blank date
        // through. The order of from and to is not checked, so from 2024-05-01 with to 2024-01-01
        // passes.
        if (StringUtils.isBlank(dateRange.getFrom()) || StringUtils.isBlank(dateRange.getTo())) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, field));
        }
        // Each bound is parsed on its own. A bad format is thrown as BusinessAPIException, while a
        // missing bound above is thrown as BusinessHttpException, with the same code.
        validateDate(dateRange.getFrom(), field);
        validateDate(dateRange.getTo(), field);
    }

    /**
     * Validates that a date String follows the yyyy-MM-dd format.
     * This method permits blank values.
     * @param date the date to validate
     * @param field the name of the field (used for error message formatting)
     */
    public static void validateDate(String date, String field) {
        if (StringUtils.isBlank(date)) {
            return;// Considered as valuable because if there is no incoming value nothing to validate
        }
        try {
            // Parsing uses the default SMART resolver, so "2024-02-30" is accepted as the last
            // valid day of the month and not rejected. A string like "2024-2-5" fails because MM
            // and dd need two digits.
            LocalDate.parse(date, DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, field));
        }
    }

    /**
     * Returns true if the JsonNode is null, a JSON null, an empty String or an empty array or object.
     * @param jsonNode the JsonNode to test
     */
    public static boolean isNullOrEmpty(JsonNode jsonNode) {
        // A string of spaces is not empty here. Numbers and booleans, including 0 and false, are
        // never empty.
        return jsonNode == null || jsonNode.isNull() ||
                (jsonNode.isTextual() && jsonNode.asText().isEmpty()) ||
                ((jsonNode.isArray() || jsonNode.isObject()) && jsonNode.isEmpty());
    }

    /**
     * A missing node passes. A present node must be an object with at least one attribute that is
     * neither null nor an empty container. For example {"a":null,"b":[]} fails, while {"a":0} or
     * {"a":""} passes.
     */
    public static void validateObjectHasNonNullAttribute(JsonNode jsonNode, String parameterName) {

        if (jsonNode == null)
            return;

        if (!jsonNode.isObject() || !hasValidAttribute(jsonNode)) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    private static boolean hasValidAttribute(JsonNode objectNode) {
        Iterator<JsonNode> values = objectNode.elements();
        while (values.hasNext()) {
            JsonNode value = values.next();

            if (isValidAttributeValue(value))
                return true;
        }
        return false;
    }

    private static boolean isValidAttributeValue(JsonNode value) {

        if (value == null || value.isNull()) return false;
        // Only containers are checked for emptiness, so an empty string still counts as a valid
        // attribute value.
        if (value.isContainerNode()) return !value.isEmpty();

        return true;
    }
}

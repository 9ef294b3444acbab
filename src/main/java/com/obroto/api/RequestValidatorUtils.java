package com.obroto.api;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for validating request parameters in API implementations.
 * This class provides common validation methods that can be reused across different service
 * implementations.
 */
public class RequestValidatorUtils {

    /**
     * The strict resolver with "uuuu" turns down dates that do not exist, such as 2023-02-30,
     * where the default smart resolver would quietly move them to the last valid day.
     * QueryBuilderUtil parses with its own formatter, so run this check first to catch bad dates
     * before that parse.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    /**
     * Codes used in every error: G_001 means a required field is missing and G_002 means a field
     * has the wrong format. Each message has one %s, which takes the field name.
     */
    public static final String ERR_G_001 = "ERR_G_001";
    public static final String ERR_G_002 = "ERR_G_002";
    public static final String ERR_G_001_MESSAGE = "Champ %s obligatoire manquant";
    public static final String ERR_G_002_MESSAGE = "Format du champ %s non respecté";

    /**
     * Validates that a parameter, when provided, is an integral number.
     * Throws ERR_G_002 otherwise.
     *
     * @param jsonNode the parameter to validate
     * @param parameterName the name of the field (used in error message)
     * @throws BusinessHttpException with code ERR_G_002 if validation fails
     */
    public static void validateParameterTypeStrictInteger(final JsonNode jsonNode,
                                                          final String parameterName) {
        // A missing node passes. An explicit JSON null is not integral, so it fails here, unlike
        // the Boolean, Object and String checks, which treat null as absent.
        if (jsonNode != null && !jsonNode.isIntegralNumber()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Validates that a parameter, when provided, is an array of integral numbers.
     * Throws ERR_G_002 otherwise.
     *
     * @param jsonNode the parameter to validate
     * @param parameterName the name of the field (used in error message)
     * @throws BusinessHttpException with code ERR_G_002 if validation fails
     */
    public static void validateParameterTypeStrictArraysInteger(final JsonNode jsonNode,
                                                                final String parameterName) {
        // Only a missing node is skipped. An explicit JSON null fails the isArray test and raises
        // ERR_G_002.
        if (jsonNode == null) {
            return;
        }
        if (!jsonNode.isArray()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
        // Every element has to be integral, so [1, 2.5] or [1, null] fails; an empty array passes.
        for (JsonNode element : jsonNode) {
            if (!element.isIntegralNumber()) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * Validates that a parameter, when provided, is of type Boolean.
     * Treats explicit json null as "not provided".
     */
    public static void validateParameterTypeStrictBoolean(JsonNode jsonNode, String parameterName) {
        if (jsonNode == null || jsonNode.isNull()) {
            return;
        }
        if (!jsonNode.isBoolean()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Validates that a parameter, when provided, is of type Object.
     * Throws ERR_G_002 if it is not an object.
     */
    public static void validateParameterTypeStrictObject(JsonNode jsonNode, String parameterName) {
        if (jsonNode == null || jsonNode.isNull()) {
            return;
        }
        if (!jsonNode.isObject()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Validates a decimal range filter.
     * Ensures min and max are numbers and min <= max if both are provided.
     *
     * @param jsonNode the decimal range filter
     * @param parameterName the name of the field (used in error message)
     */
    public static void validateDecimalRange(JsonNode jsonNode, String parameterName) {
        // When jsonNode is a missing node, the line below calls get on null and throws; this
        // method relies on callers passing a node that is present.
        validateParameterTypeStrictObject(jsonNode, parameterName);

        JsonNode minNode = jsonNode.get("min");
        JsonNode maxNode = jsonNode.get("max");

        // Each bound may be left out, but a bound that is given, JSON null included, has to be
        // numeric.
        if ((minNode != null && !minNode.isNumber())
                || ((maxNode != null && !maxNode.isNumber()))) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }

        if (minNode != null && maxNode != null) {

            // BigDecimal comparison keeps the check exact for mixed integer and decimal input, so
            // min 1 and max 1.0 count as equal and pass.
            BigDecimal min = minNode.decimalValue();
            BigDecimal max = maxNode.decimalValue();
            if (min.compareTo(max) > 0) {
                throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
            }
        }
    }

    /**
     * Validates each element against the allowed list; a null or empty list passes, and null
     * elements inside the list are ignored by validateEnum.
     */
    public static void validateEnums(List<String> values, List<String> allowedValues, String errorCode, String errorMessage, String field) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (String v : values) {
            validateEnum(v, allowedValues, errorCode, errorMessage, field);
        }
    }


    /**
     * A JSON null counts as not provided. Numbers and booleans fail, since only textual nodes
     * pass.
     */
    public static void validateParameterTypeStrictString(JsonNode jsonNode, String parameterName) {
        if (jsonNode == null || jsonNode.isNull()) {
            return;
        }
        if (!jsonNode.isTextual()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Validates that a required parameter is not null and not empty.
     * Throws ERR_G_001 if missing.
     *
     * @param param the parameter to validate
     * @param fieldName the name of the field (used in error message)
     * @throws BusinessHttpException with code ERR_G_001 if validation fails
     */
    public static void validateParameterNotEmpty(JsonNode param, String fieldName) {
        if (isNullOrEmpty(param)) {
            throw new BusinessHttpException(ERR_G_001, String.format(ERR_G_001_MESSAGE, fieldName));
        }
    }

    /**
     * Validates that a required parameter is not null and not empty.
     * Throws ERR_G_001 if missing.
     *
     * @param param the parameter to validate
     * @param fieldName the name of the field (used in error message)
     * @throws BusinessAPIException with code ERR_G_001 if validation fails
     */
    public static void validateMandatory(Object param, String fieldName) {
        // A whitespace-only string such as " " is accepted here; only null and "" count as
        // missing.
        if (param == null) {
            throw new BusinessAPIException(400, ERR_G_001, String.format(ERR_G_001_MESSAGE, fieldName));
        }
        if (param instanceof String && ((String) param).isEmpty()) {
            throw new BusinessAPIException(400, ERR_G_001, String.format(ERR_G_001_MESSAGE, fieldName));
        }
    }

    /**
     * Validates that a String value matches one of the allowed enum values.
     * Throws the specified error if value is not in the list of allowed values.
     *
     * @param value the value to validate
     * @param allowedValues list of allowed enum values
     * @param errorCode the error code to throw if validation fails
     * @param errorMessage the error message to throw if validation fails
     * @param field the name of the field (used in error message)
     * @throws BusinessAPIException if validation fails
     */
    public static void validateEnum(String value, List<String> allowedValues, String errorCode,
            String errorMessage, String field) {
        if (value == null) {
            return;
        }
        // The match is exact and case-sensitive, so "abc" does not match "ABC".
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(400, errorCode, String.format(errorMessage, field));
        }
    }

    /**
     * Validates that a Integer value matches one of the allowed enum values.
     *
     * @param value the value to validate
     * @param allowedValues list of allowed enum values
     * @param errorCode the error code to throw if validation fails
     * @param errorMessage the error message to throw if validation fails
     * @param field the name of the field (used in error message)
     * @throws BusinessAPIException if validation fails
     */
    public static void validateIntegerEnum(Integer value, List<Integer> allowedValues, String errorCode,
            String errorMessage, String field) {
        if (value == null) {
            return;
        }
        if (!allowedValues.contains(value)) {
            throw new BusinessAPIException(400, errorCode, String.format(errorMessage, field));
        }
    }

    /**
     * Validates that a Integer value is not negative.
     *
     * @param value the value to validate
     * @param field the name of the field (used in error message)
     * @throws BusinessAPIException if validation fails
     */
    public static void validateIntegerPositive(Integer value, String field) {
        if (value == null) {
            return;
        }
        // Zero is accepted, since only values below zero fail.
        if (value < 0) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, field));
        }
    }

    /**
     * Checks the runtime type, so a string such as "true" is rejected even though its text is a
     * boolean.
     */
    public static void validateBoolean(Object value, String field) {
        if (value == null) {
            return;
        }
        if (!(value instanceof Boolean)) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, field));
        }
    }

    /**
     * Each element is checked with the String rule, so null elements are accepted while numbers
     * and objects are rejected.
     */
    public static void validateParameterTypeStrictArraysString(final JsonNode jsonNode,
                                                               final String parameterName) {
        if (jsonNode == null) {
            return;
        }
        if (!jsonNode.isArray()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
        for (JsonNode element : jsonNode) {
            validateParameterTypeStrictString(element, parameterName);
        }
    }

    /**
     * Each element is checked with the Object rule, so null elements are accepted but scalars are
     * rejected.
     */
    public static void validateParameterTypeStrictArraysObject(final JsonNode jsonNode,
                                                               final String parameterName) {
        if (jsonNode == null) {
            return;
        }
        if (!jsonNode.isArray()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
        for (JsonNode element : jsonNode) {
            validateParameterTypeStrictObject(element, parameterName);
        }
    }

    /**
     * Validates a string filter (all required fields present).
     *
     * @param s the string filter
     * @param fieldName the name of the field (used in error message)
     */
    public static void validateLikeFilter(LikeFilter s, String fieldName) {
        // Leaving the filter out is allowed, but a filter that is sent with an empty or blank
        // "like" is rejected; the query builder would skip such a filter without an error.
        if (s == null) {
            return;
        }
        if (StringUtils.isBlank(s.getLike())) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    /**
     * Validates a list of string filters.
     * Ensures all provided filters are present.
     *
     * @param s the string filter
     * @param fieldName the name of the field (used in error message)
     */
    public static void validateLikeFilters(List<LikeFilter> s, String fieldName) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (LikeFilter sx : s) {
            validateLikeFilter(sx, fieldName);
        }
    }

    /**
     * Validates a date range filter.
     * Ensures dates are well formed.
     *
     * @param d the date filter
     * @param fieldName the name of the field (used in error message)
     */
    public static void validateDateRange(DateRangeFilter d, String fieldName) {
        if (d == null) {
            return;
        }
        validateDate(d.getFrom(), fieldName);
        validateDate(d.getTo(), fieldName);
    }

    /**
     * A blank value means no bound and is accepted. Any other value must be a real date in the
     * yyyy-MM-dd form.
     */
    public static void validateDate(String date, String fieldName) {
        if (StringUtils.isBlank(date)) {
            return;
        }

        try {
            LocalDate.parse(date, DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            throw new BusinessAPIException(400, ERR_G_002, String.format(ERR_G_002_MESSAGE, fieldName));
        }
    }

    /**
     * Checks if a JsonNode is null or empty.
     * Works for both single values and arrays/objects.
     *
     * @param node the parameter to check
     * @return true if node is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(JsonNode node) {
        if (node == null || node.isNull()) {
            return true;
        }
        // Only the empty string counts as empty; whitespace-only text such as " " is treated as
        // present.
        if (node.isTextual() && node.asText().isEmpty()) {
            return true;
        }
        // Numbers and booleans never count as empty, so 0 and false satisfy
        // validateParameterNotEmpty.
        return (node.isArray() || node.isObject()) && node.isEmpty();
    }

    /**
     * Validates that a JsonNode is an Object and contains at least one non-null attribute.
     * Throws ERR_G_002 if validation fails.
     *
     * @param jsonNode the JsonNode to validate
     * @param parameterName the name of the parameter (used in error message)
     * @throws BusinessHttpException with code ERR_G_002 if validation fails
     */
    public static void validateObjectHasNonNullAttribute(JsonNode jsonNode, String parameterName) {
        if (jsonNode == null) {
            return;
        }
        // An object counts only if at least one value is set; {} and {"a": null, "b": []} both
        // fail.
        if (!jsonNode.isObject() || !hasValidAttribute(jsonNode)) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameterName));
        }
    }

    /**
     * Private helper method to check if an object node has at least one non-null, non-empty attribute.
     *
     * @param objectNode the object node to check
     * @return true if the object has at least one valid attribute, false otherwise
     */
    private static boolean hasValidAttribute(JsonNode objectNode) {
        Iterator<JsonNode> values = objectNode.elements();
        while (values.hasNext()) {
            JsonNode value = values.next();
            if (isValidAttributeValue(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if an attribute value is valid (not null).
     * Empty containers are not valid.
     *
     * @param value the attribute value to check
     * @return true if the value is valid, false otherwise
     */
    private static boolean isValidAttributeValue(JsonNode value) {
        if (value == null || value.isNull()) {
            return false;
        }
        // Nested containers count only when they hold at least one element; their contents are not
        // checked, so [null] is enough.
        if (value.isContainerNode()) {
            return !value.isEmpty();
        }
        // Any scalar counts, including "" and 0.
        return true;
    }
}

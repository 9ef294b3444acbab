/*
 * Shared string and number constants: JSON keys and values for status, messages, totals and audit
 * fields, small formatting pieces, date pattern strings and HTTP status codes.
 */
package com.obroto.payment.plan;

public class InstallmentPaymentPlanConstantScript {

    public static final String EVENT = "event";
    public static final String OK = "OK";
    public static final String KO = "KO";
    public static final String STATUS = "status";
    public static final String MESSAGE = "message";
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String TOTAL = "total";
    public static final String LINES = "lines";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String CREATOR = "creator";
    public static final String UPDATER = "updater";
    public static final String APPLICATION_JSON = "application/json";
    /**
     * The literal text of an empty JSON array, not a parsed value.
     */
    public static final String EMPTY_JSON_ARRAY = "[]";
    public static final String EMPTY_STRING = "";
    public static final String SPACE = " ";
    public static final String COMMA = ",";

    public static final String EQUAL = "=";

    // DateFomat
    public static final String YYYY_MM_DD = "YYYY/MM/DD";
    public static final String YYYY_MM_DD2 = "YYYY-MM-DD";


    // constant Error code
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String ERROR_LABEL = "errorLabel";
    /**
     * These codes are boxed Integer values, so compare them with equals rather than ==; 400 and
     * 404 lie outside the small-integer cache that makes == work for some boxed values.
     */
    public static final Integer HTTP_TECHNICAL_ERROR_CODE = 400;
    public static final Integer HTTP_NOT_FOUND_CODE = 404;
    public static final Integer HTTP_SUCCESS_CODE =200;

}

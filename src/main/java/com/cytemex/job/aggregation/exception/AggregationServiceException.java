/*
 * Unchecked exception for aggregation service failures that carries a data payload beside its
 * message.
 */
package com.cytemex.job.aggregation.exception;

public class AggregationServiceException extends RuntimeException{

    private static final long serialVersionUID = 1L;

    private Object data;

    private static final String CODE = "AGGREGATION_SERVICE_EXCEPTION";

    private static final String MESSAGE = "Aggregation service error message";

    private static final int STATUS = 500;

    public static final String ERROR_001 = "aggregation setting not found";

    /**
     * Leaves data null and uses the fixed default message.
     */
    public AggregationServiceException() {
        super(MESSAGE);
    }

    /**
     * Delegates to the two-argument constructor, so data holds the CODE string instead of null.
     */
    public AggregationServiceException(String message) {
        this(message, CODE);
    }

    public AggregationServiceException(String message, Object data) {
        super(message);
        this.data = data;
    }
}

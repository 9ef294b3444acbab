package org.cyberix.api.dto.invoicing;

/**
 * Outcome of a billed consumption request: SUCCESS, or the kind of input error.
 */
public enum BilledConsumptionStatusEnum {
    SUCCESS,
    /**
     * ERR_DATA and ERR_DATE tell apart the two kinds of rejected input.
     */
    ERR_DATA,
    ERR_DATE
}

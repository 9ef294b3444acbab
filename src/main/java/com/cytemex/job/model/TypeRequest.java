package com.cytemex.job.model;

/**
 * Request types for which a field of the SAP invoice export is required.
 */
public enum TypeRequest {
    /**
     * ALL is the only constant, so a switch over this enum has a single case.
     */
    ALL
}

/*
 * One feedback entry of the answer, read from the JSON keys "Status", "InternalReference" and
 * "Details"; any other key is skipped. Details are nested one more level, with Details holding the
 * list of Detail entries.
 */
package org.cyberix.dto.biztalk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One business feedback of a Biztalk answer: Biztalk internal reference and details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusinessFeedback {

    /**
     * Kept as raw text; nothing here checks its value.
     */
    @JsonProperty("Status")
    private String status;

    @JsonProperty("InternalReference")
    private String internalReference;

    @JsonProperty("Details")
    private Details details;

    public BusinessFeedback() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInternalReference() {
        return internalReference;
    }

    public void setInternalReference(String internalReference) {
        this.internalReference = internalReference;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }
}

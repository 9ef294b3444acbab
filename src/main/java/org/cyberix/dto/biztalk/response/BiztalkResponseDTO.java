/*
 * Reads the answer to an order payload from JSON: a status string under "GlobalStatus" and the
 * feedbacks under "BusinessFeedbacks". ignoreUnknown makes Jackson skip extra keys instead of
 * failing. No equals or hashCode is defined, so instances compare by identity.
 */
package org.cyberix.dto.biztalk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of Biztalk to an order payload: global status ("S" on success) and business feedbacks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BiztalkResponseDTO {

    @JsonProperty("GlobalStatus")
    private String globalStatus;

    @JsonProperty("BusinessFeedbacks")
    private BusinessFeedbacks businessFeedbacks;

    public BiztalkResponseDTO() {
    }

    public String getGlobalStatus() {
        return globalStatus;
    }

    public void setGlobalStatus(String globalStatus) {
        this.globalStatus = globalStatus;
    }

    public BusinessFeedbacks getBusinessFeedbacks() {
        return businessFeedbacks;
    }

    public void setBusinessFeedbacks(BusinessFeedbacks businessFeedbacks) {
        this.businessFeedbacks = businessFeedbacks;
    }
}

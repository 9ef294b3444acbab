/*
 * Wraps the list of feedbacks read from the JSON key "BusinessFeedback". If the key is absent the
 * list stays null rather than empty, so callers must check for null before iterating.
 */
package org.cyberix.dto.biztalk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Business feedbacks of a Biztalk answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusinessFeedbacks {

    @JsonProperty("BusinessFeedback")
    private List<BusinessFeedback> businessFeedback;

    public BusinessFeedbacks() {
    }

    public List<BusinessFeedback> getBusinessFeedback() {
        return businessFeedback;
    }

    public void setBusinessFeedback(List<BusinessFeedback> businessFeedback) {
        this.businessFeedback = businessFeedback;
    }
}

/*
 * Holds the list read from the JSON key "Detail"; it stays null when the key is missing, since no
 * default list is set.
 */
package org.cyberix.dto.biztalk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Details of a business feedback.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Details {

    @JsonProperty("Detail")
    private List<Detail> detail;

    public Details() {
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }
}

/*
 * Wraps a list of ReleveFactuDto under the JSON key releves. The setter stores the given reference
 * and the getter returns it, so the value is null until set.
 */
package org.cyberix.api.dto.releveList;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Response wrapper for invoice readings query.
 */
public class ReleveFactuResponseDataDto {
	@JsonProperty("releves")
    private List<ReleveFactuDto> releves;

    public List<ReleveFactuDto> getReleves() {
        return releves;
    }

    public void setReleves(List<ReleveFactuDto> releves) {
        this.releves = releves;
    }
}

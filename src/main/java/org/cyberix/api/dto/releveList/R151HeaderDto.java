/*
 * Jackson-bound header carrying an id, a date string and an idOperationTraitement node. The node
 * is kept raw so its getter can accept either a scalar or an object and reduce it to a single
 * string.
 */
package org.cyberix.api.dto.releveList;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigInteger;

public class R151HeaderDto {
    @JsonProperty("id")
    private BigInteger id;
    @JsonProperty("dateReleve")
    private String dateReleve;
    @JsonProperty("idOperationTraitement")
    private JsonNode idOperationTraitement;
    public R151HeaderDto() {
        // No-op for Jackson
    }
    public BigInteger getId() {
        return id;
    }
    public String getDateReleve() {
        return dateReleve;
    }
    public String getIdOperationTraitement() {
        return getNodeValue(idOperationTraitement);
    }
    /**
     * Scalars return their text, and objects yield the text of their id child, so {"id":42} gives
     * "42". A missing or null id child gives null.
     */
    private static String getNodeValue(JsonNode node) {
        if (node == null || node.isNull()) return null;
        if (node.isTextual() || node.isNumber()) return node.asText();
        JsonNode c = node.get("id");
        return (c != null && !c.isNull()) ? c.asText() : null;
    }

  
}

/*
 * Jackson-bound header whose code-bearing fields are held as raw JsonNode, so each can arrive as a
 * scalar or as an object. Getters flatten them to strings through two helpers that differ only in
 * the child they read. motifReleve, natureIndex and statusCode use code, while
 * idOperationTraitement uses id.
 */
package org.cyberix.api.dto.releveList;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigInteger;

public class R15HeaderDto {
    @JsonProperty("id")
    private BigInteger id;
    @JsonProperty("dateReleve")
    private String dateReleve;
    @JsonProperty("motifReleve")
    private JsonNode motifReleve;
    @JsonProperty("natureIndex")
    private JsonNode natureIndex;
    @JsonProperty("idOperationTraitement")
    private JsonNode idOperationTraitement;
    @JsonProperty("statusCode")
    private JsonNode statusCode;
    public R15HeaderDto() {
        // No-op for Jackson
    }
    public BigInteger getId() {
        return id;
    }
    public String getDateReleve() {
        return dateReleve;
    }
    public String getMotifReleveCode() {
        return getCode(motifReleve);
    }
    public String getNatureIndexCode() {
        return getCode(natureIndex);
    }
    public String getIdOperationTraitement() {
        return getNodeValue(idOperationTraitement);
    }
    public String getStatusCode() {
        return getCode(statusCode);
    }
    /**
     * For {"code":"X"} this returns "X". An object lacking code, or an explicit JSON null, returns
     * null.
     */
    private static String getCode(JsonNode node) {
        if (node == null || node.isNull()) return null;
        if (node.isTextual() || node.isNumber()) return node.asText();
        JsonNode c = node.get("code");
        return (c != null && !c.isNull()) ? c.asText() : null;
    }
    /**
     * Given {"id":7,"code":"X"}, this returns "7", whereas getCode on the same node returns "X".
     */
    private static String getNodeValue(JsonNode node) {
        if (node == null || node.isNull()) return null;
        if (node.isTextual() || node.isNumber()) return node.asText();
        JsonNode c = node.get("id");
        return (c != null && !c.isNull()) ? c.asText() : null;
    }

   
}

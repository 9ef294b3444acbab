/*
 * Jackson-bound detail row whose idCadran, consommation and indexVal fields arrive in loose shapes
 * and are normalised when read. idCadran reduces to a code string, and the two numeric fields
 * become a BigDecimal or null.
 */
package org.cyberix.api.dto.releveList;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;

public class R15DetailDto {
    @JsonProperty("idCadran")
    private JsonNode idCadran;
    /**
     * Typed Object so Jackson can store a number, a string or anything else here. Conversion is
     * deferred to the getter.
     */
    @JsonProperty("consommation")
    private Object consommation;
    @JsonProperty("indexVal")
    private Object indexVal;

    public R15DetailDto() {
        // No-op for Jackson
    }

    public JsonNode getIdCadran() {
        return idCadran;
    }

    public void setIdCadran(JsonNode idCadran) {
        this.idCadran = idCadran;
    }

    public void setConsommation(Object consommation) {
        this.consommation = consommation;
    }

    public void setIndexVal(Object indexVal) {
        this.indexVal = indexVal;
    }
    public String getIdCadranCode() {
        return getCode(idCadran);
    }

    public BigDecimal getConsommation() {
        return toBigDecimal(consommation);
    }

    public BigDecimal getIndexVal() {
        return toBigDecimal(indexVal);
    }

    /**
     * Performs the same reduction as the header DTOs' helper, but it is public and reads the code
     * child. For example, {"code":"HP"} gives "HP", and an object without code gives null.
     */
    public String getCode(JsonNode node) {
        if (node == null || node.isNull()) return null;
        if (node.isTextual() || node.isNumber()) return node.asText();
        JsonNode c = node.get("code");
        return (c != null && !c.isNull()) ? c.asText() : null;
    }

    public BigDecimal toBigDecimal(Object value) {
        if (value == null) return null;
        if (value instanceof BigDecimal) return (BigDecimal) value;
        // Parses the toString form, so a Double 1.5 gives 1.5 and a String "12" gives 12.
        // Unparseable text such as "abc" yields null instead of throwing.
        try {
            return new BigDecimal(value.toString());
        } catch (Exception e) {
            return null;
        }
    }

   
}

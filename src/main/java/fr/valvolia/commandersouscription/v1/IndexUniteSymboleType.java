package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour IndexUniteSymboleType.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="IndexUniteSymboleType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="kWh"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "IndexUniteSymboleType")
@XmlEnum
public enum IndexUniteSymboleType {

    /**
     * The XML literal "kWh" differs from the constant name K_WH, so value() must be used, not
     * name().
     */
    @XmlEnumValue("kWh")
    K_WH("kWh");
    private final String value;

    IndexUniteSymboleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static IndexUniteSymboleType fromValue(String v) {
        for (IndexUniteSymboleType c: IndexUniteSymboleType.values()) {
            // Comparison is exact and case-sensitive, so "KWH" does not match; v may be null
            // because equals is called on the constant's value.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // No match, null included, raises an exception carrying the rejected text.
        throw new IllegalArgumentException(v);
    }

}

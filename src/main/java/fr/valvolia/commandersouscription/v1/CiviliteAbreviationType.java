package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour CiviliteAbreviationType.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * <pre>
 * &lt;simpleType name="CiviliteAbreviationType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="M"/>
 *     &lt;enumeration value="Mme"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CiviliteAbreviationType")
@XmlEnum
public enum CiviliteAbreviationType {

    M("M"),
    /**
     * The XML value "Mme" differs from the constant name MME, hence the explicit mapping.
     */
    @XmlEnumValue("Mme")
    MME("Mme");
    private final String value;

    CiviliteAbreviationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "mme" or "MME" do not match.
     */
    public static CiviliteAbreviationType fromValue(String v) {
        for (CiviliteAbreviationType c: CiviliteAbreviationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any unknown value, including null, ends here; null throws because c.value.equals(null)
        // is false for every constant.
        throw new IllegalArgumentException(v);
    }

}

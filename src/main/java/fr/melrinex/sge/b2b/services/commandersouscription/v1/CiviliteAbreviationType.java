package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Civilité : M, Mme
 *
 */
@XmlType(name = "CiviliteAbreviationType")
@XmlEnum
public enum CiviliteAbreviationType {


    M("M"),

    @XmlEnumValue("Mme")
    MME("Mme");
    private final String value;

    /**
     * Instantiates a new civilite abreviation type.
     *
     * @param v the v
     */
    CiviliteAbreviationType(String v) {
        value = v;
    }

    /**
     * Value.
     *
     * @return the string
     */
    public String value() {
        return value;
    }

    /**
     * From value.
     *
     * @param v the v
     * @return the civilite abreviation type
     */
    public static CiviliteAbreviationType fromValue(String v) {
        // Compares exact text, so "mme" or " M" throws IllegalArgumentException; a null v also
        // throws.
        for (CiviliteAbreviationType c: CiviliteAbreviationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

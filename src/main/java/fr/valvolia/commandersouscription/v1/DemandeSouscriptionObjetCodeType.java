package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour DemandeSouscriptionObjetCodeType.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="DemandeSouscriptionObjetCodeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CFN"/>
 *     &lt;enumeration value="MES"/>
 *     &lt;enumeration value="PMS"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DemandeSouscriptionObjetCodeType")
@XmlEnum
public enum DemandeSouscriptionObjetCodeType {

    CFN, MES, PMS;

    public String value() {
        // Returns the constant name exactly, for example "MES".
        return name();
    }

    public static DemandeSouscriptionObjetCodeType fromValue(String v) {
        // valueOf matches case-sensitively and throws IllegalArgumentException for an unknown
        // code, and NullPointerException for null.
        return valueOf(v);
    }

}

package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour GrandeurPhysiqueCodeType.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="GrandeurPhysiqueCodeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="EA"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "GrandeurPhysiqueCodeType")
@XmlEnum
public enum GrandeurPhysiqueCodeType {

    /**
     * Single constant; "EA" is both the Java name and the XML value.
     */
    EA;

    public String value() {
        return name();
    }

    public static GrandeurPhysiqueCodeType fromValue(String v) {
        // Case-sensitive; any value other than "EA" throws IllegalArgumentException.
        return valueOf(v);
    }

}

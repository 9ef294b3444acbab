/*
 * Enum for grandeurPhysiqueCode in IndexType, with one constant. value() and fromValue() go
 * through the constant name, so only an exact match is accepted.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GrandeurPhysiqueCodeType")
@XmlEnum
public enum GrandeurPhysiqueCodeType {

    EA;

    public String value() {
        return name();
    }

    public static GrandeurPhysiqueCodeType fromValue(String v) {
        return valueOf(v);
    }

}

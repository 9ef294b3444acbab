/*
 * Lists the allowed codes for objetCode. value() and fromValue() go through the constant names, so
 * fromValue throws IllegalArgumentException for an unknown or differently cased string and
 * NullPointerException for null.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DemandeSouscriptionObjetCodeType")
@XmlEnum
public enum DemandeSouscriptionObjetCodeType {

    CFN, MES, PMS;

    public String value() {
        return name();
    }

    public static DemandeSouscriptionObjetCodeType fromValue(String v) {
        return valueOf(v);
    }

}

/*
 * Maps the index unit between its XML text and a Java constant, keeping the XML spelling apart
 * from the constant name.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IndexUniteSymboleType")
@XmlEnum
public enum IndexUniteSymboleType {

    @XmlEnumValue("kWh")
    K_WH("kWh");
    /**
     * The XML spelling, which differs from the constant name and is what value() and fromValue()
     * use.
     */
    private final String value;

    IndexUniteSymboleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively against the stored text: "kWh" gives K_WH, while "KWH" or null ends
     * in IllegalArgumentException.
     */
    public static IndexUniteSymboleType fromValue(String v) {
        for (IndexUniteSymboleType c: IndexUniteSymboleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * JAXB mapping of an operation entry: a libelle element as text and a code attribute marked
 * required. The accessors only store and return the field values.
 */
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationType", propOrder = {
    "libelle"
})
public class OperationType {

    // Bound as a child element through field access; null if the element is absent.
    protected String libelle;
    // Nothing in this class enforces the required code; a null value is kept as is.
    @XmlAttribute(name = "code", required = true)
    protected String code;

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String value) {
        this.libelle = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

}

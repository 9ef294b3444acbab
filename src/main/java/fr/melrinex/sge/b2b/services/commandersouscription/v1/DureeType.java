/*
 * JAXB binding of an element whose text is a decimal amount and whose required unite attribute
 * names its unit, so the two fields together form one measured value. The accessors do no checking
 * or conversion.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DureeType", propOrder = { "valeur" })
public class DureeType {

    // Holds the element's text content; for example, text 12.5 gives BigDecimal 12.5.
    @XmlValue
    protected BigDecimal valeur;
    // The unit is kept as a raw string; nothing here checks that it is set or known.
    @XmlAttribute(name = "unite", required = true)
    protected String unite;

    public BigDecimal getValeur() {
        return valeur;
    }

    public void setValeur(BigDecimal value) {
        this.valeur = value;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String value) {
        this.unite = value;
    }

}

/*
 * Carries one index reading as a JAXB value object: a decimal value with its unit and
 * grandeurPhysiqueCode, both enums declared as xs:string, plus an optional passageZero flag.
 * Elements are written in the propOrder sequence.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndexType", propOrder = { "valeur", "unite", "passageZero", "grandeurPhysiqueCode" })
public class IndexType {

    // BigDecimal keeps the scale it was given, so 1200 and 1200.00 are written differently.
    @XmlElement(required = true)
    protected BigDecimal valeur;
    // IndexUniteSymboleType has only K_WH, so whenever the unit is set it is written as kWh.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected IndexUniteSymboleType unite;
    // Optional Boolean: null omits passageZero, while false writes it explicitly.
    protected Boolean passageZero;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected GrandeurPhysiqueCodeType grandeurPhysiqueCode;

    public BigDecimal getValeur() {
        return valeur;
    }

    public void setValeur(BigDecimal value) {
        this.valeur = value;
    }

    public IndexUniteSymboleType getUnite() {
        return unite;
    }

    public void setUnite(IndexUniteSymboleType value) {
        this.unite = value;
    }

    public Boolean isPassageZero() {
        return passageZero;
    }

    public void setPassageZero(Boolean value) {
        this.passageZero = value;
    }

    public GrandeurPhysiqueCodeType getGrandeurPhysiqueCode() {
        return grandeurPhysiqueCode;
    }

    public void setGrandeurPhysiqueCode(GrandeurPhysiqueCodeType value) {
        this.grandeurPhysiqueCode = value;
    }

}

package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.TensionUniteSymboleType;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type générique représentant une valeur de tension exprimée sur une unité donnée
 * 
 * <p>Classe Java pour TensionType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="TensionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="valeur" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="unite" type="{http://www.ixnebex.fr/sge/b2b/dictionnaire/v5.0/ds}TensionUniteSymboleType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TensionType", propOrder = {
    "valeur",
    "unite"
})
public class TensionType {

    // BigDecimal keeps the exact decimal text including its scale: "230.0" and "230" unmarshal to
    // values that are not equals(). Use compareTo to compare voltages. The element is required in
    // the schema, but the setter does not stop null.
    @XmlElement(required = true)
    protected BigDecimal valeur;
    // The unit is a separate element typed TensionUniteSymboleType and declared as an xs:string in
    // the schema. The numeric value only has meaning together with this unit. The two are written
    // in propOrder order, valeur then unite, so reordering propOrder changes the XML produced.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected TensionUniteSymboleType unite;

    /**
     * Obtient la valeur de la propriété valeur.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getValeur() {
        return valeur;
    }

    /**
     * Définit la valeur de la propriété valeur.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setValeur(BigDecimal value) {
        // No null check and no link to unite, so the two can be set independently.
        this.valeur = value;
    }

    /**
     * Obtient la valeur de la propriété unite.
     * 
     * @return
     *     possible object is
     *     {@link TensionUniteSymboleType }
     *     
     */
    public TensionUniteSymboleType getUnite() {
        return unite;
    }

    /**
     * Définit la valeur de la propriété unite.
     * 
     * @param value
     *     allowed object is
     *     {@link TensionUniteSymboleType }
     *     
     */
    public void setUnite(TensionUniteSymboleType value) {
        // Null is stored as given, even though the element is required.
        this.unite = value;
    }

}

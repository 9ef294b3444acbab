package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Le tarif d’acheminement fait aussi partie des informations caractéristiques
 *         du point. Il est indiqué dans l’élément « acheminement » du point.
 *         Il faut noter que, dans le cas où des prestations temporaires sont commandées en même temps
 *         qu’un changement à caractère permanent, il faut fournir le tarif demandé dans l’élément « acheminement » et le tarif eftif dans l’élément « gestion ».
 *         Lorsqu’aucune intervention temporaire n’est commandée en même temps qu’un changement de tarif fondamental,
 *         le tarif demandé dans « gestion » sera le même que le tarif demandé dans « acheminement ».
 * 
 *         Remarque: option tarifaire avec code géré en interne dans l’outil de référence des points de livraison
 *         et une chaîne de cinq caractères éventuellement utilisée pour en faciliter la lecture
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcheminementTarifType", propOrder = {
    "libelle"
})
public class AcheminementTarifType {

    // The libelle is an optional element, while the code is a required attribute. The code holds
    // the tariff option code.
    protected String libelle;
    // The code is required in the generated schema, but unmarshalling does not reject a missing
    // code unless validation is on, so getCode can still return null.
    @XmlAttribute(name = "code", required = true)
    protected String code;

    /**
     * Gets the value of the libelle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Sets the value of the libelle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLibelle(String value) {
        this.libelle = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

}

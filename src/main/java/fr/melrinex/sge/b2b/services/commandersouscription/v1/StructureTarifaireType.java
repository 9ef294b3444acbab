package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour StructureTarifaireType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="StructureTarifaireType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="formuleTarifaireAcheminementCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="longueUtilisation" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}LongueUtilisationType" minOccurs="0"/>
 *         &lt;element name="puissanceMaximumSouscrite" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PuissanceType"/>
 *         &lt;element name="denivelePuissances" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}DenivelePuissancesType" minOccurs="0"/>
 *         &lt;element name="calendrierFrnCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="groupePeriodeMobileCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StructureTarifaireType", propOrder = {
    "formuleTarifaireAcheminementCode",
    "longueUtilisation",
    "puissanceMaximumSouscrite",
    "denivelePuissances",
    "calendrierFrnCode",
    "groupePeriodeMobileCode"
})
public class StructureTarifaireType {

    // Required by the schema: JAXB writes this element even when the field is null, so callers
    // must set it before marshalling a request.
    @XmlElement(required = true)
    protected String formuleTarifaireAcheminementCode;
    // Optional (minOccurs 0): a null here means the element is left out of the XML entirely.
    protected LongueUtilisationType longueUtilisation;
    // Required like the formula code; this element sits third in propOrder, so reordering the
    // fields or the propOrder list changes the wire sequence the schema checks.
    @XmlElement(required = true)
    protected PuissanceType puissanceMaximumSouscrite;
    // Optional; left out when null.
    protected DenivelePuissancesType denivelePuissances;
    // Optional plain string; no format is checked on the Java side, so any value set here is sent
    // as is.
    protected String calendrierFrnCode;
    // Optional; last in the sequence, so new elements added to propOrder after it keep earlier
    // positions unchanged.
    protected String groupePeriodeMobileCode;

    /**
     * Obtient la valeur de la propriété formuleTarifaireAcheminementCode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormuleTarifaireAcheminementCode() {
        // Returns null until set or unmarshalled, even though the schema marks this element
        // required.
        return formuleTarifaireAcheminementCode;
    }

    /**
     * Définit la valeur de la propriété formuleTarifaireAcheminementCode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormuleTarifaireAcheminementCode(String value) {
        this.formuleTarifaireAcheminementCode = value;
    }

    /**
     * Obtient la valeur de la propriété longueUtilisation.
     * 
     * @return
     *     possible object is
     *     {@link LongueUtilisationType }
     *     
     */
    public LongueUtilisationType getLongueUtilisation() {
        return longueUtilisation;
    }

    /**
     * Définit la valeur de la propriété longueUtilisation.
     * 
     * @param value
     *     allowed object is
     *     {@link LongueUtilisationType }
     *     
     */
    public void setLongueUtilisation(LongueUtilisationType value) {
        this.longueUtilisation = value;
    }

    /**
     * Obtient la valeur de la propriété puissanceMaximumSouscrite.
     * 
     * @return
     *     possible object is
     *     {@link PuissanceType }
     *     
     */
    public PuissanceType getPuissanceMaximumSouscrite() {
        // Can be null after construction although the schema requires it; readers of unmarshalled
        // data should not rely on the schema alone.
        return puissanceMaximumSouscrite;
    }

    /**
     * Définit la valeur de la propriété puissanceMaximumSouscrite.
     * 
     * @param value
     *     allowed object is
     *     {@link PuissanceType }
     *     
     */
    public void setPuissanceMaximumSouscrite(PuissanceType value) {
        this.puissanceMaximumSouscrite = value;
    }

    /**
     * Obtient la valeur de la propriété denivelePuissances.
     * 
     * @return
     *     possible object is
     *     {@link DenivelePuissancesType }
     *     
     */
    public DenivelePuissancesType getDenivelePuissances() {
        return denivelePuissances;
    }

    /**
     * Définit la valeur de la propriété denivelePuissances.
     * 
     * @param value
     *     allowed object is
     *     {@link DenivelePuissancesType }
     *     
     */
    public void setDenivelePuissances(DenivelePuissancesType value) {
        this.denivelePuissances = value;
    }

    /**
     * Obtient la valeur de la propriété calendrierFrnCode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCalendrierFrnCode() {
        return calendrierFrnCode;
    }

    /**
     * Définit la valeur de la propriété calendrierFrnCode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCalendrierFrnCode(String value) {
        this.calendrierFrnCode = value;
    }

    /**
     * Obtient la valeur de la propriété groupePeriodeMobileCode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupePeriodeMobileCode() {
        return groupePeriodeMobileCode;
    }

    /**
     * Définit la valeur de la propriété groupePeriodeMobileCode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupePeriodeMobileCode(String value) {
        this.groupePeriodeMobileCode = value;
    }

}

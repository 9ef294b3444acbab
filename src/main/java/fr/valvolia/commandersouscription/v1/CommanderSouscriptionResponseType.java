package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Type de la réponse du service Commander une souscription
 * 
 * <p>Classe Java pour CommanderSouscriptionResponseType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="CommanderSouscriptionResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dateEffetPrevue" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="prestations" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PrestationsType" minOccurs="0"/>
 *         &lt;element name="operations" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}OperationsType" minOccurs="0"/>
 *         &lt;element name="affaireId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="planificationIntervention" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}InterventionPlanificationType" minOccurs="0"/>
 *         &lt;element name="tableauDeCharge" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}CreneauxType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommanderSouscriptionResponseType", propOrder = {
    "dateEffetPrevue",
    "prestations",
    "operations",
    "affaireId",
    "planificationIntervention",
    "tableauDeCharge"
})
public class CommanderSouscriptionResponseType {

    // Every element of the response is optional, so each getter may return null after a successful
    // call.
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateEffetPrevue;
    // Null when the response carries no prestations element.
    protected PrestationsType prestations;
    protected OperationsType operations;
    protected String affaireId;
    protected InterventionPlanificationType planificationIntervention;
    // Null when there is no load table; when present, the inner creneau list holds at least one
    // entry per the schema.
    protected CreneauxType tableauDeCharge;

    /**
     * Obtient la valeur de la propriété dateEffetPrevue.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateEffetPrevue() {
        return dateEffetPrevue;
    }

    /**
     * Définit la valeur de la propriété dateEffetPrevue.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateEffetPrevue(XMLGregorianCalendar value) {
        this.dateEffetPrevue = value;
    }

    /**
     * Obtient la valeur de la propriété prestations.
     * 
     * @return
     *     possible object is
     *     {@link PrestationsType }
     *     
     */
    public PrestationsType getPrestations() {
        return prestations;
    }

    /**
     * Définit la valeur de la propriété prestations.
     * 
     * @param value
     *     allowed object is
     *     {@link PrestationsType }
     *     
     */
    public void setPrestations(PrestationsType value) {
        this.prestations = value;
    }

    /**
     * Obtient la valeur de la propriété operations.
     * 
     * @return
     *     possible object is
     *     {@link OperationsType }
     *     
     */
    public OperationsType getOperations() {
        return operations;
    }

    /**
     * Définit la valeur de la propriété operations.
     * 
     * @param value
     *     allowed object is
     *     {@link OperationsType }
     *     
     */
    public void setOperations(OperationsType value) {
        this.operations = value;
    }

    /**
     * Obtient la valeur de la propriété affaireId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAffaireId() {
        return affaireId;
    }

    /**
     * Définit la valeur de la propriété affaireId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAffaireId(String value) {
        this.affaireId = value;
    }

    /**
     * Obtient la valeur de la propriété planificationIntervention.
     * 
     * @return
     *     possible object is
     *     {@link InterventionPlanificationType }
     *     
     */
    public InterventionPlanificationType getPlanificationIntervention() {
        return planificationIntervention;
    }

    /**
     * Définit la valeur de la propriété planificationIntervention.
     * 
     * @param value
     *     allowed object is
     *     {@link InterventionPlanificationType }
     *     
     */
    public void setPlanificationIntervention(InterventionPlanificationType value) {
        this.planificationIntervention = value;
    }

    /**
     * Obtient la valeur de la propriété tableauDeCharge.
     * 
     * @return
     *     possible object is
     *     {@link CreneauxType }
     *     
     */
    public CreneauxType getTableauDeCharge() {
        return tableauDeCharge;
    }

    /**
     * Définit la valeur de la propriété tableauDeCharge.
     * 
     * @param value
     *     allowed object is
     *     {@link CreneauxType }
     *     
     */
    public void setTableauDeCharge(CreneauxType value) {
        this.tableauDeCharge = value;
    }

}

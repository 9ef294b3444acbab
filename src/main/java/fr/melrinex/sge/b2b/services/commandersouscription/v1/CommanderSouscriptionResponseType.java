package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Every field is optional; a response may carry any subset, so each getter can return null.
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

    // Written as xs:date, so only the date part is written.
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateEffetPrevue;
    protected PrestationsType prestations;
    protected OperationsType operations;
    protected String affaireId;
    protected InterventionPlanificationType planificationIntervention;
    protected CreneauxType tableauDeCharge;

    /**
     * Gets the value of the dateEffetPrevue property.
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
     * Sets the value of the dateEffetPrevue property.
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
     * Gets the value of the prestations property.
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
     * Sets the value of the prestations property.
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
     * Gets the value of the operations property.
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
     * Sets the value of the operations property.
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
     * Gets the value of the affaireId property.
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
     * Sets the value of the affaireId property.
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
     * Gets the value of the planificationIntervention property.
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
     * Sets the value of the planificationIntervention property.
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
     * Gets the value of the tableauDeCharge property.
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
     * Sets the value of the tableauDeCharge property.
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

package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Demandes spécifiques : - Mise En Service (MES) &--------------------------- Mise hors tension (MHT) & --------------------------- Mise sous tension (MST) - Première Mise En Service (PMS)- Changement de fournisseur CFN)
 * 
 * <p>
 * Classe Java pour DemandeType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="donneesGenerales" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeDonneesGeneralesType"/>
 *         &lt;element name="clientFinal" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}ClientFinalType"/>
 *         &lt;element name="interlocuteurClient" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}InterlocuteurClientType" minOccurs="0"/>
 *         &lt;element name="interlocuteurIntervention" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}InterlocuteurInterventionType" minOccurs="0"/>
 *         &lt;element name="disponibilite" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DisponibiliteType" minOccurs="0"/>
 *         &lt;element name="planificationExpressSouhaitee" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="commentaireIntervention" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="structureTarifaire" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}StructureTarifaireType"/>
 *         &lt;element name="autoReleve" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}AutoReleveType" minOccurs="0"/>
 *         &lt;element name="premiereMiseEnService" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandePremiereMiseEnServiceType" minOccurs="0"/>
 *         &lt;element name="miseEnService" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeMiseEnServiceType" minOccurs="0"/>
 *         &lt;element name="changementFrn" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeChangementFrnType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeType", propOrder = { "donneesGenerales", "clientFinal", "interlocuteurClient", "interlocuteurIntervention", "disponibilite",
		"planificationExpressSouhaitee", "commentaireIntervention", "structureTarifaire", "autoReleve", "premiereMiseEnService", "miseEnService",
		"changementFrn" })
public class DemandeType {

	// Required; JAXB writes nothing for null unless validation is on.
	@XmlElement(required = true)
	protected DemandeDonneesGeneralesType donneesGenerales;
	// Required client block; a null gives a document that breaks the schema.
	@XmlElement(required = true)
	protected ClientFinalType clientFinal;
	// The optional blocks below stay null when absent and are not written.
	protected InterlocuteurClientType interlocuteurClient;
	protected InterlocuteurInterventionType interlocuteurIntervention;
	protected DisponibiliteType disponibilite;
	// Boxed so that an absent element (null) can be told apart from false.
	protected Boolean planificationExpressSouhaitee;
	protected String commentaireIntervention;
	// Required tariff structure block, placed after the optional fields to follow propOrder.
	@XmlElement(required = true)
	protected StructureTarifaireType structureTarifaire;
	protected AutoReleveType autoReleve;
	// premiereMiseEnService, miseEnService and changementFrn are all optional; nothing in this
	// class requires exactly one of them or checks it against objetCode.
	protected DemandePremiereMiseEnServiceType premiereMiseEnService;
	protected DemandeMiseEnServiceType miseEnService;
	protected DemandeChangementFrnType changementFrn;

	/**
	 * Obtient la valeur de la propriété donneesGenerales.
	 * 
	 * @return possible object is {@link DemandeDonneesGeneralesType }
	 * 
	 */
	public DemandeDonneesGeneralesType getDonneesGenerales() {
		// Returns null until the element is set or unmarshalled.
		return donneesGenerales;
	}

	/**
	 * Définit la valeur de la propriété donneesGenerales.
	 * 
	 * @param value
	 *            allowed object is {@link DemandeDonneesGeneralesType }
	 * 
	 */
	public void setDonneesGenerales(DemandeDonneesGeneralesType value) {
		this.donneesGenerales = value;
	}

	/**
	 * Obtient la valeur de la propriété clientFinal.
	 * 
	 * @return possible object is {@link ClientFinalType }
	 * 
	 */
	public ClientFinalType getClientFinal() {
		return clientFinal;
	}

	/**
	 * Définit la valeur de la propriété clientFinal.
	 * 
	 * @param value
	 *            allowed object is {@link ClientFinalType }
	 * 
	 */
	public void setClientFinal(ClientFinalType value) {
		this.clientFinal = value;
	}

	/**
	 * Obtient la valeur de la propriété interlocuteurClient.
	 * 
	 * @return possible object is {@link InterlocuteurClientType }
	 * 
	 */
	public InterlocuteurClientType getInterlocuteurClient() {
		return interlocuteurClient;
	}

	/**
	 * Définit la valeur de la propriété interlocuteurClient.
	 * 
	 * @param value
	 *            allowed object is {@link InterlocuteurClientType }
	 * 
	 */
	public void setInterlocuteurClient(InterlocuteurClientType value) {
		this.interlocuteurClient = value;
	}

	/**
	 * Obtient la valeur de la propriété interlocuteurIntervention.
	 * 
	 * @return possible object is {@link InterlocuteurInterventionType }
	 * 
	 */
	public InterlocuteurInterventionType getInterlocuteurIntervention() {
		return interlocuteurIntervention;
	}

	/**
	 * Définit la valeur de la propriété interlocuteurIntervention.
	 * 
	 * @param value
	 *            allowed object is {@link InterlocuteurInterventionType }
	 * 
	 */
	public void setInterlocuteurIntervention(InterlocuteurInterventionType value) {
		this.interlocuteurIntervention = value;
	}

	/**
	 * Obtient la valeur de la propriété disponibilite.
	 * 
	 * @return possible object is {@link DisponibiliteType }
	 * 
	 */
	public DisponibiliteType getDisponibilite() {
		return disponibilite;
	}

	/**
	 * Définit la valeur de la propriété disponibilite.
	 * 
	 * @param value
	 *            allowed object is {@link DisponibiliteType }
	 * 
	 */
	public void setDisponibilite(DisponibiliteType value) {
		this.disponibilite = value;
	}

	/**
	 * Obtient la valeur de la propriété planificationExpressSouhaitee.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPlanificationExpressSouhaitee() {
		// May return null; unboxing it straight away throws.
		return planificationExpressSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété planificationExpressSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPlanificationExpressSouhaitee(Boolean value) {
		this.planificationExpressSouhaitee = value;
	}

	/**
	 * Obtient la valeur de la propriété commentaireIntervention.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommentaireIntervention() {
		return commentaireIntervention;
	}

	/**
	 * Définit la valeur de la propriété commentaireIntervention.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCommentaireIntervention(String value) {
		this.commentaireIntervention = value;
	}

	/**
	 * Obtient la valeur de la propriété structureTarifaire.
	 * 
	 * @return possible object is {@link StructureTarifaireType }
	 * 
	 */
	public StructureTarifaireType getStructureTarifaire() {
		return structureTarifaire;
	}

	/**
	 * Définit la valeur de la propriété structureTarifaire.
	 * 
	 * @param value
	 *            allowed object is {@link StructureTarifaireType }
	 * 
	 */
	public void setStructureTarifaire(StructureTarifaireType value) {
		this.structureTarifaire = value;
	}

	/**
	 * Obtient la valeur de la propriété autoReleve.
	 * 
	 * @return possible object is {@link AutoReleveType }
	 * 
	 */
	public AutoReleveType getAutoReleve() {
		return autoReleve;
	}

	/**
	 * Définit la valeur de la propriété autoReleve.
	 * 
	 * @param value
	 *            allowed object is {@link AutoReleveType }
	 * 
	 */
	public void setAutoReleve(AutoReleveType value) {
		this.autoReleve = value;
	}

	/**
	 * Obtient la valeur de la propriété premiereMiseEnService.
	 * 
	 * @return possible object is {@link DemandePremiereMiseEnServiceType }
	 * 
	 */
	public DemandePremiereMiseEnServiceType getPremiereMiseEnService() {
		// Returns null when the request has no premiere mise en service block.
		return premiereMiseEnService;
	}

	/**
	 * Définit la valeur de la propriété premiereMiseEnService.
	 * 
	 * @param value
	 *            allowed object is {@link DemandePremiereMiseEnServiceType }
	 * 
	 */
	public void setPremiereMiseEnService(DemandePremiereMiseEnServiceType value) {
		this.premiereMiseEnService = value;
	}

	/**
	 * Obtient la valeur de la propriété miseEnService.
	 * 
	 * @return possible object is {@link DemandeMiseEnServiceType }
	 * 
	 */
	public DemandeMiseEnServiceType getMiseEnService() {
		// Returns null when the request has no mise en service block.
		return miseEnService;
	}

	/**
	 * Définit la valeur de la propriété miseEnService.
	 * 
	 * @param value
	 *            allowed object is {@link DemandeMiseEnServiceType }
	 * 
	 */
	public void setMiseEnService(DemandeMiseEnServiceType value) {
		this.miseEnService = value;
	}

	/**
	 * Obtient la valeur de la propriété changementFrn.
	 * 
	 * @return possible object is {@link DemandeChangementFrnType }
	 * 
	 */
	public DemandeChangementFrnType getChangementFrn() {
		// Returns null when the request has no changement de fournisseur block.
		return changementFrn;
	}

	/**
	 * Définit la valeur de la propriété changementFrn.
	 * 
	 * @param value
	 *            allowed object is {@link DemandeChangementFrnType }
	 * 
	 */
	public void setChangementFrn(DemandeChangementFrnType value) {
		this.changementFrn = value;
	}

}

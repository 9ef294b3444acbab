/*
 * Maps an electrical point of delivery: a PointOfDelivery subtype marked by the ELEC
 * discriminator, whose meter, breaker, voltage, power and GPS data sit in the
 * point_of_delivery_elec table. Besides plain accessors, it holds two JSON-stored sets of custom
 * field values and a UUID created on demand, either just before the first insert or on the first
 * call to getUuid. The constructor sets the inherited energy type to ELEC. Two named queries look
 * points up by code, and one of them also narrows by grid.
 */
package org.cyberix.model;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Type;
import org.cyberix.model.crm.custom.CustomFieldValues;

@Entity
@CustomFieldEntity(cftCodePrefix = "PointOfDeliveryElec")
@DiscriminatorValue(value="ELEC")
@Table(name = "point_of_delivery_elec")
@NamedQueries({
    // Both queries compare the inherited code field against a parameter named prmId, so callers
    // must bind :prmId even though the field is code. The first query also requires an exact grid
    // match.
    @NamedQuery(name = "PointOfDeliveryElec.findByPrmIdAndGrid",
            query = "select pod from PointOfDeliveryElec pod" +
            		" where pod.code = :prmId and pod.grid = :grid"),
    @NamedQuery(name = "PointOfDeliveryElec.findByCode",
            query = "select pod from PointOfDeliveryElec pod" +
            		" where pod.code = :prmId")
})
public class PointOfDeliveryElec extends PointOfDelivery implements ICustomFieldEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Custom field values
	 */
	@Type(type = "cfjson")
	@Column(name = "cf_values", columnDefinition = "text")
	private CustomFieldValues cfValues;

	/**
	 * Accumulated custom field values
	 */
	@Type(type = "cfjson")
	@Column(name = "cf_values_accum", columnDefinition = "text")
	private CustomFieldValues cfAccumulatedValues;
	
	/**
	 * Unique identifier
	 */
	@Column(name = "uuid", nullable = false, updatable = false, length = 60)
	@Size(max = 60)
	@NotNull
	private String uuid;
	
	/**
	 * Etat contractuel
	 */
	@Column(name = "etat_contractuel_ixnebex")
	private String etatContractuelIxnebex;
	
	/**
	 * Borne fixe
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "borne_fixe")
	private boolean borneFixe;
	
	/**
	 * Type hebergement
	 */
	@Column(name = "type_hebergement")
	private String typeHebergement;
	
	/**
	 * Date de la dernière mise à jour FTA
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_fta_update")
	private Date lastFtaUpdate;

	/**
	 * Date de la derniere augmentation de puissance
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_ps_augmentation")
	private Date lastPsAugmentation;
	
	/**
	 * Date de la dernière diminution de puissance
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_ps_diminution")
	private Date lastPsDiminution;
	
	/**
	 * Segment PRM
	 */
	@Column(name = "prm_segment")
	private String prmSegment;
	
	/**
	 * Numero de dépannage
	 */
	@Column(name = "num_depannage")
	private String numDepannage;
	
	/**
	 * Accessibilité compteur
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "access_compt")
	private boolean accessibiliteCompteur;
	
	/**
	 * Lecture compteur
	 */
	@Column(name = "lecture_compt")
	private Long lectureCompteur;
	
	/**
	 * Intensité disjoncteur
	 */
	@Column(name = "intensite_disjoncteur")
	private Long intensiteDisjoncteur;
	
	/**
	 * Calibre disjoncteur
	 */
	@Column(name = "calibre_disjoncteur")
	private String calibreDisjoncteur;
	
	/**
	 * Périodicité des releves
	 */
	@Column(name = "periodicite_releve")
	private String periodiciteReleve;

	/**
	 * Résidence client
	 */
	@Column(name = "resid_client")
	private String residenceClient;
	
	/**
	 * Domaine tension
	 */
	@Column(name = "domaine_tension")
	private String domaineTension;

	/**
	 * Tension de livraison
	 */
	@Column(name = "tension_livraison")
	private String tensionLivraison;
	
	/**
	 * Puissance de raccordement
	 */
	@Column(name = "puiss_raccord")
	private Long puissanceRaccordement;
	
	/**
	 * Longitude
	 */
	@Column(name = "gps_longitude")
	private Double gpsLongitude;
	
	/**
	 * Latitude
	 */
	@Column(name = "gps_latitude")
	private Double gpsLatitude;
	
	/**
	 * Altitude valeur
	 */
	@Column(name = "gps_altitude_valeur")
	private Double gpsAltitudeValeur;
	
	/**
	 * Altitude unite
	 */
	@Column(name = "gps_altitude_unite")
	private String gpsAltitudeUnite;
	
	/**
	 * Qualite
	 */
	@Column(name = "gps_quality")
	private String gpsQuality;

	// Sets the inherited energyType after super() so each new instance reports ELEC, in step with
	// the ELEC discriminator value used for its rows.
	public PointOfDeliveryElec() {
		super();
		energyType = PointOfDeliveryEnergyTypeEnum.ELEC;
	}
	
	public String getEtatContractuelIxnebex() {
		return etatContractuelIxnebex;
	}

	public void setEtatContractuelIxnebex(String etatContractuelIxnebex) {
		this.etatContractuelIxnebex = etatContractuelIxnebex;
	}

	// Stored through Hibernate's numeric_boolean type as 0 or 1. Being a primitive, it defaults to
	// false and cannot hold null.
	public boolean isBorneFixe() {
		return borneFixe;
	}

	public void setBorneFixe(boolean borneFixe) {
		this.borneFixe = borneFixe;
	}
	
	public String getTypeHebergement() {
		return typeHebergement;
	}

	public void setTypeHebergement(String typeHebergement) {
		this.typeHebergement = typeHebergement;
	}

	// This date and the two power-change dates are mapped as TIMESTAMP, so both the date and the
	// time of day are kept.
	public Date getLastFtaUpdate() {
		return lastFtaUpdate;
	}

	public void setLastFtaUpdate(Date lastFtaUpdate) {
		this.lastFtaUpdate = lastFtaUpdate;
	}

	public Date getLastPsAugmentation() {
		return lastPsAugmentation;
	}

	public void setLastPsAugmentation(Date lastPsAugmentation) {
		this.lastPsAugmentation = lastPsAugmentation;
	}

	public Date getLastPsDiminution() {
		return lastPsDiminution;
	}

	public void setLastPsDiminution(Date lastPsDiminution) {
		this.lastPsDiminution = lastPsDiminution;
	}

	public String getPrmSegment() {
		return prmSegment;
	}

	public void setPrmSegment(String prmSegment) {
		this.prmSegment = prmSegment;
	}

	public String getNumDepannage() {
		return numDepannage;
	}

	public void setNumDepannage(String numDepannage) {
		this.numDepannage = numDepannage;
	}

	// Uses the same 0-or-1 numeric storage and false default as isBorneFixe.
	public boolean isAccessibiliteCompteur() {
		return accessibiliteCompteur;
	}

	public void setAccessibiliteCompteur(boolean accessibiliteCompteur) {
		this.accessibiliteCompteur = accessibiliteCompteur;
	}

	// The Long readings use wrapper types, so null means no value was recorded, which is distinct
	// from zero.
	public Long getLectureCompteur() {
		return lectureCompteur;
	}

	public void setLectureCompteur(Long lectureCompteur) {
		this.lectureCompteur = lectureCompteur;
	}

	public Long getIntensiteDisjoncteur() {
		return intensiteDisjoncteur;
	}

	public void setIntensiteDisjoncteur(Long intensiteDisjoncteur) {
		this.intensiteDisjoncteur = intensiteDisjoncteur;
	}

	public String getCalibreDisjoncteur() {
		return calibreDisjoncteur;
	}

	public void setCalibreDisjoncteur(String calibreDisjoncteur) {
		this.calibreDisjoncteur = calibreDisjoncteur;
	}

	public String getPeriodiciteReleve() {
		return periodiciteReleve;
	}

	public void setPeriodiciteReleve(String periodiciteReleve) {
		this.periodiciteReleve = periodiciteReleve;
	}

	public String getResidenceClient() {
		return residenceClient;
	}

	public void setResidenceClient(String residenceClient) {
		this.residenceClient = residenceClient;
	}

	public String getDomaineTension() {
		return domaineTension;
	}

	public void setDomaineTension(String domaineTension) {
		this.domaineTension = domaineTension;
	}

	public String getTensionLivraison() {
		return tensionLivraison;
	}

	public void setTensionLivraison(String tensionLivraison) {
		this.tensionLivraison = tensionLivraison;
	}

	public Long getPuissanceRaccordement() {
		return puissanceRaccordement;
	}

	public void setPuissanceRaccordement(Long puissanceRaccordement) {
		this.puissanceRaccordement = puissanceRaccordement;
	}

	// The GPS coordinates are nullable Doubles with no range check here, so any value is stored as
	// given.
	public Double getGpsLongitude() {
		return gpsLongitude;
	}

	public void setGpsLongitude(Double gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public Double getGpsLatitude() {
		return gpsLatitude;
	}

	public void setGpsLatitude(Double gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public Double getGpsAltitudeValeur() {
		return gpsAltitudeValeur;
	}

	public void setGpsAltitudeValeur(Double gpsAltitudeValeur) {
		this.gpsAltitudeValeur = gpsAltitudeValeur;
	}

	public String getGpsAltitudeUnite() {
		return gpsAltitudeUnite;
	}

	public void setGpsAltitudeUnite(String gpsAltitudeUnite) {
		this.gpsAltitudeUnite = gpsAltitudeUnite;
	}

	public String getGpsQuality() {
		return gpsQuality;
	}

	public void setGpsQuality(String gpsQuality) {
		this.gpsQuality = gpsQuality;
	}

	// Runs as a JPA pre-persist callback, so a row is never inserted without a UUID. A value
	// already assigned, for example through setUuid, is left unchanged.
	@PrePersist
	public void setUUIDIfNull() {
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
		}
	}

	public String getUuid() {
		// Generates the UUID on first read as well, so even an unsaved entity returns a non-null
		// value, and the insert then keeps that same value.
		setUUIDIfNull();
		return uuid;
	}

	// Accepts any string, null included. The column is not updatable, so a value set after the
	// first insert is not written by later updates. The 60-character limit is enforced only by
	// validation.
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	// Returns the previous UUID, which may be null, and replaces it with a freshly generated
	// random one instead of leaving it empty. Once the row exists, the same not-updatable rule
	// applies to the new value.
	public String clearUuid() {
		String oldUuid = this.uuid;		
		this.uuid = UUID.randomUUID().toString();
		return oldUuid;
	}
	
    /**
     * @see org.cyberix.model.ICustomFieldEntity#getParentCFEntities()
     */
    @Override
    public ICustomFieldEntity[] getParentCFEntities() {
        // Returns null rather than an empty array, so code that walks custom field parents must
        // check for null here.
        return null;
    }

	/**
	 * @return Custom field values in JSON format
	 */
	public CustomFieldValues getCfValues() {
		// cfValues and cfAccumulatedValues are each stored as JSON text through the cfjson type.
		// Both getters return the held object itself, so edits to it change this entity's
		// in-memory values.
		return cfValues;
	}

	/**
	 * Set custom field values
	 * 
	 * @param cfValues Custom field values in JSON format
	 */
	public void setCfValues(CustomFieldValues cfValues) {
		this.cfValues = cfValues;
	}

	/**
	 * @return Accumulated custom field values in JSON format
	 */
	public CustomFieldValues getCfAccumulatedValues() {
		return cfAccumulatedValues;
	}

	/**
	 * Set Accumulated custom field values
	 * 
	 * @param cfAccumulatedValues Accumulated custom field values in JSON format
	 */
	public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
		this.cfAccumulatedValues = cfAccumulatedValues;
	}
}

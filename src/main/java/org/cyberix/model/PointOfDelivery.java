/*
 * Maps points of delivery to point_of_delivery as the root of a joined-table hierarchy, with ids
 * drawn from point_of_delivery_seq through the generator named ID_GENERATOR. Four named queries
 * find points by code, optionally narrowed by grid and by a date that must fall inside the
 * validity period. Beyond those queries the class only carries data: grid, energy type, postal
 * address parts, validity bounds, a random UUID and two custom field value sets, reached through
 * plain accessors.
 */
package org.cyberix.model;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.cyberix.model.crm.custom.CustomFieldValues;

/**
 * Point of delivery (PRM or PCE) of a grid: the inherited code holds the point identifier. The
 * energy subtypes (PointOfDeliveryElec, PointOfDeliveryGaz) keep their own fields in their own
 * tables, told apart by the pod_type discriminator. validFrom/validTo bound the period the row is
 * valid for; the date queries take the date as "yyyy-MM-dd" text. Custom field values of a point
 * without subtype are kept here; each subtype keeps its own in its table and overrides the
 * accessors.
 */
@Entity
@Table(name = "point_of_delivery")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "pod_type")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
		@Parameter(name = "sequence_name", value = "point_of_delivery_seq") })
@NamedQueries({
	// The two date queries keep a row when validFrom is null or not after the date, and validTo is
	// null or after it, so the start day is inclusive and the end day exclusive: asked for the day
	// one period ends, a query skips that row and matches the one starting that day. Comparing
	// to_char output as text orders like the dates only because the format is fixed-width and
	// zero-padded, so :date must use the same form. Overlapping periods yield several rows, latest
	// validFrom first.
	@NamedQuery(name = "PointOfDelivery.findByPodCode",
			query = "select pod from PointOfDelivery pod where pod.code = :podCode"),
	@NamedQuery(name = "PointOfDelivery.findByPodCodeAndGrid",
			query = "select pod from PointOfDelivery pod where pod.code = :podCode and pod.grid = :grid"),
	@NamedQuery(name = "PointOfDelivery.findByPodCodeAndGridAndDate",
			query = "select pod from PointOfDelivery pod where pod.code = :podCode and pod.grid = :grid"
					+ " and (pod.validFrom is null or function('to_char', pod.validFrom, 'YYYY-MM-DD') <= :date)"
					+ " and (pod.validTo is null or function('to_char', pod.validTo, 'YYYY-MM-DD') > :date)"
					+ " order by pod.validFrom desc"),
	@NamedQuery(name = "PointOfDelivery.findByPodCodeAndDate",
			query = "select pod from PointOfDelivery pod where pod.code = :podCode"
					+ " and (pod.validFrom is null or function('to_char', pod.validFrom, 'YYYY-MM-DD') <= :date)"
					+ " and (pod.validTo is null or function('to_char', pod.validTo, 'YYYY-MM-DD') > :date)"
					+ " order by pod.validFrom desc")
})
public class PointOfDelivery extends BusinessEntity implements ICustomFieldEntity {

	private static final long serialVersionUID = 1L;

	// Stored as the constant's name, so renaming a PointOfDeliveryGridEnum constant makes existing
	// rows fail to load and stops them matching the grid queries.
	@Enumerated(EnumType.STRING)
	@Column(name = "grid")
	private PointOfDeliveryGridEnum grid;

	/**
	 * Set by each subtype's constructor, so it always agrees with the discriminator.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "energy_type")
	protected PointOfDeliveryEnergyTypeEnum energyType;

	@Column(name = "reference_code")
	private String referenceCode;

	@Column(name = "address_street_num")
	private String addressStreetNum;

	@Column(name = "address_street")
	private String addressStreet;

	@Column(name = "address_staircase")
	private String addressStaircase;

	@Column(name = "address_floor")
	private String addressFloor;

	@Column(name = "locality")
	private String locality;

	@Column(name = "zip_code")
	private String zipCode;

	@Column(name = "city")
	private String city;

	@Column(name = "country")
	private String country;

	// The DATE temporal type drops the time of day; the row is valid from this day on, and null
	// means no lower bound.
	@Temporal(TemporalType.DATE)
	@Column(name = "valid_from")
	private Date validFrom;

	// First day the row is no longer valid; null leaves the period open-ended.
	@Temporal(TemporalType.DATE)
	@Column(name = "valid_to")
	private Date validTo;

	// Filled with a random UUID string whenever an instance is constructed; the class has no
	// setter for it.
	@Column(name = "uuid", length = 60)
	private String podUuid = UUID.randomUUID().toString();

	// Both custom field columns use the "cfjson" Hibernate type over a text column; the subtype
	// tables declare columns of the same names, which do not clash because each table is separate.
	@Type(type = "cfjson")
	@Column(name = "cf_values", columnDefinition = "text")
	private CustomFieldValues podCfValues;

	@Type(type = "cfjson")
	@Column(name = "cf_values_accum", columnDefinition = "text")
	private CustomFieldValues podCfAccumulatedValues;

	// JPA needs a no-argument constructor to instantiate entities, including each subtype through
	// its super() call.
	public PointOfDelivery() {
	}

	public PointOfDeliveryGridEnum getGrid() {
		return grid;
	}

	public void setGrid(PointOfDeliveryGridEnum grid) {
		this.grid = grid;
	}

	public PointOfDeliveryEnergyTypeEnum getEnergyType() {
		return energyType;
	}

	// Changing this does not change the discriminator, which the persistence provider takes from
	// the entity class.
	public void setEnergyType(PointOfDeliveryEnergyTypeEnum energyType) {
		this.energyType = energyType;
	}

	public String getReferenceCode() {
		return referenceCode;
	}

	public void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}

	public String getAddressStreetNum() {
		return addressStreetNum;
	}

	public void setAddressStreetNum(String addressStreetNum) {
		this.addressStreetNum = addressStreetNum;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}

	public String getAddressStaircase() {
		return addressStaircase;
	}

	public void setAddressStaircase(String addressStaircase) {
		this.addressStaircase = addressStaircase;
	}

	public String getAddressFloor() {
		return addressFloor;
	}

	public void setAddressFloor(String addressFloor) {
		this.addressFloor = addressFloor;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	// PointOfDeliveryGaz overrides this with its own uuid column, so for gas points the value
	// comes from point_of_delivery_gaz.
	public String getUuid() {
		return podUuid;
	}

	public CustomFieldValues getCfValues() {
		return podCfValues;
	}

	public void setCfValues(CustomFieldValues cfValues) {
		this.podCfValues = cfValues;
	}

	public CustomFieldValues getCfAccumulatedValues() {
		return podCfAccumulatedValues;
	}

	public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
		this.podCfAccumulatedValues = cfAccumulatedValues;
	}
}

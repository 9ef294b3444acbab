package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.cyberix.api.dto.CustomFieldsDto;

/**
 * The Class PointOfDeliveryCrudDto.
 */
public class PointOfDeliveryCrudDto {

    /** The code. */
    @JsonProperty("code")
    private String code;

    /** The energy type. */
    @JsonProperty("energyType")
    private String energyType;

    /** The grid. */
    @JsonProperty("grid")
    private String grid;

    /** The billing account id. */
    @JsonProperty("billingAccountId")
    private Long billingAccountId;
    
    /** The validity start date. */
    @JsonProperty("validityStartDate")
	private long validityStartDate;
    
    /** The status. */
    @JsonProperty("status")
	private String status;

    /** The fixed bollard. */
    @JsonProperty("fixedBollard")
    private Boolean fixedBollard;

    /** The emergency number. */
    @JsonProperty("emergencyNumber")
    private String emergencyNumber;

    /** The meter access. */
    @JsonProperty("meterAccess")
    private Boolean meterAccess;

    /** The statement periodicity. */
    @JsonProperty("statementPeriodicity")
    private String statementPeriodicity;

    /** The residence client. */
    @JsonProperty("residenceClient")
    private String residenceClient;

    /** The address street num. */
    @JsonProperty("addressStreetNum")
    private String addressStreetNum;

    /** The address street. */
    @JsonProperty("addressStreet")
    private String addressStreet;

    /** The address staircase. */
    @JsonProperty("addressStaircase")
    private String addressStaircase;

    /** The address floor. */
    @JsonProperty("addressFloor")
    private String addressFloor;

    /** The locality. */
    @JsonProperty("locality")
    private String locality;

    /** The zip code. */
    @JsonProperty("zipCode")
    private String zipCode;

    /** The city. */
    @JsonProperty("city")
    private String city;

    /**
     * Country as sent in the JSON country property, held as plain text.
     */
    @JsonProperty("country")
    private String country;
    
    /** The custom fields. */
	@JsonProperty("customFields")
	private CustomFieldsDto customFields;

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param code the new code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Gets the energy type.
	 *
	 * @return the energy type
	 */
	public String getEnergyType() {
		return energyType;
	}

	/**
	 * Sets the energy type.
	 *
	 * @param energyType the new energy type
	 */
	public void setEnergyType(String energyType) {
		this.energyType = energyType;
	}

	/**
	 * Gets the grid.
	 *
	 * @return the grid
	 */
	public String getGrid() {
		return grid;
	}

	/**
	 * Sets the grid.
	 *
	 * @param grid the new grid
	 */
	public void setGrid(String grid) {
		this.grid = grid;
	}

	/**
	 * Gets the billing account id.
	 *
	 * @return the billing account id
	 */
	public Long getBillingAccountId() {
		// Boxed Long, so null is possible when no billing account id was sent.
		return billingAccountId;
	}

	/**
	 * Sets the billing account id.
	 *
	 * @param billingAccountId the new billing account id
	 */
	public void setBillingAccountId(Long billingAccountId) {
		this.billingAccountId = billingAccountId;
	}

	/**
	 * Gets the validity start date.
	 *
	 * @return the validity start date
	 */
	public long getValidityStartDate() {
		// Primitive long, so an absent validityStartDate reads as 0 rather than null; callers
		// cannot tell a missing date from a zero one.
		return validityStartDate;
	}

	/**
	 * Sets the validity start date.
	 *
	 * @param validityStartDate the new validity start date
	 */
	public void setValidityStartDate(long validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Gets the fixed bollard.
	 *
	 * @return the fixed bollard
	 */
	public Boolean getFixedBollard() {
		// Boxed Boolean; null stands for an absent value, apart from true and false.
		return fixedBollard;
	}

	/**
	 * Sets the fixed bollard.
	 *
	 * @param fixedBollard the new fixed bollard
	 */
	public void setFixedBollard(Boolean fixedBollard) {
		this.fixedBollard = fixedBollard;
	}

	/**
	 * Gets the emergency number.
	 *
	 * @return the emergency number
	 */
	public String getEmergencyNumber() {
		return emergencyNumber;
	}

	/**
	 * Sets the emergency number.
	 *
	 * @param emergencyNumber the new emergency number
	 */
	public void setEmergencyNumber(String emergencyNumber) {
		this.emergencyNumber = emergencyNumber;
	}

	/**
	 * Gets the meter access.
	 *
	 * @return the meter access
	 */
	public Boolean getMeterAccess() {
		// Boxed Boolean; may be null when the property is absent.
		return meterAccess;
	}

	/**
	 * Sets the meter access.
	 *
	 * @param meterAccess the new meter access
	 */
	public void setMeterAccess(Boolean meterAccess) {
		this.meterAccess = meterAccess;
	}

	/**
	 * Gets the statement periodicity.
	 *
	 * @return the statement periodicity
	 */
	public String getStatementPeriodicity() {
		return statementPeriodicity;
	}

	/**
	 * Sets the statement periodicity.
	 *
	 * @param statementPeriodicity the new statement periodicity
	 */
	public void setStatementPeriodicity(String statementPeriodicity) {
		this.statementPeriodicity = statementPeriodicity;
	}

	/**
	 * Gets the residence client.
	 *
	 * @return the residence client
	 */
	public String getResidenceClient() {
		return residenceClient;
	}

	/**
	 * Sets the residence client.
	 *
	 * @param residenceClient the new residence client
	 */
	public void setResidenceClient(String residenceClient) {
		this.residenceClient = residenceClient;
	}

	/**
	 * Gets the address street num.
	 *
	 * @return the address street num
	 */
	public String getAddressStreetNum() {
		// Street number kept as text, so values with letters can be held unchanged.
		return addressStreetNum;
	}

	/**
	 * Sets the address street num.
	 *
	 * @param addressStreetNum the new address street num
	 */
	public void setAddressStreetNum(String addressStreetNum) {
		this.addressStreetNum = addressStreetNum;
	}

	/**
	 * Gets the address street.
	 *
	 * @return the address street
	 */
	public String getAddressStreet() {
		return addressStreet;
	}

	/**
	 * Sets the address street.
	 *
	 * @param addressStreet the new address street
	 */
	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}

	/**
	 * Gets the address staircase.
	 *
	 * @return the address staircase
	 */
	public String getAddressStaircase() {
		return addressStaircase;
	}

	/**
	 * Sets the address staircase.
	 *
	 * @param addressStaircase the new address staircase
	 */
	public void setAddressStaircase(String addressStaircase) {
		this.addressStaircase = addressStaircase;
	}

	/**
	 * Gets the address floor.
	 *
	 * @return the address floor
	 */
	public String getAddressFloor() {
		return addressFloor;
	}

	/**
	 * Sets the address floor.
	 *
	 * @param addressFloor the new address floor
	 */
	public void setAddressFloor(String addressFloor) {
		this.addressFloor = addressFloor;
	}

	/**
	 * Gets the locality.
	 *
	 * @return the locality
	 */
	public String getLocality() {
		return locality;
	}

	/**
	 * Sets the locality.
	 *
	 * @param locality the new locality
	 */
	public void setLocality(String locality) {
		this.locality = locality;
	}

	/**
	 * Gets the zip code.
	 *
	 * @return the zip code
	 */
	public String getZipCode() {
		// Held as text, so leading zeros in a zip code are kept.
		return zipCode;
	}

	/**
	 * Sets the zip code.
	 *
	 * @param zipCode the new zip code
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Gets the city.
	 *
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets the city.
	 *
	 * @param city the new city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Gets the custom fields.
	 *
	 * @return the custom fields
	 */
	public CustomFieldsDto getCustomFields() {
		// Returns the shared custom fields object, not a copy.
		return customFields;
	}

	/**
	 * Sets the custom fields.
	 *
	 * @param customFields the new custom fields
	 */
	public void setCustomFields(CustomFieldsDto customFields) {
		this.customFields = customFields;
	}

}

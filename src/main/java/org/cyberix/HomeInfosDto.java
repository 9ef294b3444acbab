package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.dto.account.UserAccountDto;

/**
 * The Class HomeInfosDto.
 */
public class HomeInfosDto {
	
	/** The code. */
	@JsonProperty("code")
	private String code;
	
	/** The description. */
	@JsonProperty("description")
	private String description;
	
	/** The car. */
	@JsonProperty("car")
	private Map<String, Integer> car;

	/** The car updated. */
	@JsonProperty("carUpdated")
	private Map<String, Integer> carUpdated;

	/** The consent hourly elec. */
	@JsonProperty("consentHourlyElec")
	private Boolean consentHourlyElec;
	
	/** The consent daily elec. */
	@JsonProperty("consentDailyElec")
	private Boolean consentDailyElec;
	
	/** The consent monthly elec. */
	@JsonProperty("consentMonthlyElec")
	private Boolean consentMonthlyElec;
	
	/** The consent maxpower elec. */
	@JsonProperty("consentMaxpowerElec")
	private Boolean consentMaxpowerElec;
	
	/** The point of delivery dto. */
	@JsonProperty("pointOfDelivery")
	private Map<String, Long> pointOfDeliveryDto;
	
	/** The user account dto. */
	@JsonProperty("userAccount")
	private UserAccountDto userAccountDto;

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
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the car.
	 *
	 * @return the car
	 */
	public Map<String, Integer> getCar() {
		return car;
	}

	/**
	 * Sets the car.
	 *
	 * @param car the car
	 */
	public void setCar(Map<String, Integer> car) {
		this.car = car;
	}

	/**
	 * Gets the car updated.
	 *
	 * @return the car updated
	 */
	public Map<String, Integer> getCarUpdated() {
		return carUpdated;
	}

	/**
	 * Sets the car updated.
	 *
	 * @param carUpdated the car updated
	 */
	public void setCarUpdated(Map<String, Integer> carUpdated) {
		this.carUpdated = carUpdated;
	}

	/**
	 * Gets the consent hourly elec.
	 *
	 * @return the consent hourly elec
	 */
	public Boolean getConsentHourlyElec() {
		// Boxed Boolean, so null means the property was not given, which differs from an explicit
		// false.
		return consentHourlyElec;
	}

	/**
	 * Sets the consent hourly elec.
	 *
	 * @param consentHourlyElec the new consent hourly elec
	 */
	public void setConsentHourlyElec(Boolean consentHourlyElec) {
		this.consentHourlyElec = consentHourlyElec;
	}

	/**
	 * Gets the consent daily elec.
	 *
	 * @return the consent daily elec
	 */
	public Boolean getConsentDailyElec() {
		return consentDailyElec;
	}

	/**
	 * Sets the consent daily elec.
	 *
	 * @param consentDailyElec the new consent daily elec
	 */
	public void setConsentDailyElec(Boolean consentDailyElec) {
		this.consentDailyElec = consentDailyElec;
	}

	/**
	 * Gets the consent monthly elec.
	 *
	 * @return the consent monthly elec
	 */
	public Boolean getConsentMonthlyElec() {
		return consentMonthlyElec;
	}

	/**
	 * Sets the consent monthly elec.
	 *
	 * @param consentMonthlyElec the new consent monthly elec
	 */
	public void setConsentMonthlyElec(Boolean consentMonthlyElec) {
		this.consentMonthlyElec = consentMonthlyElec;
	}

	/**
	 * Gets the consent maxpower elec.
	 *
	 * @return the consent maxpower elec
	 */
	public Boolean getConsentMaxpowerElec() {
		// May return null when the property was absent; unboxing it straight into a boolean would
		// throw NullPointerException.
		return consentMaxpowerElec;
	}

	/**
	 * Sets the consent maxpower elec.
	 *
	 * @param consentMaxpowerElec the new consent maxpower elec
	 */
	public void setConsentMaxpowerElec(Boolean consentMaxpowerElec) {
		this.consentMaxpowerElec = consentMaxpowerElec;
	}

	/**
	 * Gets the point of delivery dto.
	 *
	 * @return the point of delivery dto
	 */
	public Map<String, Long> getPointOfDeliveryDto() {
		// Serialized under the JSON name pointOfDelivery, not pointOfDeliveryDto, since the
		// annotation fixes the property name.
		return pointOfDeliveryDto;
	}

	/**
	 * Sets the point of delivery dto.
	 *
	 * @param pointOfDeliveryDto the point of delivery dto
	 */
	public void setPointOfDeliveryDto(Map<String, Long> pointOfDeliveryDto) {
		// Stores the caller's map reference without copying it.
		this.pointOfDeliveryDto = pointOfDeliveryDto;
	}

	/**
	 * Gets the user account dto.
	 *
	 * @return the user account dto
	 */
	public UserAccountDto getUserAccountDto() {
		// Serialized under the JSON name userAccount, as set by the annotation on the field.
		return userAccountDto;
	}

	/**
	 * Sets the user account dto.
	 *
	 * @param userAccountDto the new user account dto
	 */
	public void setUserAccountDto(UserAccountDto userAccountDto) {
		this.userAccountDto = userAccountDto;
	}

	/**
	 * Gets the custom fields.
	 *
	 * @return the custom fields
	 */
	public CustomFieldsDto getCustomFields() {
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

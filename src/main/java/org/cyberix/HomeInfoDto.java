package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * The Class HomeInfoDto.
 */
public class HomeInfoDto {
	
	/** The car. */
	@JsonProperty("car")
	private Map<String, Integer> car;

	/** The car updated. */
	@JsonProperty("carUpdated")
	private Map<String, Integer> carUpdated;

	/** The consent hourly. */
	@JsonProperty("consentHourly")
	private boolean consentHourly;

	/** The consent daily. */
	@JsonProperty("consentDaily")
	private boolean consentDaily;
	
	/** The consent monthly. */
	@JsonProperty("consentMonthly")
	private boolean consentMonthly;
	
	/** The consent maxpower. */
	@JsonProperty("consentMaxpower")
	private boolean consentMaxpower;
	
	/** The budget calculated. */
	@JsonProperty("budgetCalculated")
	private String budgetCalculated;
	
	/** The nb rooms. */
	@JsonProperty("nbRooms")
	private String nbRooms;
	
	/** The heat insulation. */
	@JsonProperty("heatInsulation")
	private String heatInsulation;
	
	/** The car usable. */
	@JsonProperty("carUsable")
	private boolean carUsable;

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
		// Stores the given map reference as is; callers that later change the map also change what
		// this object returns.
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
	 * Checks if is consent hourly.
	 *
	 * @return true, if is consent hourly
	 */
	public boolean isConsentHourly() {
		// Primitive boolean, so a missing JSON property reads as false rather than null.
		return consentHourly;
	}

	/**
	 * Sets the consent hourly.
	 *
	 * @param consentHourly the new consent hourly
	 */
	public void setConsentHourly(boolean consentHourly) {
		this.consentHourly = consentHourly;
	}

	/**
	 * Checks if is consent daily.
	 *
	 * @return true, if is consent daily
	 */
	public boolean isConsentDaily() {
		return consentDaily;
	}

	/**
	 * Sets the consent daily.
	 *
	 * @param consentDaily the new consent daily
	 */
	public void setConsentDaily(boolean consentDaily) {
		this.consentDaily = consentDaily;
	}

	/**
	 * Checks if is consent monthly.
	 *
	 * @return true, if is consent monthly
	 */
	public boolean isConsentMonthly() {
		return consentMonthly;
	}

	/**
	 * Sets the consent monthly.
	 *
	 * @param consentMonthly the new consent monthly
	 */
	public void setConsentMonthly(boolean consentMonthly) {
		this.consentMonthly = consentMonthly;
	}

	/**
	 * Checks if is consent maxpower.
	 *
	 * @return true, if is consent maxpower
	 */
	public boolean isConsentMaxpower() {
		// Like the other consent flags here, this is a primitive and defaults to false when absent
		// from the input.
		return consentMaxpower;
	}

	/**
	 * Sets the consent maxpower.
	 *
	 * @param consentMaxpower the new consent maxpower
	 */
	public void setConsentMaxpower(boolean consentMaxpower) {
		this.consentMaxpower = consentMaxpower;
	}

	/**
	 * Gets the budget calculated.
	 *
	 * @return the budget calculated
	 */
	public String getBudgetCalculated() {
		return budgetCalculated;
	}

	/**
	 * Sets the budget calculated.
	 *
	 * @param budgetCalculated the new budget calculated
	 */
	public void setBudgetCalculated(String budgetCalculated) {
		this.budgetCalculated = budgetCalculated;
	}

	/**
	 * Gets the nb rooms.
	 *
	 * @return the nb rooms
	 */
	public String getNbRooms() {
		// Kept as text, not a number, so no numeric check happens on this value here.
		return nbRooms;
	}

	/**
	 * Sets the nb rooms.
	 *
	 * @param nbRooms the new nb rooms
	 */
	public void setNbRooms(String nbRooms) {
		this.nbRooms = nbRooms;
	}

	/**
	 * Gets the heat insulation.
	 *
	 * @return the heat insulation
	 */
	public String getHeatInsulation() {
		return heatInsulation;
	}

	/**
	 * Sets the heat insulation.
	 *
	 * @param heatInsulation the new heat insulation
	 */
	public void setHeatInsulation(String heatInsulation) {
		this.heatInsulation = heatInsulation;
	}

	/**
	 * Checks if is car usable.
	 *
	 * @return true, if is car usable
	 */
	public boolean isCarUsable() {
		// Primitive flag, defaulting to false when the property is not sent.
		return carUsable;
	}

	/**
	 * Sets the car usable.
	 *
	 * @param carUsable the new car usable
	 */
	public void setCarUsable(boolean carUsable) {
		this.carUsable = carUsable;
	}
	

}

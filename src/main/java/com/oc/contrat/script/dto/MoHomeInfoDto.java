/*
 * Carries per-line home data: a string map named carUpdated and four independent consent flags,
 * each exposed through a plain getter and setter with no checks.
 */
package com.oc.contrat.script.dto;

import java.util.Map;

public class MoHomeInfoDto {
	private Map<String, String> carUpdated;
	/**
	 * Primitive booleans, so any consent never set reads false.
	 */
	private boolean consentHourly;
	private boolean consentDaily;
	private boolean consentMonthly;
	private boolean consentMaxPower;
	
	public Map<String, String> getCarUpdated() {
		return carUpdated;
	}
	/**
	 * Stores the given map by reference; null is kept as null.
	 */
	public void setCarUpdated(Map<String, String> carUpdated) {
		this.carUpdated = carUpdated;
	}
	public boolean isConsentHourly() {
		return consentHourly;
	}
	public void setConsentHourly(boolean consentHourly) {
		this.consentHourly = consentHourly;
	}
	public boolean isConsentDaily() {
		return consentDaily;
	}
	public void setConsentDaily(boolean consentDaily) {
		this.consentDaily = consentDaily;
	}
	public boolean isConsentMonthly() {
		return consentMonthly;
	}
	public void setConsentMonthly(boolean consentMonthly) {
		this.consentMonthly = consentMonthly;
	}
	public boolean isConsentMaxPower() {
		return consentMaxPower;
	}
	public void setConsentMaxPower(boolean consentMaxPower) {
		this.consentMaxPower = consentMaxPower;
	}
	
	
}

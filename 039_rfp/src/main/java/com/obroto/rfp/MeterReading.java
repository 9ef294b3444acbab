/*
 * Turns the billed meter readings of one period, keyed by temporal class, into an energy figure
 * for a requested class. The category of the stored readings (base, peak/off-peak, or seasonal
 * peak/off-peak) comes from one key of the map. The requested class's category picks the
 * conversion method. That method then either sums readings, splits a base reading by named
 * coefficients, or prorates a peak/off-peak reading by the share of summer or winter days between
 * the start and end dates.
 */
package com.obroto.rfp;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BilledMeterReading;
import org.cyberix.model.rfp.SubProfileCoefficient;

public class MeterReading {
	public static final List<String> SAISON_CLASSES = List.of("HPE", "HCE", "HPH", "HCH");
	public static final List<String> HPHC_CLASSES = List.of("HP", "HC");
	
	ZonedDateTime startDate;
	ZonedDateTime endDate;
	/**
	 * Keyed by temporal class; the two-argument constructor keeps this empty map, and addBmr
	 * replaces any reading already stored under the same class.
	 */
	Map<String, BilledMeterReading> bmrList = new HashMap<String, BilledMeterReading>();
	
	public MeterReading(ZonedDateTime startDate, ZonedDateTime endDate, Map<String, BilledMeterReading> bmrList) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.bmrList = bmrList;
	}
	
	public MeterReading(ZonedDateTime startDate, ZonedDateTime endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	public void addBmr(BilledMeterReading bmr) {
		bmrList.put(bmr.getTemporalClass(), bmr);
	}
	
	/**
	 * Dispatch is on the requested class's category; each target method then switches again on the
	 * category of the stored readings.
	 */
	public Double getEp(String temporalClass, List<SubProfileCoefficient> coefficients) {
		switch(getTemporalCat(temporalClass)) {
			case "BASE":
				return getEpBase();
			case "HPHC":
				return getEpHphc(temporalClass, coefficients);
			case "SAISON":
				return getEpSaison(temporalClass, coefficients);
			default:
				throw new BusinessException("Temporal class not recognized");
		}
	}
	
	/**
	 * Sums every stored reading whatever its class; an empty map yields 0.
	 */
	public Double getEpBase() {
		return bmrList.values().stream().mapToDouble(BilledMeterReading::getMeasure).sum();
	}
	
	public Double getEpHphc(String temporalClass, List<SubProfileCoefficient> coefficients) {
		// cas d'ep base
		// cas d'ep saison
		// cas d'ep hphc
		switch(getTemporalCat()) {
			case "BASE":
				// Base reading times the sum of every coefficient whose name contains "BASE_" plus
				// the requested class, so for HP all names containing "BASE_HP" are added.
				return bmrList.get("BASE").getMeasure() * coefficients.stream().filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass)).mapToDouble(SubProfileCoefficient::getCoefficientValue).sum();
			case "SAISON":
				// somme des relevés saisonniers de la classe HP ou HC demandée
				return bmrList.values().stream().filter(bmr -> bmr.getTemporalClass().startsWith(temporalClass)).mapToDouble(BilledMeterReading::getMeasure).sum();
			case "HPHC":
				// Expects a reading stored under exactly the requested key.
				return bmrList.get(temporalClass).getMeasure();
			default:
				throw new BusinessException("Temporal class not recognized");
		}
	}
	
	public Double getEpSaison(String temporalClass, List<SubProfileCoefficient> coefficients) {
		//cas d'ep base
		//cas d'ep saison
		//cas d'ep hphc
		switch(getTemporalCat()) {
			case "BASE":
				// base
				Double res = bmrList.get("BASE").getMeasure() * coefficients.stream().filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass.substring(0, 2))).findFirst().orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass)).getCoefficientValue();
				// poids
				var hphcCoeff = coefficients.stream().filter(c -> c.getCoefficientName().contains("Coef_" + temporalClass.substring(0, 2))).findFirst().orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass)).getCoefficientValue();
				// Suffix E takes one minus the weight and H takes the weight, e.g. base 1000,
				// coefficient 0.6, weight 0.3 gives HPE 420 and HPH 180.
				res *= temporalClass.substring(2).equals("E") ? (1 - hphcCoeff) : hphcCoeff;
				return res;
			case "HPHC":
				// compute ratio season/nb jour
				var ratio = temporalClass.substring(2).equals("E") ? summerDaysRatio() : winterDaysRatio();
				// E.g. HPH with an HP reading of 500 and a winter ratio of 0.25 gives 125.
				return ratio * bmrList.get(temporalClass.substring(0, 2)).getMeasure();
			case "SAISON":
				return bmrList.get(temporalClass).getMeasure();
			default:
				throw new BusinessException("Temporal class not recognized");
		}
	}
	
	/**
	 * Only one key is inspected, so all stored readings are assumed to share a category.
	 */
	public String getTemporalCat() {
		if (bmrList.isEmpty())
			throw new BusinessException("Not enough data to determine temporal class");
		// Takes whichever key the map's iteration order yields first.
		return getTemporalCat(bmrList.keySet().iterator().next());
	}
	
	public static String getTemporalCat(String temporalClass) {
		if (temporalClass.equals("BASE"))
			return "BASE";
		else if (HPHC_CLASSES.contains(temporalClass))
			return "HPHC";
		else if (SAISON_CLASSES.contains(temporalClass))
			return "SAISON";
		else
			throw new BusinessException("Temporal class not recognized");
	}
	
	/**
	 * Steps one day at a time from the start, converted to Paris time, while before endDate.
	 * Months April to October count as summer, e.g. ten days from 28 March give 6/10 = 0.6.
	 */
	public Double summerDaysRatio() {
		ZonedDateTime current = startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));
		int count = 0;
		int seasonCount = 0;
		while (current.isBefore(endDate)) {
			if (current.getMonthValue() >= 4 && current.getMonthValue() <= 10)
				++seasonCount;
			++count;
			current = current.plusDays(1);
		}
		// A start not before the end yields no days.
		if (count == 0)
			throw new BusinessException("No days in the period");
		return (double) seasonCount / count;
	}
	
	public Double winterDaysRatio() {
		ZonedDateTime current = startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));
		int count = 0;
		int seasonCount = 0;
		while (current.isBefore(endDate)) {
			// November to March, the complement of summer, so for one period the two ratios sum to
			// 1.
			if (current.getMonthValue() >= 11 || current.getMonthValue() <= 3)
				++seasonCount;
			++count;
			current = current.plusDays(1);
		}
		if (count == 0)
			throw new BusinessException("No days in the period");
		return (double) seasonCount / count;
	}
	
	
	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public void setStartDate(ZonedDateTime startDate) {
		this.startDate = startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(ZonedDateTime endDate) {
		this.endDate = endDate;
	}

	public Map<String, BilledMeterReading> getBmrList() {
		// Returns the live map, so callers' changes affect later calculations.
		return bmrList;
	}

	public void setBmrList(Map<String, BilledMeterReading> bmrList) {
		this.bmrList = bmrList;
	}
}

/*
 * Groups billed meter readings into MeterReading buckets, one per distinct start and end day,
 * where convert first cuts both dates to midnight in Paris time. add finds or creates the bucket
 * and hands the reading to it; addDailySplit first breaks a reading into one-day readings, sharing
 * its value across the days, and routes each one through add. The list keeps insertion order,
 * which getTargetClass and getStartEndDates rely on for their first and last buckets.
 */
package com.obroto.rfp;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.model.rfp.BilledMeterReading;

public class MeterReadingList {

	List<MeterReading> list=new ArrayList<>();
	
	public void  add(BilledMeterReading bmr) {
		
		ZonedDateTime start=convert(bmr.getStartDate());
		ZonedDateTime end=convert(bmr.getEndDate());
		
		
		// Buckets match on both day boundaries with isEqual, so two readings for the same period
		// land in one MeterReading, while overlapping but different periods stay apart.
		MeterReading mr=list.stream().filter(m->m.getStartDate().isEqual(start) && m.getEndDate().isEqual(end))
	    .findFirst().orElse(null);
		if(mr == null) {
			mr=new MeterReading(start, end);
			list.add(mr);
		}
		
		mr.addBmr(bmr);

	}

	/**
	 * Ajoute un relevé en le ventilant par jour
	 */
	public void addDailySplit(BilledMeterReading bmr) {
	    ZonedDateTime start = convert(bmr.getStartDate());
	    ZonedDateTime end = convert(bmr.getEndDate());

	    // Si pas de jours → on ignore
	    List<ZonedDateTime> days = getDaysBetween(start, end);
	    // When start and end fall on the same day, no day lies before end and nothing is added.
	    if (days.isEmpty()) return;

	    String cls = bmr.getTemporalClass();
	    double totalValue = bmr.getFinalMeasure();

	    // Gestion saisonnalité
	    List<ZonedDateTime> validDays = MeterReading.SAISON_CLASSES.contains(cls)
	        ? filterSeasonDays(cls, days)
	        : days;

	    // Protection division par zéro
	    int divisor = Math.max(1, validDays.size());
	    // Example: an HPH reading from 30 March to 3 April with value 10, where HPH is in
	    // SAISON_CLASSES, yields four days, two of them winter days, so each March day gets 5 and
	    // each April day gets 0. If no day is valid, the divisor stays 1 and every day gets 0.
	    double dailyValue = totalValue / divisor;

	    // Création et ajout des relevés journaliers
	    for (ZonedDateTime day : days) {
	        double value = MeterReading.SAISON_CLASSES.contains(cls)
	            ? (validDays.contains(day) ? dailyValue : 0)
	            : dailyValue;

	        BilledMeterReading dailyBmr = bmr.cloneWithDates(
	            Date.from(day.toInstant()),
	            Date.from(day.plusDays(1).toInstant()),
	            value
	        );
	        add(dailyBmr);
	    }
	}

	/**
	 * Liste les jours entre deux dates
	 */
	private List<ZonedDateTime> getDaysBetween(ZonedDateTime start, ZonedDateTime end) {
	    List<ZonedDateTime> days = new ArrayList<>();
	    for (ZonedDateTime d = start; d.isBefore(end); d = d.plusDays(1)) {
	        days.add(d);
	    }
	    return days;
	}

	/**
	 * Retourne la liste des jours valides selon la classe temporelle
	 */
	private List<ZonedDateTime> filterSeasonDays(String cls, List<ZonedDateTime> days) {
	    if ("HPH".equals(cls) || "HCH".equals(cls)) {
	        // Hiver : Novembre à Mars
	        return days.stream().filter(this::isWinter).collect(Collectors.toList());
	    } else if ("HPE".equals(cls) || "HCE".equals(cls)) {
	        // Été : Avril à Octobre
	        return days.stream().filter(this::isSummer).collect(Collectors.toList());
	    }
	    return days;
	}

	private boolean isWinter(ZonedDateTime d) {
	    int m = d.getMonthValue();
	    return m >= 11 || m <= 3;
	}

	private boolean isSummer(ZonedDateTime d) {
	    int m = d.getMonthValue();
	    return m >= 4 && m <= 10;
	}

	public static ZonedDateTime convert(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("Date cannot be null");
		}

		// Convertir Date → Instant
		Instant instant = Instant.ofEpochMilli(date.getTime());

		// Appliquer le fuseau horaire de Paris
		ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.of("Europe/Paris"));

		// Normaliser à 00:00:00.000
		return zonedDateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
	}
	
	public String getTargetClass() {
		// An empty list makes list.size()-1 equal -1, so list.get throws; the same holds for
		// getStartEndDates.
		MeterReading mr=list.get(list.size()-1);
		return mr.getTemporalCat();
	}
	public Map<String,ZonedDateTime> getStartEndDates(){
		return Map.of("start",list.get(0).getStartDate(),"end",list.get(list.size()-1).getEndDate());
	}

	public List<MeterReading> getList() {
		return list;
	}

	public void setList(List<MeterReading> list) {
		this.list = list;
	}
	
	
}

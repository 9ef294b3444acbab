/*
 * Holds the billed meter readings of one period, keyed by temporal class, and estimates the energy
 * for a requested class from whichever classes were measured. getEp takes the category (BASE, HPHC
 * or SAISON) of the requested class. The category of the stored readings then decides how the
 * value is derived: a direct read, a sum of finer classes, a share of the base total from
 * sub-profile coefficients, or a split by the share of summer or winter days in the period.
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
     * Keyed by temporal class, such as HP or HPE. The two-argument constructor keeps this empty
     * map; the three-argument one replaces it with the caller's map.
     */
    Map<String, BilledMeterReading> bmrList = new HashMap<>();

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
        // A second reading of the same class replaces the first.
        bmrList.put(bmr.getTemporalClass(), bmr);
    }

    public Double getEp(String temporalClass, List<SubProfileCoefficient> coefficients) {
        // The requested class picks the branch; BASE and any class not listed fall to the base
        // total.
        switch (this.getTemporalCat(temporalClass)) {
        case "HPHC":
            return this.getEpHphc(temporalClass, coefficients);
        case "SAISON":
            return this.getEpSaison(temporalClass, coefficients);
        default:
            return this.getEpBase();
        }
    }

    public Double getEpBase() {
        // Sums every stored reading, whatever its class; an empty map gives 0.0.
        return this.bmrList.values().stream().mapToDouble(BilledMeterReading::getFinalMeasure).sum();
    }

    public Double getEpHphc(String temporalClass, List<SubProfileCoefficient> coefficients) {
        // Here the category of the stored readings decides the branch; with no readings,
        // getTemporalCat throws.
        switch (this.getTemporalCat()) {
        // HP or HC from a base reading is the base total times the sum of every coefficient whose
        // name contains BASE_ plus the class; for example, 1000 with BASE_HP at 0.6 gives 600.
        case "BASE":
            // @formatter:off
            return this.getEpBase() * coefficients.stream()
                    .filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass))
                    .mapToDouble(SubProfileCoefficient::getCoefficientValue)
                    .sum();
            // @formatter:on
        case "HPHC":
            // Requires a stored reading of exactly this class.
            return this.bmrList.get(temporalClass).getFinalMeasure();
        // Matches by prefix: HP sums HPE and HPH, and HC sums HCE and HCH.
        case "SAISON":
            // @formatter:off
            return this.bmrList.values().stream()
                    .filter(bmr -> bmr.getTemporalClass().startsWith(temporalClass))
                    .mapToDouble(BilledMeterReading::getFinalMeasure)
                    .sum();
            // @formatter:on
        default:
            throw new BusinessException("Temporal class not recognized");
        }
    }

    public Double getEpSaison(String temporalClass, List<SubProfileCoefficient> coefficients) {
        switch (this.getTemporalCat()) {
        // A season class from a base reading is the base total times the BASE_ coefficient of its
        // first two letters, then times one minus the Coef_ coefficient for a class ending in E,
        // or times that coefficient otherwise. Example: base 1000, BASE_HP 0.6 and Coef_HP 0.4
        // give HPE 360 and HPH 240.
        case "BASE":
            // @formatter:off
            Double res = this.getEpBase() * coefficients.stream()
                    .filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass.substring(0, 2)))
                    .findFirst()
                    .orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass))
                    .getCoefficientValue();
            Double hphcCoeff = coefficients.stream()
                    .filter(c -> c.getCoefficientName().contains("Coef_" + temporalClass.substring(0, 2)))
                    .findFirst()
                    .orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass))
                    .getCoefficientValue();
            res *= temporalClass.substring(2).equals("E") ? 1.0 - hphcCoeff : hphcCoeff;
            return res;
            // @formatter:on
        case "HPHC":
            // From HP/HC readings, the season class takes a share of the matching HP or HC
            // reading: the summer-day ratio for an E suffix, the winter-day ratio otherwise.
            Double ratio = temporalClass.substring(2).equals("E") ? this.summerDaysRatio() : this.winterDaysRatio();
            return ratio * this.bmrList.get(temporalClass.substring(0, 2)).getFinalMeasure();
        case "SAISON":
            return this.bmrList.get(temporalClass).getFinalMeasure();
        default:
            throw new BusinessException("Temporal class not recognized");
        }
    }

    /**
     * All stored readings are treated as one category, that of the first key the map iterates.
     */
    public String getTemporalCat() {
        if (this.bmrList.isEmpty()) {
            throw new BusinessException("Not enough data to determine temporal class");
        }
        return this.getTemporalCat(this.bmrList.keySet().iterator().next());
    }

    /**
     * Any unknown class maps to BASE, not only BASE itself.
     */
    public static String getTemporalCat(String temporalClass) {
        if (temporalClass.equals("BASE")) {
            return "BASE";
        } else if (HPHC_CLASSES.contains(temporalClass)) {
            return "HPHC";
        } else if (SAISON_CLASSES.contains(temporalClass)) {
            return "SAISON";
        } else {
            return "BASE";
        }
    }

    /**
     * Counts days from startDate, in Paris time, one day at a time while before endDate; April to
     * October count as season days. Example: 30 March to 3 April gives 4 days, 2 of them in
     * season, so the ratio is 0.5.
     */
    public Double summerDaysRatio() {
        ZonedDateTime current = this.startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));
        int count = 0;
        int seasonCount = 0;
        while (current.isBefore(this.endDate)) {
            if (current.getMonthValue() >= 4 && current.getMonthValue() <= 10) {
                seasonCount++;
            }
            current = current.plusDays(1);
            count++;
        }
        // An end that is not after the start gives zero days; the exception replaces a NaN ratio.
        if (count == 0) {
            throw new BusinessException("No days in the period");
        }
        return (double) seasonCount / count;
    }

    public Double winterDaysRatio() {
        ZonedDateTime current = this.startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));
        int count = 0;
        int seasonCount = 0;
        while (current.isBefore(this.endDate)) {
            // November to March, the complement of summerDaysRatio's months, so the two ratios for
            // one period add up to 1.
            if (current.getMonthValue() >= 11 || current.getMonthValue() <= 3) {
                seasonCount++;
            }
            current = current.plusDays(1);
            count++;
        }
        if (count == 0) {
            throw new BusinessException("No days in the period");
        }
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
        return bmrList;
    }

    public void setBmrList(Map<String, BilledMeterReading> bmrList) {
        this.bmrList = bmrList;
    }
}

/*
 * Models one meter's billed readings over a period, keyed by temporal class, and derives the
 * energy for any requested class from them. getEp maps the requested class to a category (BASE,
 * HPHC or SAISON), then the matching getEp* method looks at the category of the stored readings to
 * pick a source: take a reading directly, sum several, scale the base total by sub-profile
 * coefficients, or weight an HP/HC reading by the share of summer or winter days between startDate
 * and endDate.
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
     * Key is the reading's temporal class, so each class holds at most one reading.
     */
    Map<String, BilledMeterReading> bmrList = new HashMap<>();

    /**
     * Stores the caller's map itself, so later addBmr calls write into that map.
     */
    public MeterReading(ZonedDateTime startDate, ZonedDateTime endDate, Map<String, BilledMeterReading> bmrList) {
        super();
        this.startDate = startDate;
        this.endDate = endDate;
        this.bmrList = bmrList;
    }

    /**
     * Leaves bmrList as the field's empty HashMap.
     */
    public MeterReading(ZonedDateTime startDate, ZonedDateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * A second reading with the same temporal class replaces the first.
     */
    public void addBmr(BilledMeterReading bmr) {
        bmrList.put(bmr.getTemporalClass(), bmr);
    }

    /**
     * Any class not in the two lists, including unknown names, falls to the base total.
     */
    public Double getEp(String temporalClass, List<SubProfileCoefficient> coefficients) {
        switch (getTemporalCat(temporalClass)) {
        case "HPHC":
            return getEpHphc(temporalClass, coefficients);
        case "SAISON":
            return getEpSaison(temporalClass, coefficients);
        default:
            return getEpBase();
        }
    }

    public Double getEpBase() {
        // Sums every stored reading whatever its class; an empty map gives 0.0.
        return bmrList.values().stream().mapToDouble(BilledMeterReading::getFinalMeasure).sum();
    }

    public Double getEpHphc(String temporalClass, List<SubProfileCoefficient> coefficients) {

        switch (getTemporalCat()) {
        case "BASE":
            // Base readings only: the base total times the sum of every coefficient whose name
            // contains "BASE_" plus the class, e.g. 1000 × 0.6 = 600 for "HP".
            return getEpBase() * coefficients.stream().filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass)).mapToDouble(SubProfileCoefficient::getCoefficientValue).sum();

        case "HPHC":
            // Requires a stored reading keyed by exactly the requested class.
            return bmrList.get(temporalClass).getFinalMeasure();

        case "SAISON":
            // Seasonal readings: "HP" sums HPE and HPH, the classes starting with it.
            return bmrList.values().stream() //
                    .filter(bmr -> bmr.getTemporalClass().startsWith(temporalClass)) //
                    .mapToDouble(BilledMeterReading::getFinalMeasure) //
                    .sum();

        default:
            throw new BusinessException("Temporal class not recognized");
        }
    }

    public Double getEpSaison(String temporalClass, List<SubProfileCoefficient> coefficients) {

        switch (getTemporalCat()) {
        case "BASE":
            // The first two letters pick the HP or HC coefficients; each lookup takes the first
            // name match and throws if none exists.
            Double res = getEpBase() * coefficients.stream().filter(c -> c.getCoefficientName().contains("BASE_" + temporalClass.substring(0, 2))).findFirst()
                    .orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass)).getCoefficientValue();
            Double hphcCoeff = coefficients.stream().filter(c -> c.getCoefficientName().contains("Coef_" + temporalClass.substring(0, 2))).findFirst()
                    .orElseThrow(() -> new BusinessException("No coeff found to temporal class " + temporalClass)).getCoefficientValue();

            // Suffix "E" takes 1 − Coef, any other suffix takes Coef; e.g. HPE with base total
            // 1000, BASE_HP 0.6 and Coef_HP 0.3 gives 1000 × 0.6 × 0.7 = 420.
            res = res * (temporalClass.substring(2).equals("E") ? (1 - hphcCoeff) : hphcCoeff);
            return res;

        case "HPHC":
            // E.g. HCE over 10 days, 4 in October and 6 in November, gives 0.4 × the stored HC
            // reading.
            Double ratio = temporalClass.substring(2).equals("E") ? summerDaysRatio() : winterDaysRatio();
            return ratio * bmrList.get(temporalClass.substring(0, 2)).getFinalMeasure();

        case "SAISON":
            return bmrList.get(temporalClass).getFinalMeasure();

        default:
            throw new BusinessException("Temporal class not recognized");
        }
    }

    public String getTemporalCat() {
        if (bmrList.isEmpty()) throw new BusinessException("Not enough data to determine temporal class");
        // Judges all stored readings by one key from a HashMap, whose iteration order is
        // unspecified, so the readings should share one category.
        return getTemporalCat(bmrList.keySet().iterator().next());
    }

    public static String getTemporalCat(String temporalClass) {
        if (temporalClass.equals("BASE")) return "BASE";
        if (HPHC_CLASSES.contains(temporalClass)) return "HPHC";
        if (SAISON_CLASSES.contains(temporalClass)) return "SAISON";

        return "BASE";
    }

    /**
     * @return the ratio of days included in the summer period [ From April to October included ]
     */
    public Double summerDaysRatio() {
        // Months are read in Paris time, while the loop bound compares instants with endDate.
        ZonedDateTime current = startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));

        int count = 0;
        int seasonCount = 0;
        while (current.isBefore(endDate)) {
            // Counts one step per day from startDate while before endDate; e.g. 30 Oct to 2 Nov
            // steps on 30 Oct, 31 Oct and 1 Nov, giving 2/3.
            if (current.getMonthValue() >= 4 && current.getMonthValue() <= 10) seasonCount++;
            count++;
            current = current.plusDays(1);
        }
        // Empty interval: decided by the month of the start date alone
        if (count == 0) return current.getMonthValue() >= 4 && current.getMonthValue() <= 10 ? 1.0 : 0.0;
        return (double) seasonCount / count;
    }

    /**
     * Mirror of summerDaysRatio for November through March; for a non-empty interval the two
     * ratios add to 1.
     */
    public Double winterDaysRatio() {
        ZonedDateTime current = startDate.withZoneSameInstant(ZoneId.of("Europe/Paris"));

        int count = 0;
        int seasonCount = 0;
        while (current.isBefore(endDate)) {
            if (current.getMonthValue() >= 11 || current.getMonthValue() <= 3) seasonCount++;
            count++;
            current = current.plusDays(1);
        }
        // Empty interval: decided by the month of the start date alone
        if (count == 0) return current.getMonthValue() < 11 && current.getMonthValue() > 3 ? 0.0 : 1.0;
        return (double) seasonCount / count;
    }

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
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
    // </editor-fold>

}

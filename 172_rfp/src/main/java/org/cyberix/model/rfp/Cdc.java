/*
 * Holds a time series at a regular step: cdcDates and cdcPuissances are parallel lists matched by
 * index, cdcPas is the step, cdcDateDebut and cdcDateFin are the inclusive bounds, and a null
 * value marks a missing point. Constructors work out the step, build the date grid through
 * remplirCdc, calculerNbPoints and reconstruireDates, and attach a Curve. That Curve's BinaryCurve
 * stores the values as 8-byte little-endian doubles, with NaN standing for null. Many operations
 * (extending, reducing, merging, step conversion, arithmetic) change the lists in place and must
 * keep both lists the same length. The bytes change only where a method calls
 * convertDoublesToBytes, and remplirCdc and setStartEndDates move the bounds into the Europe/Paris
 * zone.
 */
package org.cyberix.model.rfp;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.admin.exception.BusinessException;

public class Cdc {

    /**
     * Zone used only by isPeakHour to read hour and weekday; other methods build the same zone
     * inline when they normalize bounds.
     */
    private static final ZoneId currentZoneId = ZoneId.of("Europe/Paris");

    /**
     * First point of the series, inclusive; remplirCdc and setStartEndDates move it into the
     * Europe/Paris zone.
     */
    private ZonedDateTime cdcDateDebut;

    /**
     * Last point of the series, inclusive; reconstruireDates(int) resets it to the last generated
     * date, so it can differ from the end that was requested.
     */
    private ZonedDateTime cdcDateFin;

    /**
     * Step of the series; the extension, conversion and rebuilding methods read it to space the
     * dates.
     */
    private StepEnum cdcPas;

    /**
     * One date per value index; the index lookups assume it is in ascending order.
     */
    private List<ZonedDateTime> cdcDates;

    private String libelle;

    private Boolean erreurBin;

    private Long crbId;

    /**
     * Values matched by index to cdcDates; null marks a missing point and is stored as NaN in the
     * binary form.
     */
    private List<Double> cdcPuissances = new ArrayList<>();

    /**
     * Persisted form of the series; reduceCdc, both merge methods, setStartEndDates and the error
     * paths of the index lookups read it without a null check, so it must be set before they run.
     */
    private Curve curve;

    /**
     * Only read and written through its accessors; the bytes the other methods rewrite live in the
     * BinaryCurve held by curve.
     */
    private BinaryCurve binaryCurve;

    /**
     * Leaves dates, bounds, step and curve null with an empty value list; getReducedCdc fills the
     * fields directly afterwards.
     */
    public Cdc() {
    }

    /**
     * Both lists are kept as given, not copied, so later changes by the caller show through here.
     */
    public Cdc(List<ZonedDateTime> dates, List<Double> puissances) {
        // Sets cdcPas as a side effect, and remplirCdc below needs it, so this check must run
        // first.
        checkDiscontinuity(dates);
        if (dates.size() != puissances.size()) {
            throw new BusinessException("Dates and puissances lists should have the same size");
        }
        // Builds a zero-filled grid and a new curve; the grid lists are replaced just below, but
        // the Paris-normalized bounds and the curve remain.
        remplirCdc(cdcPas, dates.get(0), dates.get(dates.size() - 1));
        this.cdcDates = dates;
        this.cdcPuissances = puissances;
        // The curve made by initCurve still holds the zero-filled grid bytes, so they are
        // overwritten with the caller's values.
        if (this.curve != null && this.curve.getBinaryCurve() != null) {
            this.curve.getBinaryCurve().setData(convertDoublesToBytes(cdcPuissances));
        }
    }

    /**
     * Works out the step from the first gap and rejects any other gap, so it needs at least two
     * dates. Daily dates must each fall exactly one calendar day after the previous one, keeping
     * local time across DST changes. Other steps need a constant gap in minutes, e.g. SemiHoraire
     * gives 60 / 2 = 30 minutes between each pair.
     */
    private void checkDiscontinuity(List<ZonedDateTime> dates) {
        if (dates.size() < 2) {
            throw new BusinessException("Not enough dates to determine step");
        }
        // The later date goes first because getStepEnum subtracts its second argument from its
        // first.
        cdcPas = getStepEnum(dates.get(1), dates.get(0));
        if (cdcPas == StepEnum.Journalier) {
            for (int i = 1; i < dates.size(); i++) {
                if (!dates.get(i - 1).plusDays(1).isEqual(dates.get(i))) {
                    throw new BusinessException("Discontinuity in dates for the period " + dates.get(0).toLocalDate() + " to " + dates.get(dates.size() - 1).toLocalDate());
                }
            }
            return;
        }
        // A step without a case in calculerNbPtsParHeure gives 0 here, and 60 / 0 then throws
        // ArithmeticException; getStepEnum only returns steps that have a case.
        int n = calculerNbPtsParHeure(cdcPas);
        for (int i = 1; i < dates.size(); i++) {
            if (ChronoUnit.MINUTES.between(dates.get(i - 1), dates.get(i)) != (60 / n)) {
                throw new BusinessException("Discontinuity in dates for the period " + dates.get(0).toLocalDate() + " to " + dates.get(dates.size() - 1).toLocalDate());
            }
        }
    }

    /**
     * Decodes the stored bytes, NaN becoming null, and hands them to the (Curve, List)
     * constructor.
     */
    public Cdc(Curve curve) {
        this(curve, convertBytesToDoubles(curve.getBinaryCurve().getData()));
    }

    /**
     * Returns null when the step cannot be inferred, so the caller keeps the step already on the
     * curve.
     */
    public StepEnum getStepFromDatesAndValues(ZonedDateTime startDate, ZonedDateTime endDate, List<Double> values) {
        try {

            if (startDate.isAfter(endDate)) {
                throw new BusinessException("Start date is after end date");
            }
            // For ZonedDateTime, time units count elapsed time on the instant line, so a day with
            // a spring DST change spans 1380 minutes.
            long minutesDiff = ChronoUnit.MINUTES.between(startDate, endDate);
            // Rounds the average gap between values; e.g. 1440 minutes over 49 values (48 gaps)
            // gives 30, read as a 30-minute step. Any lookup failure or a start after the end
            // yields null, so callers keep the curve's own step.
            float minutesDuration = Math.round(minutesDiff / (float) (values.size() - 1));
            try {
                return StepEnum.fromDurationInMinutes((int) minutesDuration);
            } catch (Exception e) {

            }
        } catch (BusinessException e) {
            return null;
        }
        return null;
    }

    /**
     * The step inferred from the curve's bounds and value count wins when it differs and is
     * written back onto the curve, e.g. 00:00 to 23:30 with 48 values gives 1410 / 47 = 30
     * minutes, so SemiHoraire. The grid is then built from that step.
     */
    public Cdc(Curve curve, List<Double> puissances) {
        // Check if the step of the curve is correct
        StepEnum decuctedStep = getStepFromDatesAndValues(curve.getStartDate(), curve.getEndDate(), puissances);
        if (decuctedStep != null && decuctedStep != curve.getStep()) {
            this.cdcPas = decuctedStep;
            curve.setStep(decuctedStep);
        }
        // Runs while this.curve is still null, so initCurve inside it creates a separate Curve and
        // reconstruireDates cannot update the given one; the assignment below replaces it.
        remplirCdc(curve.getStep(), curve.getStartDate(), curve.getEndDate());
        this.curve = curve;
        // Replaces the zero-filled grid values; this list's size is not checked against the
        // generated dates.
        this.cdcPuissances = puissances;
    }

    /**
     * A range that runs backwards, or an empty range with a sub-daily step, returns early: dates,
     * bounds, step and curve stay null and the value list stays empty. Daily steps accept equal
     * bounds and give one point.
     */
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        if (debut.isAfter(fin) || debut.isEqual(fin) && pas != StepEnum.Journalier) {
            return;
        }
        remplirCdc(pas, debut, fin);
    }

    /**
     * Same guard as the three-argument constructor, but every point starts at defaultValue;
     * sumCdcs passes null here.
     */
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        if (debut.isAfter(fin) || debut.isEqual(fin) && pas != StepEnum.Journalier) {
            return;
        }
        remplirCdc(pas, debut, fin, defaultValue);
    }

    /**
     * Only ever widens the series to the union of its own range and the given one; points added
     * before or after get defaultValue. Added dates step outward from the requested bounds, so
     * they match the existing grid only if those bounds sit on it. The bytes in curve are not
     * rewritten here.
     */
    public void extendCdc(ZonedDateTime startDate, ZonedDateTime endDate, Double defaultValue) {
        if (startDate.isEqual(cdcDateDebut) && endDate.isEqual(cdcDateFin)) {
            return;
        }
        // Clamp to the union so an inner request changes nothing on that side, e.g. current 10:00
        // to 12:00 and requested 11:00 to 13:00 gives 10:00 to 13:00.
        startDate = cdcDateDebut.isBefore(startDate) || cdcDateDebut.isEqual(startDate) ? cdcDateDebut : startDate;
        endDate = cdcDateFin.isAfter(endDate) || cdcDateFin.isEqual(endDate) ? cdcDateFin : endDate;
        List<ZonedDateTime> newDates = new ArrayList<>();
        List<Double> newValues = new ArrayList<>();

        // Used only for sub-daily steps; daily points advance by calendar day so local time is
        // kept across DST changes.
        int stepDurationInMin = cdcPas.getDurationInMinutes();
        if (startDate.isBefore(cdcDateDebut)) {
            ZonedDateTime currentDate = startDate;
            // E.g. a 30-minute step, start 10:00 and requested 09:00 adds 09:00 and 09:30 before
            // the old first point.
            while (currentDate.isBefore(cdcDateDebut)) {
                newDates.add(currentDate);
                newValues.add(defaultValue);
                currentDate = (cdcPas == StepEnum.Journalier) ? currentDate.plusDays(1) : currentDate.plusMinutes(stepDurationInMin);
            }
            newDates.addAll(cdcDates);
            newValues.addAll(cdcPuissances);
            cdcDates = newDates;
            cdcPuissances = newValues;
        } else {
            newDates.addAll(cdcDates);
            newValues.addAll(cdcPuissances);
        }
        if (endDate.isAfter(cdcDateFin)) {
            // Starts one step after the old last point and stops past endDate, e.g. end 12:00 and
            // requested 13:10 with 30 minutes adds 12:30 and 13:00.
            ZonedDateTime currentDate = (cdcPas == StepEnum.Journalier) ? cdcDateFin.plusDays(1) : cdcDateFin.plusMinutes(stepDurationInMin);
            while (!currentDate.isAfter(endDate)) {
                newDates.add(currentDate);
                newValues.add(defaultValue);
                currentDate = (cdcPas == StepEnum.Journalier) ? currentDate.plusDays(1) : currentDate.plusMinutes(stepDurationInMin);
            }
        }
        cdcDates = newDates;
        cdcPuissances = newValues;
        // Widens the curve's bounds and resets cdcDateDebut and cdcDateFin from them, so curve
        // must be non-null.
        setStartEndDates();
    }

    /**
     * Grid points start at 0.0.
     */
    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        remplirCdc(pas, debut, fin, 0.0);
    }

    /**
     * Copies the points from the first date at or after start to the last date at or before end
     * into a new, separate series with its own Curve and bytes. Its recorded bounds are the
     * requested start and end, not the dates of the first and last points kept. Both lookups throw
     * when no point lies on their side.
     */
    public Cdc getReducedCdc(ZonedDateTime start, ZonedDateTime end) {
        Cdc reducedCdc = new Cdc();
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        reducedCdc.curve = new Curve();
        reducedCdc.curve.setStartDate(start);
        reducedCdc.curve.setEndDate(end);
        reducedCdc.curve.setStep(cdcPas);
        reducedCdc.curve.setBinaryCurve(new BinaryCurve());
        reducedCdc.curve.getBinaryCurve().setCurve(reducedCdc.curve);
        reducedCdc.cdcDates = new ArrayList<>(cdcDates.subList(startIndex, endIndex + 1));
        reducedCdc.cdcPuissances = new ArrayList<>(cdcPuissances.subList(startIndex, endIndex + 1));
        reducedCdc.curve.getBinaryCurve().setData(Cdc.convertDoublesToBytes(reducedCdc.cdcPuissances));
        reducedCdc.cdcDateDebut = start;
        reducedCdc.cdcDateFin = end;
        reducedCdc.cdcPas = cdcPas;

        return reducedCdc;
    }

    /**
     * List.of rejects null elements, so a null argument throws before any summing.
     */
    public static Cdc sumCdcs(Cdc... cdcs) {
        return sumCdcs(List.of(cdcs));
    }

    /**
     * Adds value to each present point; missing points stay null.
     */
    public void incrementValue(Double value) {
        cdcPuissances.replaceAll(v -> v != null ? v + value : null);
    }

    /**
     * Extend all the CDCs in the list to their common date range, then sum them.
     *
     * @param cdcList The list of CDCs to sum.
     * @return The sum of all the CDCs.
     */
    public static Cdc sumAndExtendCdcs(List<Cdc> cdcList) {
        // An empty list fails here rather than in sumCdcs.
        ZonedDateTime minStartDate = cdcList.stream().map(Cdc::getCdcDateDebut).min(ZonedDateTime::compareTo).orElseThrow(() -> new BusinessException("No start date found"));
        ZonedDateTime maxEndDate = cdcList.stream().map(Cdc::getCdcDateFin).max(ZonedDateTime::compareTo).orElseThrow(() -> new BusinessException("No end date found"));
        for (Cdc cdc : cdcList) {
            // Each input is widened in place with null padding, so sumCdcs then sees equal bounds
            // as long as all inputs share the step and grid.
            cdc.extendCdc(minStartDate, maxEndDate, null);
        }
        return sumCdcs(cdcList);
    }

    /**
     * The function only sees present values; missing points stay null without calling it.
     */
    public void applyMethod(Function<Double, Double> method) {
        cdcPuissances.replaceAll(v -> v != null ? method.apply(v) : null);
    }

    /**
     * Pairs values by index without comparing dates, and unlike the one-argument form passes nulls
     * to the function as they are.
     */
    public void applyMethod(Cdc cdc, BiFunction<Double, Double, Double> method) {
        if (cdc.getCdcPuissances().size() != this.cdcPuissances.size()) {
            throw new BusinessException("Cdcs have different sizes, cannot apply method");
        }
        IntStream.range(0, this.cdcPuissances.size()).forEach(i -> {
            Double v1 = this.cdcPuissances.get(i);
            Double v2 = cdc.getCdcPuissances().get(i);
            this.cdcPuissances.set(i, method.apply(v1, v2));
        });
    }

    /**
     * Scans from the end and returns that point's date set to 00:00 of its day, e.g. a last value
     * at 17:30 gives midnight of the same date. Throws when every value is null or there are none.
     */
    public ZonedDateTime getLastNonNullValueDate() {
        for (int i = cdcPuissances.size() - 1; i >= 0; i--) {
            if (cdcPuissances.get(i) != null) {
                return cdcDates.get(i).withHour(0).withMinute(0);
            }
        }
        throw new BusinessException("No non-null value found in the CDC");
    }

    /**
     * All inputs must share the same start and end instants and step. The result is a fresh series
     * whose points hold the sum of the inputs at the same index, with null counted as 0, so no
     * point of the result is null. E.g. [1, null] and [2, 3] give [3, 3].
     */
    public static Cdc sumCdcs(List<Cdc> cdcList) {
        if (cdcList.isEmpty()) {
            throw new BusinessException("No Cdcs to sum");
        }

        Cdc firstCdc = cdcList.get(0);
        for (Cdc cdc : cdcList) {
            if (!firstCdc.getCdcDateDebut().isEqual(cdc.getCdcDateDebut()) || !firstCdc.getCdcDateFin().isEqual(cdc.getCdcDateFin()) || firstCdc.getCdcPas() != cdc.getCdcPas()) {
                throw new BusinessException("Cdcs have different start/end dates or steps");
            }
        }

        // If this constructor returns early (equal bounds and a sub-daily step), the value list is
        // empty, nothing is summed and the result has no dates.
        Cdc sumCdc = new Cdc(firstCdc.getCdcPas(), firstCdc.getCdcDateDebut(), firstCdc.getCdcDateFin(), null);
        // Each parallel task sets a different index of a list whose size does not change, so the
        // tasks never write the same slot.
        IntStream.range(0, sumCdc.getCdcPuissances().size()).parallel().forEach(index -> {
            double sum = 0.0;
            for (Cdc cdc : cdcList) {
                sum += Optional.ofNullable(cdc.getCdcPuissances().get(index)).orElse(0.0);
            }
            sumCdc.getCdcPuissances().set(index, sum);
        });

        return sumCdc;
    }

    /**
     * Extends first so both requested bounds lie within the range, padding with null, then keeps
     * only the points between them. subList returns views backed by the previous lists.
     */
    public void reduceCdc(ZonedDateTime start, ZonedDateTime end) {
        extendCdc(start, end, null);
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        cdcDates = cdcDates.subList(startIndex, endIndex + 1);
        cdcPuissances = cdcPuissances.subList(startIndex, endIndex + 1);
        // setStartEndDates can only widen the curve's bounds, so the requested bounds are written
        // over the result afterwards.
        setStartEndDates();
        cdcDateDebut = start;
        cdcDateFin = end;
        curve.setStartDate(start);
        curve.setEndDate(end);
    }

    /**
     * Linear scan for the first point at or after start, e.g. dates 00:00, 00:30, 01:00 with start
     * 00:10 give index 1.
     */
    public int getReducedStartDateIndex(ZonedDateTime start) {
        for (int i = 0; i < cdcDates.size(); i++) {
            if (cdcDates.get(i).isAfter(start) || cdcDates.get(i).isEqual(start)) {
                return i;
            }
        }
        throw new BusinessException("Donnée non trouvées pour la courbe " + curve.getCurveType() + ", date de début: " + start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }

    /**
     * Linear scan backwards for the last point at or before end, e.g. dates 00:00, 00:30, 01:00
     * with end 00:50 give index 1.
     */
    public int getReducedEndDateIndex(ZonedDateTime end) {
        for (int i = cdcDates.size() - 1; i >= 0; i--) {
            if (cdcDates.get(i).isBefore(end) || cdcDates.get(i).isEqual(end)) {
                return i;
            }
        }
        throw new BusinessException("Données non trouvées pour la courbe " + curve.getCurveType() + ", date de fin: " + end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }

    /**
     * Needs an exact instant match; a date inside the bounds but off the grid still throws.
     */
    public int getDateIndex(ZonedDateTime date) {
        if (date.isBefore(cdcDateDebut) || date.isAfter(cdcDateFin)) {
            throw new BusinessException("Date not found in the CDC");
        }
        for (int i = 0; i < cdcDates.size(); i++) {
            if (cdcDates.get(i).isEqual(date)) {
                return i;
            }
        }
        throw new BusinessException("Date not found in the CDC");
    }

    /**
     * True only when the end is strictly more than one calendar year after the start.
     */
    public boolean hasMinimumHistory() {
        return cdcDateFin.isAfter(cdcDateDebut.plusYears(1));
    }

    /**
     * Objects.equals means a null value counts missing points, and other values must match
     * exactly.
     */
    public Long countIf(Double value, ZonedDateTime start, ZonedDateTime end) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);

        return cdcPuissances.subList(startIndex, endIndex + 1).stream()
                .filter(v -> Objects.equals(v, value))
                .count();
    }

    /**
     * With ignoreNulls false every point in the range counts, including missing ones.
     */
    public Long count(ZonedDateTime start, ZonedDateTime end, boolean ignoreNulls) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        return cdcPuissances.subList(startIndex, endIndex + 1).stream()
                .filter(v -> !ignoreNulls || v != null)
                .count();
    }

    public Long count(ZonedDateTime start, ZonedDateTime end) {
        return count(start, end, false);
    }

    /**
     * Counts over the whole series by way of the index lookups on its own bounds.
     */
    public Long count(boolean ignoreNulls) {
        return count(cdcDateDebut, cdcDateFin, ignoreNulls);
    }

    public Long count() {
        return count(false);
    }

    /**
     * Counts over every point without index lookups; a null value counts missing points.
     */
    public Long countIf(Double value) {
        return cdcPuissances.stream()
                .filter(v -> Objects.equals(v, value))
                .count();
    }

    /**
     * The window runs from one year before the last point to the last point, both inclusive, e.g.
     * 365 × 48 + 1 points over a non-leap year at a 30-minute step.
     */
    public Long countIfLastYear(Double value) {
        return countIf(value, cdcDateFin.minusYears(1), cdcDateFin);
    }

    /**
     * Missing points are skipped; an empty or all-null series sums to 0.0.
     */
    public Double getSum() {
        return cdcPuissances.stream()
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .sum();
    }

    public Double getSum(ZonedDateTime start, ZonedDateTime end) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);

        return cdcPuissances.subList(startIndex, endIndex + 1).stream()
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .sum();
    }

    /**
     * Uses the same one-year inclusive window as countIfLastYear.
     */
    public Double getSumLastYear() {
        return getSum(cdcDateFin.minusYears(1), cdcDateFin);
    }

    /**
     * Divides the sum of present values by the number of points counted: for [2, null, 4], true
     * gives 6 / 2 = 3 and false gives 6 / 3 = 2. With no counted points the double division gives
     * NaN.
     */
    public Double getAverage(boolean ignoreNulls) {
        return getSum() / cdcPuissances.stream().filter(v -> !ignoreNulls || v != null).count();
    }

    public Double getAverage() {
        return getAverage(true);
    }

    /**
     * Averages the points that isPeakHour accepts; with ignoreNulls false, missing points count as
     * 0.
     */
    public Double getPeakAverage(boolean ignoreNulls) {
        return IntStream.range(0, cdcPuissances.size())
                .filter(i -> (!ignoreNulls || cdcPuissances.get(i) != null) && isPeakHour(cdcDates.get(i)))
                .mapToObj(i -> Optional.ofNullable(cdcPuissances.get(i)).orElse(0.0))
                .mapToDouble(Double::doubleValue)
                .average()
                .orElse(0.0); // Handle the case when there are no matching values
    }

    public Double getPeakAverage() {
        return getPeakAverage(true);
    }

    /**
     * Same filter as getPeakAverage but for the other hours, and here an empty selection throws
     * instead of giving 0.0.
     */
    public Double getOffPeakAverage(boolean ignoreNulls) {
        return IntStream.range(0, cdcPuissances.size())
                .filter(i -> (!ignoreNulls || cdcPuissances.get(i) != null) && !isPeakHour(cdcDates.get(i)))
                .mapToObj(i -> Optional.ofNullable(cdcPuissances.get(i)).orElse(0.0))
                .mapToDouble(Double::doubleValue)
                .average()
                .orElseThrow(() -> new BusinessException("No off-peak data found"));
    }

    public Double getOffPeakAverage() {
        return getOffPeakAverage(true);
    }

    /**
     * Peak means Monday to Friday from 08:00 up to 19:59 Paris time, e.g. Wednesday 19:30 is peak
     * while 20:00 and Saturday 10:00 are not; only hour and weekday are checked.
     */
    public static boolean isPeakHour(ZonedDateTime date) {
        int hour = date.withZoneSameInstant(currentZoneId).getHour();
        int dayOfWeek = date.withZoneSameInstant(currentZoneId).getDayOfWeek().getValue();
        return hour >= 8 && hour < 20 && dayOfWeek >= 1 && dayOfWeek <= 5;
    }


    public void divideByCdc(Cdc cdc) {
        // The divisor curve is extended in place and may grow; values are paired by index from
        // the divisor's point at this curve's start, so both curves must share the step.
        cdc.extendCdc(cdcDateDebut, cdcDateFin, null);
        int offset = cdc.getReducedStartDateIndex(cdcDateDebut);
        for (int i = 0; i < cdcPuissances.size(); i++) {
            // A missing value on either side or a zero divisor gives null, e.g. 10 / 4 gives 2.5
            // and 10 / 0 gives null.
            if (cdcPuissances.get(i) != null && cdc.cdcPuissances.get(i + offset) != null && cdc.cdcPuissances.get(i + offset) != 0) {
                cdcPuissances.set(i, cdcPuissances.get(i) / cdc.cdcPuissances.get(i + offset));
            } else {
                cdcPuissances.set(i, null);
            }
        }
    }

    /**
     * Scales each present value; missing points stay null.
     */
    public void multiplyBy(Double factor) {
        cdcPuissances.replaceAll(v -> v != null ? v * factor : null);
    }

    /**
     * Computes the point count, and when it is positive sets step and bounds and fills every point
     * with defaultValue before generating the dates. With a count of 0 or less none of these
     * fields change, but initCurve still runs. Any exception comes out wrapped in a
     * BusinessException.
     */
    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        try {
            int nbPoints = calculerNbPoints(pas, debut, fin);
            if (nbPoints > 0) {
                cdcDates = new java.util.ArrayList<>(nbPoints);
                cdcPuissances = new ArrayList<>(Collections.nCopies(nbPoints, defaultValue));
                // Normalize dates in Paris zone by converting provided zoned dates to Paris zone
                cdcDateDebut = debut.withZoneSameInstant(ZoneId.of("Europe/Paris"));
                cdcDateFin = fin.withZoneSameInstant(ZoneId.of("Europe/Paris"));
                cdcPas = pas;

                // Generates exactly nbPoints dates and resets the end to the last of them, e.g.
                // hourly from 00:00 to 02:40 gives 4 points and an end of 03:00.
                reconstruireDates(nbPoints);
            }
            // Creates a curve only when none is attached, so an existing curve keeps its bytes.
            initCurve();
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Maps each listed step to its fixed length; any other step leaves the result null.
     */
    public Duration calculerIntervalle(StepEnum pas) {
        Duration interval = null;
        switch (pas) {
            case Horaire:
                interval = Duration.ofHours(1);
                break;
            case SemiHoraire:
                interval = Duration.ofMinutes(30);
                break;
            case DixMinutes:
                interval = Duration.ofMinutes(10);
                break;
            case CinqMinutes:
                interval = Duration.ofMinutes(5);
                break;
            case Journalier:
                interval = Duration.ofDays(1);
                break;
            default:

        }
        return interval;
    }

    /**
     * Used as the divisor that turns a sum of values into value-hours. Journalier also maps to 1,
     * and a step without a case gives 0.
     */
    public static int calculerNbPtsParHeure(StepEnum pas) {
        int n = 0;
        switch (pas) {
            case Horaire:
                n = 1;
                break;
            case Journalier:
                n = 1;
                break;
            case SemiHoraire:
                n = 2;
                break;
            case DixMinutes:
                n = 6;
                break;
            case CinqMinutes:
                n = 12;
                break;
            case QuinzeMinutes:
                n = 4;
                break;
            default:

        }
        return n;
    }

    /**
     * Rebuilds the dates from the start up to the end inclusive at the current step, so the date
     * count follows the bounds rather than the values. For daily steps, every date after the first
     * is set to midnight.
     */
    public void reconstruireDates() {
        StepEnum pas = cdcPas;
        ZonedDateTime dateCourante = cdcDateDebut;
        // Reconstruire la liste des dates de la courbe
        cdcDates = new ArrayList<>();
        while (dateCourante.isBefore(cdcDateFin) || dateCourante.isEqual(cdcDateFin)) {
            cdcDates.add(dateCourante);
            if (pas != StepEnum.Journalier) {
                dateCourante = dateCourante.plusMinutes(pas.getDurationInMinutes());
            } else {
                dateCourante = dateCourante.plusDays(1).withHour(0).withMinute(0);
            }
        }
    }

    /**
     * Builds exactly n dates at start plus i steps; each element depends only on its index and the
     * collector keeps encounter order, so the parallel stream still yields ascending dates. n must
     * be at least 1, or reading the last element throws.
     */
    public void reconstruireDates(int n) {
        cdcDates = IntStream.range(0, n)
                .parallel()
                .mapToObj(i -> {
                    if (cdcPas != StepEnum.Journalier) {
                        // Minutes are added on the instant line, so spacing stays even through a
                        // DST change while local clock times jump.
                        return cdcDateDebut.plusMinutes(i * (long) cdcPas.getDurationInMinutes());
                    } else {
                        // Unlike the no-argument version, the first daily date is also set to
                        // midnight.
                        return cdcDateDebut.plusDays(i).withHour(0).withMinute(0);
                    }
                })
                .collect(Collectors.toCollection(() -> new ArrayList<>(n)));

        cdcDateFin = cdcDates.get(cdcDates.size() - 1);

        // Keeps an attached curve's end in line with the new last point.
        if (curve != null) {
            curve.setEndDate(cdcDateFin);
        }
    }

    /**
     * Sub-daily steps use real elapsed hours, so DST days come out right: a 24-hour range at 30
     * minutes gives 24 × 48 / 24 + 1 = 49 points, and a 23-hour spring day gives 47. Daily steps
     * count whole calendar days plus one, e.g. the 1st to the 3rd at midnight gives 3. A step
     * without a case leaves division at 0 and yields 1.
     */
    public int calculerNbPoints(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        int division = 0, i = 0, nbPoints;
        ZonedDateTime datecourante = debut;
        switch (pas) {
            case Horaire:
                division = 24;
                break;
            case SemiHoraire:
                division = 48;
                break;
            case DixMinutes:
                division = 144;
                break;
            case CinqMinutes:
                division = 288;
                break;
            case Journalier:
                long daysBetween = ChronoUnit.DAYS.between(debut, fin);
                nbPoints = Math.round(daysBetween + 1);
                return nbPoints;
            case QuinzeMinutes:
                division = 96;
                break;
            default:
                ;
        }
        try {
            ZonedDateTime dateDebut = Optional.ofNullable(debut).orElseThrow(() -> new BusinessException("Date de début non renseignée pour générer une CDC"));
            ZonedDateTime dateFin = Optional.ofNullable(fin).orElseThrow(() -> new BusinessException("Date de fin non renseignée pour générer une CDC"));
            float hours = (dateFin.toEpochSecond() - dateDebut.toEpochSecond()) / 3600f;
            nbPoints = Math.round(hours * division / (float) 24.0) + 1;
        } catch (Exception e) {
            // Fallback from milliseconds when the main computation throws. Every hour stepped on a
            // late-March Sunday lowers i, every such hour in October raises it, and i times
            // points-per-hour is then added.
            long differenceInMillis = ChronoUnit.MILLIS.between(debut, fin);
            double differenceInDays = differenceInMillis / (1000.0 * 60 * 60 * 24);
            nbPoints = (int) Math.round(differenceInDays * division) + 1;
            while (datecourante.isBefore(fin)) {
                if (this.isChgtHeureMars(datecourante)) {
                    i--;
                } else if (this.isChgtHeureOctobre(datecourante)) {
                    i++;
                }
                datecourante = datecourante.plusHours(1);
            }
            nbPoints += i * (division / 24);
        }
        return nbPoints;
    }

    /**
     * True for any time on a Sunday after the 24th of March, in the date's own zone; the hour is
     * not checked.
     */
    private boolean isChgtHeureMars(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 3 && date.getDayOfMonth() > 24;
    }

    /**
     * True for any time on a Sunday after the 24th of October, in the date's own zone; the hour is
     * not checked.
     */
    private boolean isChgtHeureOctobre(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 10 && date.getDayOfMonth() > 24;
    }

    @SuppressWarnings("unused")
    private OffsetDateTime calculerDateDebutOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {
        date = date.minus(offset);

        if (this.isChgtHeureOctobre(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(2));
        }
        if (this.isChgtHeureMars(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        }
        return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
    }

    @SuppressWarnings("unused")
    private OffsetDateTime calculerDateFinOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {
        date = date.minus(offset);
        if (this.isChgtHeureOctobre(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        }

        if (this.isChgtHeureMars(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime().minusMinutes(date.getMinute()).minus(offset), ZoneOffset.ofHours(1));
        }
        return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
    }

    /**
     * Writes 8 bytes per value, least significant byte first, from the IEEE-754 bits, e.g. 1.0
     * (bits 0x3FF0000000000000) becomes 00 00 00 00 00 00 F0 3F. Null is written as NaN.
     */
    public static byte[] convertDoublesToBytes(List<Double> values) {
        byte[] bytes = new byte[values.size() * 8];
        for (int i = 0; i < values.size(); i++) {
            Double currentValue = values.get(i);
            long value = currentValue != null ? Double.doubleToLongBits(currentValue) : Double.doubleToLongBits(Double.NaN);
            for (int j = 0; j < 8; j++) {
                bytes[i * 8 + j] = (byte) ((value >> (j * 8)) & 0xFF);
            }
        }
        return bytes;
    }

    /**
     * Reverses convertDoublesToBytes; any NaN, including one that was a real value, comes back as
     * null. The byte length must be a multiple of 8, or the last partial group reads past the
     * array.
     */
    public static List<Double> convertBytesToDoubles(byte[] bytes) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += 8) {
            long value = 0;
            for (int j = 0; j < 8; j++) {
                // Masking with 0xFF stops sign extension: byte F0 is -16 and would otherwise set
                // all 64 bits once widened to long.
                value |= ((long) (bytes[i + j] & 0xFF)) << (j * 8);

            }
            double doubleValue = Double.longBitsToDouble(value);
            if (Double.isNaN(doubleValue)) {
                values.add(null); // Replace NaN with null
            } else {
                values.add(doubleValue);
            }
        }
        return values;
    }

    /**
     * The first argument is the later date. Both local date-times are converted with the same
     * current offset, so the difference is the wall-clock gap, e.g. 00:30 minus 00:00 is 1,800,000
     * ms and gives SemiHoraire.
     */
    private StepEnum getStepEnum(ZonedDateTime start, ZonedDateTime end) {
        // Compare local date-times using the current system offset
        long diff = start.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli() - end.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli();
        // Only these six differences are allowed.
        if (diff == 60 * 60 * 1000) {
            return StepEnum.Horaire;
        } else if (diff == 5 * 60 * 1000) {
            return StepEnum.CinqMinutes;
        } else if (diff == 30 * 60 * 1000) {
            return StepEnum.SemiHoraire;
        } else if (diff == 10 * 60 * 1000) {
            return StepEnum.DixMinutes;
        } else if (diff == 15 * 60 * 1000) {
            return StepEnum.QuinzeMinutes;
        } else if (diff == 24 * 60 * 60 * 1000) {
            return StepEnum.Journalier;
        }
        throw new BusinessException("Invalid step");
    }

    /**
     * Changes one of the two series in place; when both steps have the same duration, cdc1 is the
     * one converted.
     */
    public static void unifyStep(Cdc cdc1, Cdc cdc2) {
        StepEnum step1 = cdc1.getCdcPas();
        StepEnum step2 = cdc2.getCdcPas();

        // Convert the curve with the longer step to the shorter step
        if (step1.getDurationInMinutes() < step2.getDurationInMinutes()) {
            changerPas(cdc2, step1);
        } else {
            changerPas(cdc1, step2);
        }
    }

    /**
     * Changes the given series in place and returns it. Values are regrouped by the ratio of
     * points per hour, and the count is then fitted to the bounds. Daily conversions go to
     * changerPasJournalier.
     */
    public static Cdc changerPas(Cdc cdc, StepEnum stepEnum) {
        StepEnum oldStep = cdc.getCdcPas();

        // Between QuinzeMinutes and DixMinutes, go through CinqMinutes first
        if (oldStep == StepEnum.QuinzeMinutes && stepEnum == StepEnum.DixMinutes || oldStep == StepEnum.DixMinutes && stepEnum == StepEnum.QuinzeMinutes) {
            // 10 minutes to 15 would need a factor of 6 / 4, which integer division truncates to
            // 1; through CinqMinutes the factors are 2 and then 3.
            cdc = changerPas(cdc, StepEnum.CinqMinutes);
            oldStep = StepEnum.CinqMinutes;
        }

        if (oldStep == StepEnum.Journalier || stepEnum == StepEnum.Journalier) {
            return changerPasJournalier(cdc, stepEnum);
        }

        // Calculate the number of points per hour for both old and new steps
        int oldPNumber = calculerNbPtsParHeure(oldStep);
        int newPNumber = calculerNbPtsParHeure(stepEnum);

        if (cdc.getCurve() != null) {
            cdc.getCurve().setStep(stepEnum);
        }
        cdc.setCdcPas(stepEnum);
        List<Double> puissances = cdc.getCdcPuissances();
        List<Double> newPuissances = new ArrayList<>();

        // Calculate the total number of minutes in the CDC
        long totalMinutes = ChronoUnit.MINUTES.between(cdc.getCdcDateDebut(), cdc.getCdcDateFin());
        // E.g. 00:00 to 23:30 is 1410 minutes, so hourly expects 1410 / 60 + 1 = 24 values and 10
        // minutes expects 142.
        int newPointCount = (int) (totalMinutes / stepEnum.getDurationInMinutes()) + 1; // Expected number of values

        if (newPNumber < oldPNumber) {
            // Downsampling: average the non-null values of each group
            int conversionFactor = oldPNumber / newPNumber;
            for (int i = 0; i < puissances.size(); i += conversionFactor) {
                double sum = 0;
                int count = 0;
                for (int j = 0; j < conversionFactor && (i + j) < puissances.size(); j++) {
                    if (puissances.get(i + j) != null) {
                        sum += puissances.get(i + j);
                        count++;
                    }
                }
                if (count == 0) {
                    newPuissances.add(null);
                } else {
                    newPuissances.add(sum / count);
                }
            }
        } else if (newPNumber > oldPNumber) {
            // Upsampling: repeat each value for every new point
            int conversionFactor = newPNumber / oldPNumber;
            for (Double value : puissances) {
                for (int j = 0; j < conversionFactor; j++) {
                    newPuissances.add(value);
                }
            }
        } else {
            // Same step size, so just copy the values
            newPuissances.addAll(puissances);
        }

        // Ensure the newPuissances size matches the expected number of values
        if (newPuissances.size() > newPointCount) {
            newPuissances = newPuissances.subList(0, newPointCount); // Truncate extra values
        } else if (newPuissances.size() < newPointCount) {
            // Extend with the last value if values are missing
            while (newPuissances.size() < newPointCount) {
                // Pads with the last value of the old list.
                newPuissances.add(puissances.get(puissances.size() - 1)); // Pad with last value
            }
        }

        // Set the new values and reconstruct dates
        cdc.setCdcPuissances(newPuissances);
        // Keeps the start and sets the end from the value count.
        cdc.reconstruireDates(newPuissances.size());

        // Update curve bin data
        if (cdc.getCurve() != null && cdc.getCurve().getBinaryCurve() != null) {
            cdc.getCurve().getBinaryCurve().setData(convertDoublesToBytes(newPuissances));
            cdc.getCurve().setStartDate(cdc.getCdcDateDebut());
            cdc.getCurve().setEndDate(cdc.getCdcDateFin());
        }

        return cdc;
    }

    /**
     * To daily, each day's points, from the current one until 23:59 of the same local date, are
     * averaged without the nulls. Going the other way, each daily value is repeated once per new
     * step up to the same time the next day, so an hourly spring DST day gets 23 slots. The dates
     * are then rebuilt from the bounds.
     */
    private static Cdc changerPasJournalier(Cdc cdc, StepEnum newStep) {
        StepEnum oldStep = cdc.getCdcPas();
        List<Double> puissances = cdc.getCdcPuissances();
        List<Double> newPuissances = new ArrayList<>();
        if (cdc.getCurve() != null) {
            cdc.getCurve().setStep(newStep);
        }
        cdc.setCdcPas(newStep);

        if (newStep == StepEnum.Journalier && oldStep == StepEnum.Journalier) {
            newPuissances.addAll(puissances);
        } else if (newStep == StepEnum.Journalier) {
            for (int i = 0; i < puissances.size(); i++) {
                ZonedDateTime indexStartDate = cdc.getCdcDates().get(i);
                ZonedDateTime indexEndDate = cdc.getCdcDates().get(i).withHour(23).withMinute(59);
                double sum = 0;
                int count = 0;
                while (i < puissances.size() && indexStartDate.isBefore(indexEndDate)) {
                    if (puissances.get(i) != null) {
                        sum += puissances.get(i);
                        count++;
                    }
                    // At the day's last point, e.g. 23:30 for 30 minutes, one more step passes
                    // 23:59, so only the date moves and the loop ends without consuming the next
                    // day's first point.
                    if ((i + 1) < puissances.size() && indexStartDate.plusMinutes(oldStep.getDurationInMinutes()).isBefore(indexEndDate)) {
                        indexStartDate = cdc.getCdcDates().get(i + 1);
                        i++;

                    } else {
                        indexStartDate = indexStartDate.plusMinutes(oldStep.getDurationInMinutes());
                    }
                }
                if (count == 0) {
                    newPuissances.add(null);
                } else {
                    newPuissances.add(sum / count);
                }
            }
        } else if (oldStep == StepEnum.Journalier) {
            for (int i = 0; i < puissances.size(); i++) {
                ZonedDateTime indexStartDate = cdc.getCdcDates().get(i);
                ZonedDateTime indexEndDate = cdc.getCdcDates().get(i).plusDays(1);
                while (indexStartDate.isBefore(indexEndDate)) {
                    newPuissances.add(puissances.get(i));
                    indexStartDate = indexStartDate.plusMinutes(newStep.getDurationInMinutes());
                }
            }
            // Moves the end to the last slot of the final day, e.g. a final day at 00:00 going
            // hourly ends at 23:00.
            cdc.setCdcDateFin(cdc.getCdcDateFin().plusDays(1).minusMinutes(newStep.getDurationInMinutes()));
        }

        cdc.setCdcPuissances(newPuissances);
        cdc.reconstruireDates();
        return cdc;
    }


    /**
     * True when either series is empty, when the ranges overlap, or when the gap between one end
     * and the other start is at most the smaller step. E.g. hourly ending 10:00 and 30 minutes
     * starting 10:30 give a 30-minute gap, so true; starting 11:00 gives false.
     */
    public boolean datesAreContinuous(Cdc cdc) {
        // If either CDC is empty, consider them continuous
        if (this.cdcDates.isEmpty() || cdc.getCdcDates().isEmpty()) {
            return true;
        }

        ZonedDateTime startDate1 = cdcDates.get(0);
        ZonedDateTime endDate1 = cdcDates.get(cdcDates.size() - 1);
        ZonedDateTime startDate2 = cdc.getCdcDates().get(0);
        ZonedDateTime endDate2 = cdc.getCdcDates().get(cdc.getCdcDates().size() - 1);

        // Get the lower step between the two CDCs
        int lowerStepDurationInMinutes = Math.min(this.cdcPas.getDurationInMinutes(), cdc.getCdcPas().getDurationInMinutes());
        Duration lowerStep = Duration.ofMinutes(lowerStepDurationInMinutes);

        // Check for overlaps
        boolean overlapOrContinuousWithLowerStep = endDate1.isAfter(startDate2) && startDate1.isBefore(endDate2);

        // Check for continuity within one lower step
        Duration gapAfter = Duration.between(endDate1, startDate2);
        Duration gapBefore = Duration.between(endDate2, startDate1);
        boolean continuousAfter = !gapAfter.isNegative() && gapAfter.compareTo(lowerStep) <= 0;
        boolean continuousBefore = !gapBefore.isNegative() && gapBefore.compareTo(lowerStep) <= 0;

        // Return true if there's overlap, or the gap between is less than or equal to the lower step
        return overlapOrContinuousWithLowerStep || continuousAfter || continuousBefore;
    }

    /**
     * Merge a CDC into this one without checking date continuity.
     * This CDC is extended to cover the given one, added points get the default value,
     * and non-null values of the given CDC overwrite the existing ones.
     *
     * @param cdc a CDC to merge.
     * @param defaultValue the value of the points added by the extension.
     */
    public void mergeCdcAndIgnoreDiscontinuity(Cdc cdc, Double defaultValue) {
        extendCdc(cdc.getCdcDateDebut(), cdc.getCdcDateFin(), defaultValue);

        // The lookups run after the extension, and values are paired by offset from startIndex, so
        // both series must share step and grid. E.g. hourly [1, 2, 3] from 00:00 merged with
        // [null, 5] from 02:00 becomes [1, 2, 3, 5].
        int startIndex = getReducedStartDateIndex(cdc.getCdcDateDebut());
        int lastIndex = getReducedEndDateIndex(cdc.getCdcDateFin());

        IntStream.range(startIndex, lastIndex + 1)
                .parallel()
                .forEach(i -> {
                    if (cdc.getCdcPuissances().get(i - startIndex) != null) {
                        this.cdcPuissances.set(i, cdc.getCdcPuissances().get(i - startIndex));
                    }
                });
        // Needs a curve with a BinaryCurve; bounds and totals are not recomputed here.
        curve.getBinaryCurve().setData(convertDoublesToBytes(this.cdcPuissances));
    }

    public void mergeCdcAndIgnoreDiscontinuity(Cdc cdc) {
        mergeCdcAndIgnoreDiscontinuity(cdc, null);
    }

    public void mergeCdc(Cdc cdc) {
        mergeCdc(cdc, true);
    }

    /**
     * Merge two CDCs if their dates are continuous.
     * If dates are not continuous, throw an exception.
     * On common dates, the new value is kept if overwrite is set and it is not null,
     * or if the existing value is null.
     *
     * @param cdc      the CDC to merge.
     * @param overwrite if true, the new values will overwrite the existing values.
     */
    public void mergeCdc(Cdc cdc, boolean overwrite) {
        List<Double> newCoeffs = cdc.getCdcPuissances();
        List<Double> existingCoeffs = this.cdcPuissances;
        List<ZonedDateTime> newDates = cdc.getCdcDates();
        List<ZonedDateTime> existingDates = this.cdcDates;

        // Steps are compared by id; unifyStep may change either series, so all four lists are read
        // again afterwards.
        if (!Objects.equals(this.cdcPas.getId(), cdc.getCdcPas().getId())) {
            unifyStep(this, cdc);
            // Update lists after unification
            newCoeffs = cdc.getCdcPuissances();
            existingCoeffs = this.cdcPuissances;
            newDates = cdc.getCdcDates();
            existingDates = this.cdcDates;
        }

        // Check if dates are continuous
        if (!datesAreContinuous(cdc)) {
            throw new BusinessException("Discontinuous dates detected.");
        }

        List<Double> mergedCoeffs = new ArrayList<>();
        List<ZonedDateTime> mergedDates = new ArrayList<>();

        int newIndex = 0, existingIndex = 0;

        // Merging process
        while (newIndex < newDates.size() && existingIndex < existingDates.size()) {
            ZonedDateTime newDate = newDates.get(newIndex);
            ZonedDateTime existingDate = existingDates.get(existingIndex);

            if (newDate.isBefore(existingDate)) {
                mergedDates.add(newDate);
                mergedCoeffs.add(newCoeffs.get(newIndex));
                newIndex++;
            } else if (newDate.isAfter(existingDate)) {
                mergedDates.add(existingDate);
                mergedCoeffs.add(existingCoeffs.get(existingIndex));
                existingIndex++;
            } else {
                // Dates are equal, apply overwrite logic
                mergedDates.add(newDate);
                // E.g. existing 3 and new 5 keep 3 without overwrite and take 5 with it; an
                // existing null always takes the new value, even a null one.
                if (overwrite && newCoeffs.get(newIndex) != null || existingCoeffs.get(existingIndex) == null) {
                    mergedCoeffs.add(newCoeffs.get(newIndex));
                } else {
                    mergedCoeffs.add(existingCoeffs.get(existingIndex));
                }
                newIndex++;
                existingIndex++;
            }
        }

        // Add remaining values from the new list
        while (newIndex < newDates.size()) {
            mergedDates.add(newDates.get(newIndex));
            mergedCoeffs.add(newCoeffs.get(newIndex));
            newIndex++;
        }

        // Add remaining values from the existing list
        while (existingIndex < existingDates.size()) {
            mergedDates.add(existingDates.get(existingIndex));
            mergedCoeffs.add(existingCoeffs.get(existingIndex));
            existingIndex++;
        }

        // Update internal state with the merged lists
        this.cdcDates = mergedDates;
        this.cdcPuissances = mergedCoeffs;
        // Needs a curve with a BinaryCurve.
        this.curve.getBinaryCurve().setData(convertDoublesToBytes(mergedCoeffs));
        this.setStartEndDates();
        // Replaces the merged date list with an evenly spaced grid over the merged bounds at the
        // current step.
        this.reconstruireDates();
        this.cdcPuissances = mergedCoeffs;
        this.calculateCurveTotals();
    }

    public void setStartEndDates() {
        setStartEndDates(cdcDates);
    }

    /**
     * Only curves of type CDC are processed. The values are decoded again, which may rewrite the
     * curve's step, and each volume is a sum divided by points per hour, e.g. one day of 30-minute
     * values of 2 gives 96 / 2 = 48.
     */
    public static void calculateCurveTotals(Curve inpCurve) {
        if (inpCurve == null || inpCurve.getCurveType() != CurveTypeEnum.CDC) {
            return;
        }

        Cdc cdc = new Cdc(inpCurve);
        inpCurve.setTotalVolume(cdc.getSum() / Cdc.calculerNbPtsParHeure(cdc.getCdcPas()));
        inpCurve.setAnnualVolume(cdc.getSumLastYear() / Cdc.calculerNbPtsParHeure(cdc.getCdcPas()));
    }

    /**
     * Same formulas as the static version, but read from the values already held, without decoding
     * the bytes.
     */
    public void calculateCurveTotals() {
        if (curve == null || curve.getCurveType() != CurveTypeEnum.CDC) {
            return;
        }
        curve.setTotalVolume(this.getSum() / calculerNbPtsParHeure(cdcPas));
        curve.setAnnualVolume(this.getSumLastYear() / calculerNbPtsParHeure(cdcPas));
    }

    /**
     * Calculate the annual volume of the CDC.
     * @return The annual volume of the CDC.
     */
    public Double calculateHistoricalAnnualEnergyVolume() {
        // More than 395 days of history sums a window from 395 days before the end, set to
        // midnight, up to 30 days before the end, about one year. Shorter histories scale the
        // whole sum, e.g. 73 days gives a ratio of 5.
        boolean hasEnoughHistory = cdcDateFin.isAfter(cdcDateDebut.plusDays(395));
        if (hasEnoughHistory) {
            return getSum(cdcDateFin.minusDays(395).withHour(0).withMinute(0), cdcDateFin.minusDays(30)) / calculerNbPtsParHeure(cdcPas);
        } else {
            // divide by number of days then multiply by 365 = x / nbJours * 365 = x * (365 / nbJours)
            double ratio = 365.0 / ChronoUnit.DAYS.between(cdcDateDebut, cdcDateFin);
            return (getSum() / calculerNbPtsParHeure(cdcPas)) * ratio;
        }
    }

    /**
     * The curve's bounds only widen: its start becomes the earlier of the first date and its
     * current start, and likewise for the end. The bounds are then copied back into the Paris
     * zone, so curve must be set and dates non-empty.
     */
    public void setStartEndDates(List<ZonedDateTime> dates) {
        if (curve.getStartDate() != null) {
            curve.setStartDate(dates.get(0).isBefore(curve.getStartDate()) ? dates.get(0) : curve.getStartDate());
        } else {
            curve.setStartDate(dates.get(0));
        }
        if (curve.getEndDate() != null) {
            curve.setEndDate(dates.get(dates.size() - 1).isAfter(curve.getEndDate()) ? dates.get(dates.size() - 1) : curve.getEndDate());
        } else {
            curve.setEndDate(dates.get(dates.size() - 1));
        }
        cdcDateDebut = curve.getStartDate().withZoneSameInstant(ZoneId.of("Europe/Paris"));
        cdcDateFin = curve.getEndDate().withZoneSameInstant(ZoneId.of("Europe/Paris"));

    }

    // GETTERS AND SETTERS

    public ZonedDateTime getCdcDateDebut() {
        return cdcDateDebut;
    }

    public void setCdcDateDebut(ZonedDateTime cdcDateDebut) {
        this.cdcDateDebut = cdcDateDebut;
    }

    public ZonedDateTime getCdcDateFin() {
        return cdcDateFin;
    }

    public void setCdcDateFin(ZonedDateTime cdcDateFin) {
        this.cdcDateFin = cdcDateFin;
    }

    public StepEnum getCdcPas() {
        return cdcPas;
    }

    public void setCdcPas(StepEnum cdcPas) {
        this.cdcPas = cdcPas;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this series.
     */
    public List<ZonedDateTime> getCdcDates() {
        return cdcDates;
    }

    public void setCdcDates(List<ZonedDateTime> cdcDates) {
        this.cdcDates = cdcDates;
    }

    /**
     * Returns the internal list itself; sumCdcs writes its results through this reference.
     */
    public List<Double> getCdcPuissances() {
        return cdcPuissances;
    }

    /**
     * The new list must match cdcDates in length and order; the bytes in curve are not updated.
     */
    public void setCdcPuissances(List<Double> cdcPuissances) {
        this.cdcPuissances = cdcPuissances;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Boolean getErreurBin() {
        return erreurBin;
    }

    public void setErreurBin(Boolean erreurBin) {
        this.erreurBin = erreurBin;
    }

    public Long getCrbId() {
        return crbId;
    }

    public void setCrbId(Long crbId) {
        this.crbId = crbId;
    }

    /**
     * Builds a curve only when none exists, links its BinaryCurve back to it, and copies the
     * current values, step and bounds into it.
     */
    public void initCurve() {
        if (curve == null) {
            curve = new Curve();
            curve.setBinaryCurve(new BinaryCurve());
            curve.getBinaryCurve().setCurve(curve);
            curve.getBinaryCurve().setData(convertDoublesToBytes(cdcPuissances));
            curve.setStep(cdcPas);
            curve.setStartDate(cdcDateDebut);
            curve.setEndDate(cdcDateFin);
        }
    }

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    public BinaryCurve getBinaryCurve() {
        return binaryCurve;
    }

    public void setBinaryCurve(BinaryCurve binaryCurve) {
        this.binaryCurve = binaryCurve;
    }

}

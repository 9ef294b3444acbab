/*
 * Holds a regular time series: ZonedDateTime points at one StepEnum step, plus an index-aligned
 * list of Double values in which null marks a missing point. Alongside it sits a Curve whose
 * BinaryCurve stores the values as 8 little-endian bytes each, with NaN standing for null.
 * Constructors build the grid through remplirCdc, which counts points with calculerNbPoints,
 * generates dates with reconstruireDates(int) and creates the Curve with initCurve. Reshaping
 * methods (extendCdc, reduceCdc, changerPas, the merges, projectCdc) rewrite cdcDates and
 * cdcPuissances and then re-derive the bounds through setStartEndDates or reconstruireDates; the
 * statistics turn a date range into an index range with getReducedStartDateIndex and
 * getReducedEndDateIndex. Gap-filling helpers replace missing values from the same time one or
 * more weeks away, or from the nearest other holiday in joursFeries, with holiday and peak tests
 * reading a point's time minus one step or Europe/Paris wall-clock time.
 */
package org.cyberix.model.rfp;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.chrono.ChronoZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.cyberix.admin.exception.BusinessException;

/**
 * Most methods change the instance in place and index cdcDates and cdcPuissances together, so any
 * operation that changes one list's length has to rebuild or trim the other to match.
 */
public class Cdc {

    /**
     * remplirCdc and setStartEndDates convert the bounds into this zone, isPeakHour reads hours in
     * it, and the gap-filling code uses it to turn shifted wall-clock times back into
     * ZonedDateTime values.
     */
    private static final ZoneId currentZoneId = ZoneId.of("Europe/Paris");
    //date début / Date fin
    private ZonedDateTime cdcDateDebut;
    /**
     * Inclusive bounds of the series; after remplirCdc or reconstruireDates(int), cdcDateFin is
     * the last generated point, which need not be the requested end.
     */
    private ZonedDateTime cdcDateFin;
    //pas de la courbe
    private StepEnum cdcPas;
    //liste des dates de la courbe
    private List<ZonedDateTime> cdcDates ;
    //liste des puissances de la courbe
    private List<Double> cdcPuissances = new ArrayList<>();
    //libellé de la cdc
    private String libelle;
    private Boolean erreurBin;
    private Long crbId;



    /**
     * Only initCurve, the list constructor, getReducedCdc, changerPas between sub-daily steps and
     * the merge methods write this curve's byte data. extendCdc, reduceCdc, multiplyBy,
     * incrementValue, divideByCdc and applyMethod change only the lists.
     */
    private Curve curve;

    /**
     * Set only by recopier, to the copy's duplicated BinaryCurve.
     */
    private BinaryCurve binaryCurve;

    public static final int PAS_AMORCE = 5;


    /**
     * Leaves step, bounds, dates and curve null and the values empty; recopier and getReducedCdc
     * fill the fields directly afterwards.
     */
    public Cdc() {
    }

    /**
     * The step is read from the first two dates and every later gap must match it; the given lists
     * become the instance's lists as they are, without copying.
     */
    public Cdc(List<ZonedDateTime> dates, List<Double> puissances) {
        // Must run before remplirCdc because it sets cdcPas, the step passed on the call below;
        // fewer than two dates throw.
        checkDiscontinuity(dates);
        if (dates.size() != puissances.size()) {
            throw new BusinessException("Dates and puissances lists should have the same size");
        }
        // remplirCdc sets the bounds in Europe/Paris and creates the Curve with zero-filled bytes;
        // the date grid it builds is then replaced by the caller's dates.
        remplirCdc(cdcPas, dates.get(0), dates.get(dates.size() - 1));
        this.cdcDates = dates;
        this.cdcPuissances = puissances;
        // The curve tested here is the one initCurve has just created, so its bytes are rewritten
        // from the real values.
        if(curve != null && curve.getBinaryCurve() != null) {
            curve.getBinaryCurve().setData(convertDoublesToBytes(cdcPuissances));
        }
    }

    /**
     * Throws a BusinessException at the first gap that differs from the step of the first pair;
     * the message names the whole first-to-last period rather than the gap.
     */
    private void checkDiscontinuity(List<ZonedDateTime> dates) {
        if(dates.size() < 2){
            throw new BusinessException("Not enough dates to determine step");
        }

        // Passing the later date first makes the difference positive; for example 00:15 and 00:00
        // give 900000 milliseconds, QuinzeMinutes.
        cdcPas = getStepEnum(dates.get(1),dates.get(0));

        // Daily gaps are checked with plusDays(1), which keeps the wall-clock time, so a 23- or
        // 25-hour day at a clock change still counts as one step.
        if(cdcPas == StepEnum.Journalier){
            for (int i = 1; i < dates.size(); i++) {
                if(!dates.get(i - 1).plusDays(1).isEqual(dates.get(i))){
                    StringBuilder message = new StringBuilder("Discontinuity in dates for the period ").append(dates.get(0).toLocalDate()).append(" to ");
                    message.append(dates.get(dates.size() - 1).toLocalDate());
                    if(curve != null && curve.getCurveType() != null){
                        message.append(" for ").append(curve.getCurveType());
                    }
                    throw new BusinessException(message.toString());
                }
            }
            return;
        }

        // Sub-daily gaps are measured in real elapsed minutes against 60 divided by the points per
        // hour; QuinzeMinutes gives 4 points, so each gap must be 15 minutes.
        int n = calculerNbPtsParHeure(cdcPas);
        for (int i = 1; i < dates.size(); i++) {
            if (ChronoUnit.MINUTES.between(dates.get(i - 1), dates.get(i)) != (60 / n)) {
                StringBuilder message = new StringBuilder("Discontinuity in dates for the period ").append(dates.get(0).toLocalDate()).append(" to ");
                message.append(dates.get(dates.size() - 1).toLocalDate());
                if(curve != null && curve.getCurveType() != null){
                    message.append(" for ").append(curve.getCurveType());
                }
                throw new BusinessException(message.toString());
            }
        }
    }

    /**
     * Stored NaN values come back as null, and the constructor below may still correct the step
     * from the value count.
     */
    public Cdc(Curve curve){
        this(curve, convertBytesToDoubles(curve.getBinaryCurve().getData()));
    }

    /**
     * Estimates the step as (end - start) in minutes divided by the number of gaps between values,
     * rounded. For example, 1425 minutes over 96 values (95 gaps) gives 15. Returns null instead of throwing
     * when start is after end or no StepEnum matches.
     */
    public StepEnum getStepFromDatesAndValues(ZonedDateTime start, ZonedDateTime end, List<Double> values) {
        try {
            if (start.isAfter(end)) {
                throw new BusinessException("Start date is after end date");
            }
            long minutesDiff = ChronoUnit.MINUTES.between(start, end); // Difference in minutes
            // The divisor is the gap count, count - 1, since start and end are the first and last
            // points. For example, 30 minutes over 3 values gives 15.
            float minutesDuration = Math.round((float) minutesDiff / (values.size() - 1)); // Number of minutes per step

            // Determine the step based on the minutes duration
            try {

                return StepEnum.fromDurationInMinutes((int) minutesDuration);

            } catch (Exception ignored) {
                //ignored
            }

            return null; // Step does not match any defined StepEnum
        } catch (BusinessException e) {
            return null; // Invalid step
        }
    }


    /**
     * The step is re-derived from the curve's bounds and value count and, when it differs, written
     * back into the given curve; for example a curve marked Horaire from 00:00 to 23:45 with 96
     * values becomes QuinzeMinutes. The grid length comes from the bounds and step, not from
     * puissances, so the two lists line up only when the values cover that range at that step.
     */
    public Cdc(Curve curve, List<Double> puissances){
        StepEnum decuctedStep = getStepFromDatesAndValues(curve.getStartDate(), curve.getEndDate(), puissances);
        if(decuctedStep != null && decuctedStep != curve.getStep()){
            this.cdcPas = decuctedStep;
            curve.setStep(decuctedStep);
        }
        // this.curve is still null here, so initCurve builds a Curve that the next line replaces
        // with the given one, whose bytes stay untouched.
        remplirCdc(curve.getStep(), curve.getStartDate(), curve.getEndDate());
        this.curve = curve;
        this.cdcPuissances = puissances;
    }


    /**
     * A start after the end, or a start equal to the end with a non-daily step, returns with no
     * dates, null bounds and an empty value list; a daily step with equal bounds gives one point.
     */
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        if(debut.isAfter(fin) || (debut.isEqual(fin) && pas != StepEnum.Journalier)) {
            // We don t create an empty Cdc

            return;
        }
        remplirCdc(pas, debut, fin);
    }

    /**
     * Same guard, with every point set to defaultValue, which may be null.
     */
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        if(debut.isAfter(fin) || (debut.isEqual(fin) && pas != StepEnum.Journalier)) {
            // We don t create an empty Cdc

            return;
        }
        remplirCdc(pas, debut, fin, defaultValue);
    }


    /**
     * No guard here; avecNaN fills points with null and otherwise with 0.0. With a sub-daily step,
     * an end more than half a step before the start gives no points and leaves cdcDates null.
     */
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, boolean avecNaN) {
        remplirCdc(pas, debut, fin, avecNaN ? null : 0.0);
    }

    /**
     * Target points the source does not reach are filled with 0.0.
     */
    public Cdc projectCdc(ZonedDateTime debut, ZonedDateTime fin, StepEnum targetPas) {
        return  projectCdc(debut, fin, targetPas, false);
    }

    /**
     * Builds a fresh grid from debut to fin at targetPas and copies this curve's values into it
     * from the first common position onward. Values are not resampled, so with a different step
     * they are paired point by point rather than by date. Target points outside the source keep
     * the default: null when avecNaN is set, 0.0 otherwise.
     */
    public Cdc projectCdc(ZonedDateTime debut, ZonedDateTime fin, StepEnum targetPas,boolean avecNaN) {
        // Null bounds return this same instance, not a copy.
        if (debut == null || fin == null)
            return this;

        // Same step and bounds: recopier gives a copy with its own value list.
        if (cdcPas == targetPas && debut.equals(cdcDateDebut) && fin.equals(cdcDateFin)) {
            return recopier();
        }
        Cdc retour = new Cdc(targetPas, debut, fin, avecNaN);

        // The constructor never yields null, but it leaves cdcDates null when fin lies more than
        // half a step before debut; maxJour reads the resulting null as a day with no maximum.
        if (retour == null || retour.getCdcDates() == null) {
            return null;
        }

        int i = 0, j = 0;

        // Skips target points before this curve's first point.
        while ((i < retour.getCdcDates().size()) && retour.getCdcDates().get(i).isBefore(cdcDateDebut)) {
            i++;
        }
        // Then skips source points before the current target point.
        while ((j < cdcDates.size()) && (i < retour.getCdcDates().size()) && cdcDates.get(j).isBefore(retour.getCdcDates().get(i))) {
            j++;
        }
        // Copies one to one until either list ends; with a 15-minute source from 00:00 and a
        // target from 01:00, j stops at 4, so source values 4, 5 and onward land in target slots
        // 0, 1 and onward.
        while ((i < retour.getCdcPuissances().size()) && (j < cdcPuissances.size())) {
            retour.getCdcPuissances().set(i, cdcPuissances.get(j));
            i++;
            j++;
        }

        return retour;
    }

    /**
     * Grows the series to cover the union of its range and debut to fin, never shrinking it; new
     * points get defaultValue and this curve's step. For example, a 15-minute series starting at
     * 00:00, extended to 23:00 the day before, gains 23:00, 23:15, 23:30 and 23:45 at the front.
     * Front points step forward from debut itself, so a debut off the grid gives points offset
     * from the existing ones.
     */
    public void extendCdc(ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        // isEqual compares instants, so equal bounds expressed in another offset also return
        // early.
        if(debut.isEqual(cdcDateDebut) && fin.isEqual(cdcDateFin))
            return;
        ZonedDateTime startDate = (cdcDateDebut.isBefore(debut) || cdcDateDebut.isEqual(debut)) ? cdcDateDebut : debut;
        ZonedDateTime endDate = (cdcDateFin.isAfter(fin) || cdcDateFin.isEqual(fin)) ? cdcDateFin : fin;

        List<ZonedDateTime> newDates = new ArrayList<>();
        List<Double> newValues = new ArrayList<>();

        // Only read for sub-daily steps; daily steps advance with plusDays.
        int stepDurationInMin = cdcPas.getDurationInMinutes();

        // Extend before the start
        if (startDate.isBefore(cdcDateDebut)) {
            ZonedDateTime currentDate = startDate;
            while (currentDate.isBefore(cdcDateDebut)) {
                newDates.add(currentDate);
                newValues.add(defaultValue);
                currentDate = (cdcPas == StepEnum.Journalier) ? currentDate.plusDays(1) : currentDate.plusMinutes(stepDurationInMin);
            }
            // The old points follow the new prefix, so the combined lists stay in date order.
            newDates.addAll(cdcDates);
            newValues.addAll(cdcPuissances);
            cdcDates = newDates;
            cdcPuissances = newValues;

        } else {
            // Without a prefix, the new lists start as copies of the existing ones, and cdcDates
            // is replaced only at the end.
            newDates.addAll(cdcDates);
            newValues.addAll(cdcPuissances);
        }

        // Extend after the end
        if (endDate.isAfter(cdcDateFin)) {

            // Starts one step past the current end and includes endDate itself when it falls on
            // the grid.
            ZonedDateTime currentDate = cdcPas == StepEnum.Journalier ? cdcDateFin.plusDays(1) : cdcDateFin.plusMinutes(stepDurationInMin);
            while (!currentDate.isAfter(endDate)) {
                newDates.add(currentDate);
                newValues.add(defaultValue);
                currentDate = (cdcPas == StepEnum.Journalier) ? currentDate.plusDays(1) : currentDate.plusMinutes(stepDurationInMin);
            }
        }

        cdcDates = newDates;
        cdcPuissances = newValues;

        // Needs a non-null curve; the curve's bounds can only widen there, and cdcDateDebut and
        // cdcDateFin are then reset from them in Europe/Paris.
        setStartEndDates();
    }

    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        // Missing points default to 0.0.
        remplirCdc(pas, debut, fin, 0.0);
    }

    /**
     * Returns a new instance holding copies of the points from the first date at or after start to
     * the last date at or before end, with a fresh Curve whose bytes encode that slice and whose
     * type is left unset. The bounds are set to start and end as given, even when the first and
     * last kept points differ. A range lying between two points gives empty lists, and a range
     * beyond the data throws from the index lookups.
     */
    public Cdc getReducedCdc(ZonedDateTime start, ZonedDateTime end) {
        Cdc reducedCdc = new Cdc();
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        reducedCdc.curve = new Curve();
        reducedCdc.curve.setStartDate(start);
        reducedCdc.curve.setEndDate(end);
        reducedCdc.curve.setStep(this.cdcPas);
        reducedCdc.curve.setBinaryCurve(new BinaryCurve());
        reducedCdc.curve.getBinaryCurve().setCurve(reducedCdc.curve);
        reducedCdc.cdcDates = new ArrayList<>(this.cdcDates.subList(startIndex, endIndex + 1));
        reducedCdc.cdcPuissances = new ArrayList<>(this.cdcPuissances.subList(startIndex, endIndex + 1));
        reducedCdc.curve.getBinaryCurve().setData(convertDoublesToBytes(reducedCdc.cdcPuissances));
        reducedCdc.cdcDateDebut = start;
        reducedCdc.cdcDateFin = end;
        reducedCdc.cdcPas = this.cdcPas;
        return reducedCdc;
    }


    /**
     * Result of getCoverageStatus.
     */
    public enum CoverageStatus {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * NONE when every point in range is null, FULL when all are present and the range holds
     * exactly the expected count, PARTIAL otherwise. The expected count is the span in minutes
     * divided by the step, plus 1; for example 00:00 to 23:45 at 15 minutes gives 1425 / 15 + 1 =
     * 96. A range reaching past the series' ends is therefore PARTIAL even if every stored point
     * has a value, and a start after the last point throws instead of giving NONE.
     */
    public CoverageStatus getCoverageStatus(ZonedDateTime start, ZonedDateTime end) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);

        long expectedPoints = Duration.between(start, end).toMinutes() / this.cdcPas.getDurationInMinutes() + 1;

        // A successful lookup always gives startIndex >= 0; endIndex < startIndex happens when the
        // range falls between two points.
        if (startIndex >= 0 && endIndex >= startIndex) {

            List<Double> slice = this.cdcPuissances.subList(startIndex, endIndex + 1);

            boolean hasAtLeastOne = slice.stream().anyMatch(v -> v != null);
            if (!hasAtLeastOne) {
                return CoverageStatus.NONE;
            }

            boolean allCovered = slice.stream().allMatch(v -> v != null) && slice.size() == expectedPoints;
            return allCovered ? CoverageStatus.FULL : CoverageStatus.PARTIAL;

        }

        return CoverageStatus.NONE;

    }


    /**
     * Same checks and result as the list version.
     */
    public static Cdc sumCdcs(Cdc... cdcs) {
        return sumCdcs(List.of(cdcs));
    }

    /**
     * Null points stay null; the others are shifted by value.
     */
    public void incrementValue(Double value) {
        cdcPuissances.replaceAll(v -> v != null ? v + value : null);
    }


    /**
     * Every input is extended in place to the earliest start and latest end, with null fill,
     * before sumCdcs adds them, so the caller's instances change. All inputs must share one step
     * and have a curve; an empty list throws.
     */
    public static Cdc sumAndExtendCdcs(List<Cdc> cdcList) {
        ZonedDateTime minStartDate = cdcList.stream()
                .map(Cdc::getCdcDateDebut)
                .min(ChronoZonedDateTime::compareTo)
                .orElseThrow(() -> new BusinessException("No start date found"));

        ZonedDateTime maxEndDate = cdcList.stream()
                .map(Cdc::getCdcDateFin)
                .max(ChronoZonedDateTime::compareTo)
                .orElseThrow(() -> new BusinessException("No end date found"));

        for (Cdc cdc : cdcList) {
            cdc.extendCdc(minStartDate, maxEndDate,null);
        }
        return sumCdcs(cdcList);
    }

    /**
     * The function sees only present values; null points stay null.
     */
    public void applyMethod(Function<Double, Double> method) {
        cdcPuissances.replaceAll(v -> v != null ? method.apply(v) : null);
    }

    /**
     * Pairs values by index with no date check and passes nulls through to method, which decides
     * what they become; the sizes must match.
     */
    public void applyMethod(Cdc cdc, BiFunction<Double, Double, Double> method) {
        if(cdc.getCdcPuissances().size() != cdcPuissances.size()){
            throw new BusinessException("Cdcs have different sizes, cannot apply method");

        }

        IntStream.range(0, cdcPuissances.size())
                .forEach(i -> {
                    Double v1 = cdcPuissances.get(i);
                    Double v2 = cdc.getCdcPuissances().get(i);
                    cdcPuissances.set(i, method.apply(v1, v2));
                });
    }

    /**
     * The hour and minute of the last present point are set to 0, so a last value at 17:45 gives
     * 00:00 of that day.
     */
    public ZonedDateTime getLastNonNullValueDate(){
        for (int i = cdcPuissances.size() -1; i >= 0 ; i--) {
            if(cdcPuissances.get(i) != null){
                return cdcDates.get(i).withHour(0).withMinute(0);
            }
        }
        throw new BusinessException("No non-null value found in the CDC");
    }

    /**
     * All inputs need the same start, end (compared as instants) and step. Values are summed by
     * index with null counting as 0, so the result has no nulls; for example 2.0, null and 3.0 at
     * one index give 5.0.
     */
    public static Cdc sumCdcs(List<Cdc> cdcList) {
        if (cdcList.isEmpty()) {
            throw new BusinessException("No Cdcs to sum");
        }
        Cdc firstCdc = cdcList.get(0);
        for (Cdc cdc : cdcList) {
            if (!firstCdc.getCdcDateDebut().isEqual(cdc.getCdcDateDebut()) ||
                    !firstCdc.getCdcDateFin().isEqual(cdc.getCdcDateFin()) ||
                    firstCdc.getCdcPas() != cdc.getCdcPas()) {
                throw new BusinessException("Cdcs have different start/end dates or steps");
            }
        }
        // Passing null selects the Double overload, so the result starts all-null and every slot
        // is set below.
        Cdc sumCdc = new Cdc(firstCdc.getCdcPas(), firstCdc.getCdcDateDebut(), firstCdc.getCdcDateFin(), null);

        // Each parallel task writes only its own index with set, which does not change the list's
        // size.
        IntStream.range(0, sumCdc.getCdcPuissances().size())
                .parallel()
                .forEach(index -> {
                    double sum = 0.0;
                    for (Cdc cdc : cdcList) {
                        sum += Optional.ofNullable(cdc.getCdcPuissances().get(index)).orElse(0.0);
                    }
                    sumCdc.getCdcPuissances().set(index, sum);
                });


        return sumCdc;
    }


    /**
     * Extending first, with null fill, makes sure points exist at both ends; the lists then become
     * subList views of the extended lists. setStartEndDates only widens the curve's bounds, so the
     * bounds are set to start and end by hand afterwards.
     */
    public void reduceCdc(ZonedDateTime start, ZonedDateTime end) {
        extendCdc(start, end,null);
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        this.cdcDates = this.cdcDates.subList(startIndex, endIndex + 1);
        this.cdcPuissances = this.cdcPuissances.subList(startIndex, endIndex + 1);
        setStartEndDates();
        this.cdcDateDebut = start;
        this.cdcDateFin = end;
        this.curve.setStartDate(start);
        this.curve.setEndDate(end);
    }

    /**
     * Linear scan for the first point at or after start. It throws when all points are earlier,
     * and the message reads the curve's type, so curve must be set.
     */
    public int getReducedStartDateIndex(ZonedDateTime start) {
        for (int i = 0; i < this.cdcDates.size(); i++) {
            if (this.cdcDates.get(i).isAfter(start) || this.cdcDates.get(i).isEqual(start)) {
                return i;
            }
        }
        throw new BusinessException("Données non trouvées pour la courbe " + this.curve.getCurveType() + ", date de début: " + start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }


    /**
     * Scans backwards for the last point at or before end and throws when all points are later.
     */
    public int getReducedEndDateIndex(ZonedDateTime end) {
        for (int i = this.cdcDates.size() - 1; i >= 0; i--) {
            if (this.cdcDates.get(i).isBefore(end) || this.cdcDates.get(i).isEqual(end)) {
                return i;
            }
        }
        throw new BusinessException("Données non trouvées pour la courbe " + this.curve.getCurveType() + ", date de fin: " + end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }


    /**
     * Needs an exact instant match; a date inside the range but between two points also throws.
     */
    public int getDateIndex(ZonedDateTime date) {
        if(date.isBefore(this.cdcDateDebut) || date.isAfter(this.cdcDateFin)){
            throw new BusinessException("Date not found in the CDC");
        }

        for (int i = 0; i < this.cdcDates.size(); i++) {
            if (this.cdcDates.get(i).isEqual(date)) {
                return i;
            }
        }
        throw new BusinessException("Date not found in the CDC");
    }

    /**
     * True only when the span is strictly longer than one year; exactly one year gives false.
     */
    public boolean hasMinimumHistory(){
       return cdcDateFin.isAfter(cdcDateDebut.plusYears(1));
    }

    /**
     * Objects.equals lets a null value count missing points; Double.equals also makes NaN match
     * NaN and keeps 0.0 apart from -0.0.
     */
    public Long countIf(Double value, ZonedDateTime start, ZonedDateTime end) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        return this.cdcPuissances.subList(startIndex, endIndex + 1).stream().filter(v -> Objects.equals(v, value)).count();
    }

    /**
     * With ignoreNulls false, every point in the index range counts, present or not.
     */
    public Long count(ZonedDateTime start, ZonedDateTime end, boolean ignoreNulls) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        return this.cdcPuissances.subList(startIndex, endIndex + 1).stream().filter(v -> (!ignoreNulls || v != null)).count();
    }

    public Long count(ZonedDateTime start, ZonedDateTime end) {
        return count(start, end, false);
    }

    /**
     * Runs the index lookups over the full stored bounds.
     */
    public Long count(boolean ignoreNulls) {
        return count(this.cdcDateDebut, this.cdcDateFin, ignoreNulls);
    }

    public Long count() {
        return count(false);
    }

    public Long countIf(Double value) {
        return this.cdcPuissances.stream().filter(v -> Objects.equals(v, value)).count();
    }

    /**
     * The window runs from one year before the end to the end, both included.
     */
    public Long countIfLastYear(Double value) {
        return this.countIf(value, this.cdcDateFin.minusYears(1), this.cdcDateFin);
    }

    /**
     * Null points are skipped; an empty list gives 0.0.
     */
    public Double getSum() {
        return this.cdcPuissances.stream()
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .sum();
    }

    public Double getSum(ZonedDateTime start, ZonedDateTime end) {
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        return this.cdcPuissances.subList(startIndex, endIndex + 1).stream()
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .sum();
    }

    public Double getSumLastYear() {
        return this.getSum(this.cdcDateFin.minusYears(1), this.cdcDateFin);
    }

    /**
     * The sum always skips nulls, but the divisor includes them when ignoreNulls is false, so
     * nulls then act as 0. For example 2.0, null and 4.0 give 3.0 when ignoring nulls and 2.0
     * otherwise; with nothing to count, the result is NaN.
     */
    public Double getAverage(boolean ignoreNulls) {
        return this.getSum() / this.cdcPuissances.stream().filter(v -> (!ignoreNulls || v != null)).count();
    }

    public Double getAverage() {
        return this.getAverage(true);
    }

    /**
     * Returns 0.0 when there are no matching points, while getOffPeakAverage throws in that case.
     * With ignoreNulls = false, a null peak value counts as 0.
     */
    public Double getPeakAverage(boolean ignoreNulls) {
        return IntStream.range(0, this.cdcPuissances.size())
                .filter(i -> (!ignoreNulls || this.cdcPuissances.get(i) != null) && isPeakHour(this.cdcDates.get(i)))
                .mapToObj(i -> Optional.ofNullable(this.cdcPuissances.get(i)).orElse(0.0)).mapToDouble(Double::doubleValue).average().orElse(0.0);
    }

    public Double getPeakAverage() {
        return this.getPeakAverage(true);
    }

    /**
     * Off-peak means not isPeakHour, which includes weekends; nulls count as 0 when ignoreNulls is
     * false.
     */
    public Double getOffPeakAverage(boolean ignoreNulls) {
        return IntStream.range(0, this.cdcPuissances.size())
                .filter(i -> (!ignoreNulls || this.cdcPuissances.get(i) != null) && !isPeakHour(this.cdcDates.get(i)))
                .mapToObj(i -> Optional.ofNullable(this.cdcPuissances.get(i)).orElse(0.0)).mapToDouble(Double::doubleValue).average().orElseThrow(() -> new BusinessException("No off-peak data found"));
    }

    public Double getOffPeakAverage() {
        return this.getOffPeakAverage(true);
    }

    /**
     * Peak is Monday to Friday from 08:00 to 19:59, judged on the point's own timestamp read in
     * Europe/Paris; holidays are not excluded, and isPeak below applies a different rule.
     */
    public static boolean isPeakHour(ZonedDateTime date) {
        int hour = date.withZoneSameInstant(currentZoneId).getHour();
        int dayOfWeek = date.withZoneSameInstant(currentZoneId).getDayOfWeek().getValue();
        return hour >= 8 && hour < 20 && dayOfWeek >= 1 && dayOfWeek <= 5;
    }


    /**
     * The divisor curve is extended in place to this curve's range, and values are then paired by
     * index from the divisor's point at this curve's start. A zero, a null on either side, or a
     * missing divisor gives null.
     */
    public void divideByCdc(Cdc cdc) {
        cdc.extendCdc(this.cdcDateDebut, this.cdcDateFin,null);
        int offset = cdc.getReducedStartDateIndex(this.cdcDateDebut);
        for (int i = 0; i < this.cdcPuissances.size(); i++) {
            // Comparing the Double with 0 unboxes it, so both 0.0 and -0.0 count as zero.
            if(this.cdcPuissances.get(i) == null || cdc.cdcPuissances.get(i + offset) == null || cdc.cdcPuissances.get(i + offset) == 0){
                this.cdcPuissances.set(i, null);
                continue;
            }

            this.cdcPuissances.set(i, this.cdcPuissances.get(i) / cdc.cdcPuissances.get(i + offset));
        }
    }

    /**
     * Null points stay null.
     */
    public void multiplyBy(Double factor) {
        cdcPuissances.replaceAll(v -> v != null ? v * factor : null);
    }


    /**
     * Counts the points, fills that many copies of defaultValue, moves the bounds to Europe/Paris
     * and generates the dates, after which cdcDateFin is the last generated point. For example
     * 00:00 to 00:10 at QuinzeMinutes rounds to 2 points, so the end becomes 00:15. With no points
     * the fields stay as they were but initCurve still runs; any exception is rethrown wrapped in
     * a BusinessException.
     */
    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        int nbPoints;
        try {
            nbPoints = calculerNbPoints(pas, debut, fin);
            if (nbPoints > 0) {
                cdcDates = new ArrayList<>(nbPoints);
                cdcPuissances = new ArrayList<>(Collections.nCopies(nbPoints, defaultValue));
                cdcDateDebut = debut.withZoneSameInstant(currentZoneId);
                cdcDateFin = fin.withZoneSameInstant(currentZoneId);
                cdcPas = pas;
                reconstruireDates(nbPoints);
            }
            // Creates a Curve only when none exists yet, so an instance that already has one keeps
            // its current bytes.
            initCurve();
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Steps without a case here give null.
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
            case QuinzeMinutes:
                interval = Duration.ofMinutes(15);
                break;
            case Journalier:
                interval = Duration.ofDays(1);
                break;
            default:
                break;
        }
        return interval;
    }


    /**
     * Journalier counts as 1 point per hour, so daily sums are divided as if hourly; steps without
     * a case give 0. Callers use this to turn a sum of values into a volume, e.g. 96 quarter-hour
     * values of 10 sum to 960 and give 240.
     */
    public static int calculerNbPtsParHeure(StepEnum pas) {
        int n = 0;
        switch (pas) {
            case Horaire:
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
                break;
        }
        return n;
    }

    /**
     * Regenerates the dates from cdcDateDebut to cdcDateFin inclusive at the current step without
     * looking at cdcPuissances, so the caller must keep the end consistent with the value count.
     * Daily points after the first move to 00:00 of each following day; sub-daily points step in
     * real minutes.
     */
    public void reconstruireDates() {
        StepEnum pas = this.cdcPas;
        ZonedDateTime dateCourante = this.cdcDateDebut;
        this.cdcDates = new ArrayList<>();
        while (dateCourante.isBefore(this.cdcDateFin) || dateCourante.isEqual(this.cdcDateFin)) {
            this.cdcDates.add(dateCourante);
            if(pas != StepEnum.Journalier){
                dateCourante = dateCourante.plusMinutes(pas.getDurationInMinutes());
            } else {
                dateCourante = dateCourante.plusDays(1).withHour(0).withMinute(0);
            }
        }
    }

    /**
     * Builds exactly n dates by offset from cdcDateDebut: i steps of real minutes for sub-daily
     * steps, so spacing stays even across clock changes, or i days at 00:00 for daily. The
     * parallel stream is ordered, so collecting keeps index order. cdcDateFin then becomes the
     * last date; n = 0 throws on the empty list.
     */
    public void reconstruireDates(int n) {
        this.cdcDates = IntStream.range(0, n).parallel()
                .mapToObj(i -> {
                    if (cdcPas != StepEnum.Journalier) {
                        return cdcDateDebut.plusMinutes((long) i * cdcPas.getDurationInMinutes());
                    } else {
                        return cdcDateDebut.plusDays(i).withHour(0).withMinute(0);
                    }
                })
                .collect(Collectors.toCollection(() -> new ArrayList<>(n)));
        this.cdcDateFin = this.cdcDates.get(this.cdcDates.size() - 1);
        if(curve != null){
            curve.setEndDate(cdcDateFin);
        }
    }

    /**
     * Daily steps count calendar days inclusively, so 00:00 on day 1 to 00:00 on day 3 gives 3
     * points. Sub-daily steps convert the real elapsed time into steps, round and add 1. For
     * example 00:00 to 23:45 at 15 minutes is 23.75 hours, and 23.75 × 96 / 24 = 95, giving 96
     * points; on the day clocks go forward, the same wall-clock span is 22.75 hours and gives 92.
     */
    public int calculerNbPoints(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        int division = 0;
        int i = 0;
        ZonedDateTime datecourante = debut;
        int nbPoints;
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
                nbPoints = Math.round(daysBetween + 1.0f); // +1 to include both start and end days
                return nbPoints;
            case QuinzeMinutes:
                division = 96;
                break;
            default:
                break;
        }

        try {

            ZonedDateTime dateDebut = Optional.ofNullable(debut).orElseThrow(() -> new BusinessException("Date de début non renseignée pour générer une CDC"));
            ZonedDateTime dateFin = Optional.ofNullable(fin).orElseThrow(() -> new BusinessException("Date de fin non renseignée pour générer une CDC"));
            // Epoch seconds measure real elapsed time, whatever the offsets of the two bounds.
            float hours = (dateFin.toEpochSecond() - dateDebut.toEpochSecond()) / 3600.0f;
            nbPoints = Math.round(hours * division / 24.0f) + 1;

        } catch (Exception e) {
            // Fallback: count from the day difference, corrected for daylight saving changes
            long differenceInMillis = ChronoUnit.MILLIS.between(debut, fin);
            double differenceInDays = (double) differenceInMillis / (1000 * 60 * 60 * 24);
            nbPoints = (int) Math.round(differenceInDays * division) + 1;

            while (datecourante.isBefore(fin)) {
                if (isChgtHeureMars(datecourante)) {
                    i--;
                } else if (isChgtHeureOctobre(datecourante)) {
                    i++;
                }
                datecourante = datecourante.plusHours(1);
            }
            nbPoints = nbPoints + i * (division / 24);
        }
        return nbPoints ;
    }

    /**
     * True for every hour of any Sunday after the 24th of March, the range in which the last
     * Sunday of March always falls.
     */
    private boolean isChgtHeureMars(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 3 && date.getDayOfMonth() > 24;
    }

    /**
     * Same test for October.
     */
    private boolean isChgtHeureOctobre(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 10 && date.getDayOfMonth() > 24;
    }

    /**
     * Returns the wall-clock time of date minus offset, paired with a fixed +02:00 on the October
     * Sunday, +01:00 on the March Sunday, and otherwise the offset the JVM default zone gives that
     * wall-clock time. The change-day test is made on the unshifted date.
     */
    private OffsetDateTime calculerDateDebutOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {
        date = date.minus(offset);
        if (isChgtHeureOctobre(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(2));
        } else if (isChgtHeureMars(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        } else {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
        }
    }

    /**
     * Counterpart of the start version, with +01:00 on both change days; on the March Sunday the
     * minutes are dropped and offset is subtracted a second time.
     */
    private OffsetDateTime calculerDateFinOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {
        date = date.minus(offset);
        if (isChgtHeureOctobre(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        } else if (isChgtHeureMars(date.plus(offset))) {
            return OffsetDateTime.of(date.toLocalDateTime().minusMinutes(date.getMinute()).minus(offset), ZoneOffset.ofHours(1));
        } else {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
        }
    }

    /**
     * Each value takes 8 bytes, least significant first, with null written as NaN; for example
     * 1.0, whose bits are 0x3FF0000000000000, becomes 00 00 00 00 00 00 F0 3F.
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
     * Reverses convertDoublesToBytes and turns every NaN into null, so a stored NaN and a null
     * both read back as null; a length that is not a multiple of 8 throws on the last partial
     * group.
     */
    public static List<Double> convertBytesToDoubles(byte[] bytes) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += 8) {
            long value = 0;
            for (int j = 0; j < 8; j++) {
                // Masking with 0xFF keeps negative bytes from sign-extending over the higher bits.
                value |= ((long) (bytes[i + j] & 0xFF)) << (j * 8);
            }
            Double value1 = Double.longBitsToDouble(value);
            if (Double.isNaN(value1)) {
                values.add(null);
            } else {
                values.add(value1);
            }
        }
        return values;
    }


    private StepEnum getStepEnum(ZonedDateTime start, ZonedDateTime end) {
        // Both sides use the same offset, so this is the local wall-clock difference in
        // milliseconds. A daily step across a clock change still reads as exactly 86400000. An
        // unrecognised step throws.
        long diff = start.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli() - end.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli();
        if (diff == 3600000) {
            return StepEnum.Horaire;
        } else if (diff == 1800000) {
            return StepEnum.SemiHoraire;
        } else if (diff == 600000) {
            return StepEnum.DixMinutes;
        } else if (diff == 300000) {
            return StepEnum.CinqMinutes;
        } else if (diff == 900000) {
            return StepEnum.QuinzeMinutes;
        } else if (diff == 86400000) {
            return StepEnum.Journalier;
        }
        throw new BusinessException("Invalid step");
    }

    /**
     * The curve with the longer step is converted to the shorter one, so neither series is
     * averaged down; with equal durations cdc1 is passed through changerPas at its own step.
     */
    public static void unifyStep(Cdc cdc1, Cdc cdc2) {
        StepEnum step1 = cdc1.getCdcPas();
        StepEnum step2 = cdc2.getCdcPas();
        if (step1.getDurationInMinutes() < step2.getDurationInMinutes()) {
            changerPas(cdc2, step1);
        } else {
            changerPas(cdc1, step2);
        }
    }


    /**
     * Converts in place and returns the same instance. Going coarser averages the present values
     * of each group of old points, e.g. 15 minutes to Horaire turns 10.0, null, 20.0, 30.0 into
     * 20.0. Going finer repeats each value, e.g. one hourly 8.0 becomes four quarter-hours of 8.0.
     * Groups are cut by position from the first point, so they match step boundaries only when the
     * start does.
     */
    public static Cdc changerPas(Cdc cdc, StepEnum stepEnum) {

        StepEnum oldStep = cdc.getCdcPas();

        // Neither points-per-hour count divides the other (4 and 6), so the data passes through 5
        // minutes first: 15 to 5 is a factor of 3, then 5 to 10 a factor of 2.
        if ((oldStep == StepEnum.QuinzeMinutes && stepEnum == StepEnum.DixMinutes) ||
                (oldStep == StepEnum.DixMinutes && stepEnum == StepEnum.QuinzeMinutes)) {

            // Step to 5 minutes.
            cdc = changerPas(cdc, StepEnum.CinqMinutes);
            oldStep = StepEnum.CinqMinutes;
        }

        // Any change to or from Journalier goes to changerPasJournalier and skips the byte update
        // below.
        if (oldStep == StepEnum.Journalier || stepEnum == StepEnum.Journalier) {
            return changerPasJournalier(cdc, stepEnum);
        }

        int oldPNumber = calculerNbPtsParHeure(oldStep);
        int newPNumber = calculerNbPtsParHeure(stepEnum);

        if (cdc.getCurve() != null) {
            cdc.getCurve().setStep(stepEnum);
        }

        cdc.setCdcPas(stepEnum);
        List<Double> puissances = cdc.getCdcPuissances();
        List<Double> newPuissances = new ArrayList<>();
        long totalMinutes = ChronoUnit.MINUTES.between(cdc.getCdcDateDebut(), cdc.getCdcDateFin());
        // The result length is fixed by the bounds. Hourly data from 00:00 to 23:00 going to 15
        // minutes yields 24 × 4 = 96 repeated values, cut to 1380 / 15 + 1 = 93, so the end stays
        // at 23:00.
        int newPointCount = (int) (totalMinutes / stepEnum.getDurationInMinutes()) + 1;

        if (newPNumber < oldPNumber) {
            int conversionFactor = oldPNumber / newPNumber;
            for (int i = 0; i < puissances.size(); i += conversionFactor) {
                double sum = 0;
                int count = 0;
                for (int j = 0; j < conversionFactor && i + j < puissances.size(); j++) {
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
            int conversionFactor = newPNumber / oldPNumber;
            for (Double value : puissances) {
                for (int j = 0; j < conversionFactor; j++) {
                    newPuissances.add(value);
                }
            }
        } else {
            newPuissances.addAll(puissances);
        }


        // Extra values are dropped and a shortfall is filled with the last old value, so the list
        // length matches newPointCount.
        if (newPuissances.size() > newPointCount) {
            newPuissances = newPuissances.subList(0, newPointCount);
        } else if (newPuissances.size() < newPointCount) {
            while (newPuissances.size() < newPointCount) {
                newPuissances.add(puissances.get(puissances.size() - 1));
            }
        }

        cdc.setCdcPuissances(newPuissances);
        // Dates are regenerated from the unchanged start, and cdcDateFin becomes the last of them.
        cdc.reconstruireDates(newPuissances.size());
        if (cdc.getCurve() != null && cdc.getCurve().getBinaryCurve() != null) {
            cdc.getCurve().getBinaryCurve().setData(convertDoublesToBytes(newPuissances));
            cdc.getCurve().setStartDate(cdc.getCdcDateDebut());
            cdc.getCurve().setEndDate(cdc.getCdcDateFin());
        }
        return cdc;
    }

    /**
     * Updates the lists, step, bounds and the curve's step, but not the curve's bytes or dates.
     * Going to Journalier averages each day's present values into one point; going from Journalier
     * repeats each day's value for every step of that day.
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

            // i is advanced inside the inner loop to the day's last point, so the outer i++ starts
            // the next day; a day is cut at its 23:59. Hourly data from 00:00 to 23:00 becomes one
            // average of 24 values.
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
                    if (i + 1 < puissances.size() && indexStartDate.plusMinutes(oldStep.getDurationInMinutes()).isBefore(indexEndDate)) {
                        indexStartDate = cdc.getCdcDates().get(i + 1);
                        i++;
                        continue;
                    }
                    indexStartDate = indexStartDate.plusMinutes(oldStep.getDurationInMinutes());
                }
                if (count == 0) {
                    newPuissances.add(null);
                } else {
                    newPuissances.add(sum / count);
                }
            }
        } else if (oldStep == StepEnum.Journalier) {
            // plusDays(1) follows the wall clock while steps advance in real minutes, so a
            // 15-minute conversion repeats a day's value 96 times, or 92 and 100 times on
            // clock-change days.
            for (int i = 0; i < puissances.size(); i++) {
                ZonedDateTime indexStartDate = cdc.getCdcDates().get(i);
                ZonedDateTime indexEndDate = cdc.getCdcDates().get(i).plusDays(1);
                while (indexStartDate.isBefore(indexEndDate)) {
                    newPuissances.add(puissances.get(i));
                    indexStartDate = indexStartDate.plusMinutes(newStep.getDurationInMinutes());
                }
            }
            // The new end is one step before the next day, e.g. 23:45 of the last day for 15
            // minutes; reconstruireDates below fills the grid up to it.
            cdc.setCdcDateFin(cdc.getCdcDateFin().plusDays(1).minusMinutes(newStep.getDurationInMinutes()));
        }
        cdc.setCdcPuissances(newPuissances);
        cdc.reconstruireDates();
        return cdc;
    }



    /**
     * True when either series is empty, when the ranges overlap, or when one starts no more than
     * the smaller step after the other ends. With 15-minute steps, an end at 23:45 and a start at
     * 00:00 the next day give a 15-minute gap and true; a 30-minute gap gives false.
     */
    public boolean datesAreContinuous(Cdc cdc) {
        if (cdcDates.isEmpty() || cdc.getCdcDates().isEmpty()) {
            return true;
        }

        ZonedDateTime startDate1 = cdcDates.get(0);
        ZonedDateTime endDate1 = cdcDates.get(cdcDates.size() - 1);
        ZonedDateTime startDate2 = cdc.getCdcDates().get(0);
        ZonedDateTime endDate2 = cdc.getCdcDates().get(cdc.getCdcDates().size() - 1);

        // Get the minimum duration between the two steps
        int minimumDuration = Math.min(cdcPas.getDurationInMinutes(), cdc.getCdcPas().getDurationInMinutes());
        Duration stepDuration = Duration.ofMinutes(minimumDuration);

        // The comparisons are strict, so ranges that only touch are caught by the gap checks
        // instead.
        boolean isOverlapping = endDate1.isAfter(startDate2) && startDate1.isBefore(endDate2);

        // Check the time gap between the two periods
        Duration gapAfter = Duration.between(endDate1, startDate2);
        Duration gapBefore = Duration.between(endDate2, startDate1);

        boolean isWithinStepAfter = !gapAfter.isNegative() && gapAfter.compareTo(stepDuration) <= 0;
        boolean isWithinStepBefore = !gapBefore.isNegative() && gapBefore.compareTo(stepDuration) <= 0;

        return isOverlapping || isWithinStepAfter || isWithinStepBefore;
    }

    /**
     * Grows this series to cover the other one, filling new points with defaultValue, then copies
     * the other's present values position by position from where its start falls. Steps are not
     * unified, so both series must share one step. Null values in cdc leave the existing ones, and
     * refreshing the bytes needs a curve with a BinaryCurve.
     */
    public void mergeCdcAndIgnoreDiscontinuity(Cdc cdc, Double defaultValue){
        extendCdc(cdc.getCdcDateDebut(), cdc.getCdcDateFin(), defaultValue);

        int startIndex = getReducedStartDateIndex(cdc.getCdcDateDebut());
        int lastIndex = getReducedEndDateIndex(cdc.getCdcDateFin());
        IntStream.range(startIndex, lastIndex + 1)
                .parallel()
                .forEach(i -> {
                    if (cdc.getCdcPuissances().get(i - startIndex) != null) {
                        this.cdcPuissances.set(i, cdc.getCdcPuissances().get(i - startIndex));
                    }
                });
        this.curve.getBinaryCurve().setData(convertDoublesToBytes(cdcPuissances));
    }

    public void mergeCdcAndIgnoreDiscontinuity(Cdc cdc) {
        mergeCdcAndIgnoreDiscontinuity(cdc,null);
    }

    public void mergeCdc(Cdc cdc) {
        mergeCdc(cdc, true);
    }

    /**
     * Unifies the steps, checks that the ranges touch or overlap, and merges the two date-ordered
     * lists. On a shared date the new value wins when overwrite is set and the new value is
     * present, or whenever the existing value is null. For example existing 5.0 and new null give
     * 5.0 even with overwrite; existing null and new 7.0 give 7.0 without it.
     */
    public void mergeCdc(Cdc cdc, boolean overwrite) {
        List<Double> newCoeffs = cdc.getCdcPuissances();
        List<Double> existingCoeffs = this.cdcPuissances;
        List<ZonedDateTime> newDates = cdc.getCdcDates();
        List<ZonedDateTime> existingDates = this.cdcDates;

        // unifyStep can convert either instance and replace its lists, so all four references are
        // read again.
        if (!Objects.equals(this.cdcPas.getId(), cdc.getCdcPas().getId())) {
            unifyStep(this, cdc);
            newCoeffs = cdc.getCdcPuissances();
            existingCoeffs = this.cdcPuissances;
            newDates = cdc.getCdcDates();
            existingDates = this.cdcDates;
        }

        if (!datesAreContinuous(cdc)) {
            throw new BusinessException("Discontinuous dates detected.");
        }

        List<Double> mergedCoeffs = new ArrayList<>();
        List<ZonedDateTime> mergedDates = new ArrayList<>();

        int newIndex = 0;
        int existingIndex = 0;

        // Merge loop
        while (newIndex < newDates.size() && existingIndex < existingDates.size()) {
            ZonedDateTime newDate = newDates.get(newIndex);
            ZonedDateTime existingDate = existingDates.get(existingIndex);

            // isBefore and isAfter compare instants, so the same moment in two offsets counts as
            // one date.
            if (newDate.isBefore(existingDate)) {
                mergedDates.add(newDate);
                mergedCoeffs.add(newCoeffs.get(newIndex));
                newIndex++;
            } else if (newDate.isAfter(existingDate)) {
                mergedDates.add(existingDate);
                mergedCoeffs.add(existingCoeffs.get(existingIndex));
                existingIndex++;
            } else {
                // Dates are the same, handle conflict with overwrite flag
                mergedDates.add(newDate);
                if ((overwrite && newCoeffs.get(newIndex) != null) || existingCoeffs.get(existingIndex) == null) {
                    mergedCoeffs.add(newCoeffs.get(newIndex));
                } else {
                    mergedCoeffs.add(existingCoeffs.get(existingIndex));
                }
                newIndex++;
                existingIndex++;
            }
        }

        // Add any remaining elements from the new list
        while (newIndex < newDates.size()) {
            mergedDates.add(newDates.get(newIndex));
            mergedCoeffs.add(newCoeffs.get(newIndex));
            newIndex++;
        }

        // Add any remaining elements from the existing list
        while (existingIndex < existingDates.size()) {
            mergedDates.add(existingDates.get(existingIndex));
            mergedCoeffs.add(existingCoeffs.get(existingIndex));
            existingIndex++;
        }

        // Update current object with merged data
        this.cdcDates = mergedDates;
        this.cdcPuissances = mergedCoeffs;
        this.curve.getBinaryCurve().setData(convertDoublesToBytes(mergedCoeffs));
        // setStartEndDates only widens the curve's bounds; reconstruireDates then replaces the
        // merged dates with a regular grid over those bounds, which lines up with the values as
        // long as the merged dates are evenly spaced.
        setStartEndDates();
        reconstruireDates();
        this.cdcPuissances = mergedCoeffs;
        // Refreshes the total and annual volumes when the curve type is CDC.
        calculateCurveTotals();
    }


    public void setStartEndDates() {
        setStartEndDates(this.cdcDates);
    }

    // Method to set total and annual volumes in a Curve object
    public static void calculateCurveTotals(Curve inpCurve) {
        if (inpCurve != null && inpCurve.getCurveType() == CurveTypeEnum.CDC) {
            Cdc cdc = new Cdc(inpCurve);
            inpCurve.setTotalVolume(cdc.getSum() / calculerNbPtsParHeure(cdc.getCdcPas()));
            inpCurve.setAnnualVolume(cdc.getSumLastYear() / calculerNbPtsParHeure(cdc.getCdcPas()));
        }
    }

    /**
     * Same computation, but from the in-memory values instead of the bytes.
     */
    public void calculateCurveTotals() {
        if(this.curve != null && this.curve.getCurveType() == CurveTypeEnum.CDC) {
            this.curve.setTotalVolume(this.getSum() / calculerNbPtsParHeure(cdcPas));
            this.curve.setAnnualVolume(this.getSumLastYear() / calculerNbPtsParHeure(cdcPas));
        }
    }

    /**
     * With more than 395 days of data, sums the 365 days from 395 days before the end at 00:00 to
     * 30 days before the end. Otherwise it scales the full sum to a year: a divided sum of 1000
     * over 200 days gives 1000 × 365 / 200 = 1825. Both results are divided by the points per
     * hour.
     */
    public Double calculateHistoricalAnnualEnergyVolume(){
        boolean hasEnoughHistory = this.cdcDateFin.isAfter(this.cdcDateDebut.plusDays(395));
        if(hasEnoughHistory){
           return  getSum(this.cdcDateFin.minusDays(395).withHour(0).withMinute(0), this.cdcDateFin.minusDays(30)) / calculerNbPtsParHeure(cdcPas);
        } else {
            double ratio = 365.0 / ChronoUnit.DAYS.between(this.cdcDateDebut, this.cdcDateFin);
            return this.getSum() / calculerNbPtsParHeure(cdcPas) * ratio;
        }
    }

    /**
     * The curve's start only moves earlier and its end only later, so this never narrows the
     * curve; the instance bounds are then taken from the curve in Europe/Paris. Needs a non-empty
     * list and a curve.
     */
    public void setStartEndDates(List<ZonedDateTime> dates) {
        if (this.curve.getStartDate() != null) {
            this.curve.setStartDate(dates.get(0).isBefore(this.curve.getStartDate()) ? dates.get(0) : this.curve.getStartDate());
        } else {
            this.curve.setStartDate(dates.get(0));
        }

        if (this.curve.getEndDate() != null) {
            this.curve.setEndDate(dates.get(dates.size() - 1).isAfter(this.curve.getEndDate()) ? dates.get(dates.size() - 1) : this.curve.getEndDate());
        } else {
            this.curve.setEndDate(dates.get(dates.size() - 1));
        }

        this.cdcDateDebut = this.curve.getStartDate().withZoneSameInstant(currentZoneId);
        this.cdcDateFin = this.curve.getEndDate().withZoneSameInstant(currentZoneId);
    }

    /**
     * The values get a new list, but the dates list is shared with this instance. The Curve is
     * rebuilt by duplicateCurve from this one's bounds, step and data, so this instance needs a
     * curve; libelle, crbId and erreurBin are not carried over.
     */
    public Cdc recopier() {
        Cdc cdc = new Cdc();
        cdc.setCdcPas(this.cdcPas);
        cdc.setCdcPuissances(new ArrayList<>(this.cdcPuissances));
        cdc.setCdcDateDebut(this.cdcDateDebut);
        cdc.setCdcDateFin(this.cdcDateFin);
        cdc.setCdcDates(this.cdcDates);
        Curve curve1 = duplicateCurve(this.curve);
        cdc.setCurve(curve1);
        cdc.setBinaryCurve(curve1.getBinaryCurve());
        return cdc;
    }

    /**
     * The curve type is not set on the duplicate.
     */
    private Curve duplicateCurve(Curve curve) {
        Curve newCurve = new Curve();
        newCurve.setStartDate(curve.getStartDate());
        newCurve.setEndDate(curve.getEndDate());
        newCurve.setBinaryCurve(new BinaryCurve());
        newCurve.getBinaryCurve().setData(curve.getBinaryCurve().getData());
        newCurve.getBinaryCurve().setCurve(newCurve);
        newCurve.setStep(curve.getStep());
        return newCurve;
    }

    // Fonction pour calculer le jour de Pâques
    public LocalDate paques(int annee) {
        int a = annee % 19;
        int b = annee / 100;
        int c = annee % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int L = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * L) / 451;
        int mois = (h + L - 7 * m + 114) / 31;
        int jour = ((h + L - 7 * m + 114) % 31) + 1;

        return LocalDate.of(annee, mois, jour);
    }

    // Fonction pour calculer les jours fériés d'une année donnée
    public LocalDate[] joursFeries(int annee) {
        LocalDate[] feries = new LocalDate[11];
        feries[0] = LocalDate.of(annee, 1, 1);    // Jour de l'An
        feries[1] = LocalDate.of(annee, 5, 1);    // Fête du Travail
        feries[2] = LocalDate.of(annee, 5, 8);    // Victoire 1945
        feries[3] = LocalDate.of(annee, 7, 14);   // Fête Nationale
        feries[4] = LocalDate.of(annee, 8, 15);   // Assomption
        feries[5] = LocalDate.of(annee, 11, 1);   // La Toussaint
        feries[6] = LocalDate.of(annee, 11, 11);  // Armistice 1918
        feries[7] = LocalDate.of(annee, 12, 25);  // Noël
        feries[8] = paques(annee).plusDays(1);    // Lundi de Pâques
        feries[9] = feries[8].plusDays(38);       // Jeudi de l'Ascension
        feries[10] = feries[8].plusDays(49);      // Lundi de Pentecôte

        return feries;
    }

    // Fonction pour vérifier si une date est un jour férié
    public boolean isFerie(LocalDateTime dtDate) {
        LocalDate date = dtDate.toLocalDate();
        LocalDate[] feries = joursFeries(date.getYear());
        for (LocalDate f : feries) {
            if (date.equals(f)) {
                return true;
            }
        }
        return false;
    }

    // Fonction pour vérifier si une année est bissextile
    public boolean isBissextile(int annee) {
        return LocalDate.of(annee, 1, 1).isLeapYear();
    }

    // Fonction pour vérifier si une date est Pâques
    public boolean isPaques(LocalDateTime dtDate) {
        LocalDate[] feries = joursFeries(dtDate.getYear());
        return (dtDate.toLocalDate().equals(feries[8]));
    }

    // Fonction pour vérifier si une date est l'Ascension
    public boolean isAscension(LocalDateTime dtDate) {
        LocalDate[] feries = joursFeries(dtDate.getYear());
        return (dtDate.toLocalDate().equals(feries[9]));
    }

    // Fonction pour vérifier si une date est la Pentecôte
    public boolean isPentecote(LocalDateTime dtDate) {
        LocalDate[] feries = joursFeries(dtDate.getYear());
        return (dtDate.toLocalDate().equals(feries[10]));
    }

    /**
     * Binary search over the sorted dates that keeps dates[i1] at or before date and dates[i2]
     * after it. It returns i1 on an exact match and otherwise i2, the next point for an off-grid
     * date: with points 00:00, 00:15, 00:30 and 00:45, a date of 00:20 gives 2. Dates outside
     * cdcDateDebut to cdcDateFin, or an empty list, give -1.
     */
    public int testIndex(ZonedDateTime date) {
        List<ZonedDateTime> dates = this.getCdcDates();

        if (dates == null || dates.isEmpty()) {
            return -1;
        }

        if (date.isBefore(this.getCdcDateDebut()) || date.isAfter(this.getCdcDateFin())) {
            return -1;
        }

        int i1 = 0;
        int i2 = dates.size() - 1;
        int i = 0;

        while ((i1 + 1) < i2) {
            i = (i1 + i2) / 2;

            if (dates.get(i).isAfter(date)) {
                i2 = i;
            } else {
                i1 = i;
            }
        }
        // equals also requires the same zone, so an equal instant expressed in another zone falls
        // through to i2.
        if (dates.get(i1).equals(date)) {
            return i1;
        } else {
            return i2;
        }
    }

    /**
     * Same search, on wall-clock values with the offsets dropped.
     */
    public int testIndexNew(LocalDateTime date) {
        List<ZonedDateTime> dates = this.getCdcDates();

        if (dates == null || dates.isEmpty()) {
            return -1;
        }

        if (date.isBefore(this.getCdcDateDebut().toLocalDateTime()) || date.isAfter(this.getCdcDateFin().toLocalDateTime())) {
            return -1;
        }

        int i1 = 0;
        int i2 = dates.size() - 1;
        int i = 0;

        while ((i1 + 1) < i2) {
            i = (i1 + i2) / 2;

            if (dates.get(i).toLocalDateTime().isAfter(date)) {
                i2 = i;
            } else {
                i1 = i;
            }
        }
        if (dates.get(i1).toLocalDateTime().equals(date)) {
            return i1;
        } else {
            return i2;
        }
    }


    /**
     * Tests the maximum on the third December day built below against the maxima on the other two,
     * all in the series' start year and zone; any failure gives false.
     */
    public static boolean isPicNoel(Cdc source) {
        try {
            int annee = source.getCdcDateDebut().getYear();
            ZonedDateTime j1 = ZonedDateTime.of(LocalDate.of(annee, 12, 24).atStartOfDay(), source.getCdcDateDebut().getZone());
            ZonedDateTime j2 = ZonedDateTime.of(LocalDate.of(annee, 12, 26).atStartOfDay(), source.getCdcDateDebut().getZone());
            ZonedDateTime j3 = ZonedDateTime.of(LocalDate.of(annee, 12, 18).atStartOfDay(), source.getCdcDateDebut().getZone());

            return isPic(source,j1,j2,j3);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The tested day is a peak when its maximum exceeds 1.5 times the mean of the two other days'
     * maxima; maxima of 100 and 120 give a threshold of 165. A bracketing day outside the series
     * takes the other one's maximum, since maxJour reads such a day as 0.0.
     */
    private static boolean isPic(Cdc source, ZonedDateTime js1, ZonedDateTime js2, ZonedDateTime js3 ){
        double max1, max2, max3;
        double mtest;
        try {

            source.calculerIntervalle(source.getCdcPas());
            max1 = maxJour(source, js1);
            max2 = maxJour(source, js2);
            max3 = maxJour(source, js3);

            if (source.testIndex(js1) < 0) {
                max1 = max2;
            }

            if (source.testIndex(js2) < 0) {
                max2 = max1;
            }

        } catch (Exception e) {
            return false;
        }

        // On compare au milieu
        mtest = (max1 + max2) / 2.0;
        return max3 > mtest * 1.5;
    }

    /**
     * Looks up the source day mapped to jourCible and brackets it with the day before and the day
     * after. The day tested is the replacement day from trouverJourDeRemplacement; a missing
     * mapping or any other failure gives false.
     */
    public static boolean isPic(Cdc cible, Cdc source, LocalDate jourCible,Map<LocalDate, LocalDate> ciblesource, boolean jPlus7Avant) {
        try {

            LocalDate joursource = ciblesource.get(jourCible);

            LocalDateTime js1 = joursource.minusDays(1).atStartOfDay();
            LocalDateTime js2 = joursource.plusDays(1).atStartOfDay();
            LocalDateTime js3 = source.trouverJourDeRemplacement(ZonedDateTime.of(joursource.atStartOfDay(), currentZoneId), jPlus7Avant).toLocalDateTime();

            return isPic(source, ZonedDateTime.of(js1,currentZoneId), ZonedDateTime.of(js2,currentZoneId), ZonedDateTime.of(js3,currentZoneId));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Searches outward one week at a time for a point that exists, has a value (zero allowed) and
     * whose interval start is not a holiday. It tries the later week first when jPlus7Avant is set
     * and the earlier week otherwise. It returns that point's date, which for an off-grid day is
     * the next point, or the day itself once both directions have left the series.
     */
    public ZonedDateTime trouverJourDeRemplacement(ZonedDateTime jour, boolean jPlus7Avant) {
        ZonedDateTime retour = jour;
        int ind1, ind2;
        ZonedDateTime d1, d2;
        boolean ok, stop;

        ok = false;
        stop = false;
        d1 = jour;
        d2 = jour;

        while (!ok && !stop) {
            d1 = d1.minusDays(7);
            d2 = d2.plusDays(7);
            ind1 = testIndex(d1);
            ind2 = testIndex(d2);

            if (jPlus7Avant) {
                if (isValide(ind2) && !isMqt(ind2, false) && !isFerie((d2.toLocalDateTime().minus(calculerIntervalle(this.cdcPas))))) {
                    retour = cdcDates.get(ind2);
                    ok = true;

                } else if (isValide(ind1) && !isMqt(ind1, false) && !isFerie(d1.toLocalDateTime().minus(calculerIntervalle(this.cdcPas)))) {
                    retour = cdcDates.get(ind1);
                    ok = true;
                }
            } else {
                if (isValide(ind1) && !isMqt(ind1, false) && !isFerie(d1.toLocalDateTime().minus(calculerIntervalle(this.cdcPas)))) {
                    retour = cdcDates.get(ind1);
                    ok = true;
                } else if (isValide(ind2) && !isMqt(ind2, false) && !isFerie(d2.toLocalDateTime().minus(calculerIntervalle(this.cdcPas)))) {
                    retour = cdcDates.get(ind2);
                    ok = true;
                }
            }

            // The search goes on while either side is still inside the series, even when that
            // side's points are missing.
            stop = !isValide(ind1) && !isValide(ind2);
        }

        return retour;
    }

    public boolean isValide(int idx) {
        return idx >= 0 && idx < cdcPuissances.size();
    }

    /**
     * Out-of-range indexes count as missing, so a failed testIndex (-1) is treated like a gap;
     * zero counts as missing only when considererZeroCommeMqt is set.
     */
    public boolean isMqt(int idx, boolean considererZeroCommeMqt) {
        if (!isValide(idx))
            return true;
        if (considererZeroCommeMqt)
            return isMissing(cdcPuissances.get(idx)) || cdcPuissances.get(idx) == 0.0;
        return isMissing(cdcPuissances.get(idx));
    }

    /**
     * Projects a copy onto the points from one step after jourDebut to the next midnight, which
     * matches points stamped at the end of their interval, and returns the largest present value.
     * A day outside the series projects to 0.0 defaults and returns 0.0. NEGATIVE_INFINITY comes
     * back when the projection has no points or every copied value is missing.
     */
    private static double maxJour(Cdc source, ZonedDateTime jourDebut) {
        Duration interv = source.calculerIntervalle(source.getCdcPas());
        Cdc jour = source.recopier().projectCdc(jourDebut.plus(interv), jourDebut.plusDays(1), source.getCdcPas());
        if (jour == null)
            return Double.NEGATIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Double v : jour.getCdcPuissances()) {
            if (!isMissing(v))
                max = Math.max(max, v);
        }
        return max;
    }

    /**
     * The Sunday whose following Sunday falls in April is the last Sunday of March.
     */
    public static boolean isMarsDebutEte(ZonedDateTime d) {
        return d.getMonthValue() == 3
                && d.getDayOfWeek() == java.time.DayOfWeek.SUNDAY
                && d.plusDays(7).getMonthValue() == 4;
    }

    /**
     * Same test for the last Sunday of October.
     */
    public static boolean isOctobreFinEte(ZonedDateTime d) {
        return d.getMonthValue() == 10
                && d.getDayOfWeek() == java.time.DayOfWeek.SUNDAY
                && d.plusDays(7).getMonthValue() == 11;
    }


    public static boolean isMissing(Double v) {
        return v == null || Double.isNaN(v);
    }

    /**
     * Takes a primitive, so only NaN becomes 0.0.
     */
    public static double orZero(double v) {
        return isMissing(v) ? 0.0 : v;
    }

    /**
     * Counts the consecutive points from startIdx that fall on one day, taking each point's day
     * from its time minus one step. With 15-minute points stamped 00:15 through 00:00 of the next
     * day, that gives 96. An index past the end gives 0.
     */
    public static int countPointsInDay(Cdc cdc, int startIdx) {
        if (startIdx >= cdc.cdcDates.size()) {
            return 0;
        }

        LocalDate jour = cdc.cdcDates.get(startIdx).minus(cdc.calculerIntervalle(cdc.cdcPas)).toLocalDate();
        int count = 0;
        for (int i = startIdx; i < cdc.cdcDates.size() && cdc.cdcDates.get(i).minus(cdc.calculerIntervalle(cdc.cdcPas)).toLocalDate().equals(jour); i++) {
            count++;
        }
        return count;


    }

    /**
     * Fills each missing point in place, in index order, so earlier fills can serve later lookups.
     * Ordinary days take the value at the same wall-clock time one or more weeks away; holidays
     * take it from the nearest other holiday of the year that has a value; 0.0 is used when
     * nothing is found.
     */
    public void corrigerValeursNulles(boolean considererZeroCommeMqt) {
        double valeur;
        Duration interv = calculerIntervalle(cdcPas);
        for (int i = 0; i < cdcDates.size(); i++) {
            if (isMqt(i, considererZeroCommeMqt)) {
                if (!isFerie((cdcDates.get(i).toLocalDateTime().minus(interv)))) {
                    valeur = corrigerValeurManquante(i, considererZeroCommeMqt);
                    cdcPuissances.set(i, valeur);

                } else {
                    valeur = corrigerValeurManquanteFerie(i, considererZeroCommeMqt);
                    cdcPuissances.set(i, valeur);
                }
            }
        }
    }

    /**
     * Same filling as above, but applied only to points whose interval start is a holiday.
     */
    public void corrigerJourFerieValeursNulles(boolean considererZeroCommeMqt) {
        double valeur;
        Duration interv = calculerIntervalle(cdcPas);
        for (int i = 0; i < cdcDates.size(); i++) {
            if (isMqt(i, considererZeroCommeMqt) && isFerie((cdcDates.get(i).toLocalDateTime().minus(interv)))) {
                valeur = corrigerValeurManquanteFerie(i, considererZeroCommeMqt);
                cdcPuissances.set(i, valeur);
            }
        }
    }

    /**
     * Walks back and forward one week at a time, trying the earlier week first at each distance.
     * Each shifted wall-clock time is rebuilt in Europe/Paris, so the hour stays the same across
     * clock changes. A candidate needs a value and an interval start that is not a holiday.
     */
    private double corrigerValeurManquante(int idx, boolean considererZeroCommeMqt) {
        boolean ok, stop;
        int ind1, ind2;
        double valeur;
        LocalDateTime d1, d2;
        ok = false;
        stop = false;
        d1 = cdcDates.get(idx).toLocalDateTime();
        d2 = cdcDates.get(idx).toLocalDateTime();

        while (!ok && !stop) {
            d1 = d1.minusDays(7);
            d2 = d2.plusDays(7);
            ind1 = testIndex(ZonedDateTime.of(d1, currentZoneId));
            ind2 = testIndex(ZonedDateTime.of(d2, currentZoneId));

            if (isValide(ind1) && !isMqt(ind1, considererZeroCommeMqt) && !isFerie((d1.minus(calculerIntervalle(this.cdcPas))))) {
                valeur = cdcPuissances.get(ind1);
                return valeur;

            } else {
                if (isValide(ind2) && !isMqt(ind2, considererZeroCommeMqt) && !isFerie((d2.minus(calculerIntervalle(this.cdcPas))))) {
                    valeur = cdcPuissances.get(ind2);
                    return valeur;
                }
            }
            stop = !isValide(ind1) && !isValide(ind2);
        }
        return 0.0;
    }

    /**
     * Places the point's time of day on each holiday of its year and keeps those that have a
     * value; the point's own holiday never qualifies, since that is the missing point itself. The
     * choice starts from the last candidate and switches only to a strictly closer one in days,
     * scanning down to index 1. If only Easter Monday and Pentecost Monday have values, a gap on
     * Ascension takes Pentecost Monday's, 11 days away rather than 38.
     */
    private double corrigerValeurManquanteFerie(int idx, boolean considererZeroCommeMqt) {
        LocalDate[] jf = joursFeries(getCdcDates().get(idx).getYear());
        int cpt = 0;
        long dayOfIdx = getCdcDates().get(idx).toLocalDate().toEpochDay();
        for (LocalDate f : jf) {
            ZonedDateTime target = getCdcDates().get(idx).plusDays(f.toEpochDay() - dayOfIdx);
            int ind = testIndex(target);
            if (!isMqt(ind, considererZeroCommeMqt)) {
                cpt++;
            }
        }

        double[] valeurs = new double[cpt];
        LocalDate[] feriesOK = new LocalDate[cpt];
        int k = 0;
        for (LocalDate f : jf) {
            ZonedDateTime target = getCdcDates().get(idx).plusDays(f.toEpochDay() - dayOfIdx);
            int ind = testIndex(target);
            if (!isMqt(ind, considererZeroCommeMqt)) {
                valeurs[k] = getCdcPuissances().get(ind);
                feriesOK[k] = f;
                k++;
            }
        }

        if (cpt == 0) {
            return 0.0;
        }
        int best = cpt - 1;
        LocalDate dateBest = feriesOK[cpt - 1];
        for (int j = cpt - 1; j > 0; j--) {
            if (Math.abs(getCdcDates().get(idx).toLocalDate().toEpochDay() - feriesOK[j].toEpochDay()) <
                    Math.abs(getCdcDates().get(idx).toLocalDate().toEpochDay() - dateBest.toEpochDay())) {
                dateBest = feriesOK[j];
                best = j;
            }
        }
        return valeurs[best];
    }

    /**
     * Peak when the interval start, one step before date, falls Monday to Friday between 08:00 and
     * 19:59 in date's own zone; a 15-minute point at 08:00 is not a peak, while one at 20:00 is.
     */
    public boolean isPeak(ZonedDateTime date) {
        ZonedDateTime debutInterv = date.minus(calculerIntervalle(cdcPas));
        // FS
        if (debutInterv.getDayOfWeek() != java.time.DayOfWeek.SUNDAY && debutInterv.getDayOfWeek() != java.time.DayOfWeek.SATURDAY) {
            // JO
            if (debutInterv.getHour() > 7 && debutInterv.getHour() < 20) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the start index of the first run of nbPas consecutive points that are present and
     * non-zero, or -1. With nbPas 3 and values 0, 5, 6, null, 1, 2, 3, the run at indexes 4 to 6
     * gives 4.
     */
    public int indexAmorce(int nbPas) {
        if (cdcPuissances == null || nbPas <= 0)
            return -1;
        int run = 0;
        for (int i = 0; i < cdcPuissances.size(); i++) {
            if (!isMqt(i, true)) {
                run++;
                if (run >= nbPas) {
                    return i - nbPas + 1;
                }
            } else {
                run = 0;
            }
        }
        return -1;
    }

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

    public List<ZonedDateTime> getCdcDates() {
        return cdcDates;
    }

    public void setCdcDates(List<ZonedDateTime> cdcDates) {
        this.cdcDates = cdcDates;
    }

    public List<Double> getCdcPuissances() {
        return cdcPuissances;
    }

    /**
     * Replaces only the list; the dates, bounds and curve bytes are left as they are.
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
     * The bytes reflect the values at creation time only; an existing curve is not refreshed.
     */
    public void initCurve(){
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

/*
 * Holds a power series: an ascending list of dates on a fixed step (daily, hourly, 30, 15, 10 or 5
 * minutes) and a parallel list of values, where index i of one matches index i of the other. A
 * series is built from explicit lists, from a Curve, or from a start, end and step filled with a
 * default value. For explicit lists the step is taken from the first gap and every gap is checked.
 * For a Curve the binary data is decoded from 8-byte little-endian doubles. reconstruireDates
 * regenerates the dates from cdcDateDebut, cdcDateFin and cdcPas, so those three must be set
 * before it runs. mergeCdc, extendCdc and reduceCdc change the series in place and write their
 * results back to the attached Curve.
 */
package org.cyberix.model.rfp;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.cyberix.admin.exception.BusinessException;

public class Cdc {

    private static final ZoneId currentZoneId = ZoneId.of("Europe/Paris");


    private ZonedDateTime cdcDateDebut;
    private ZonedDateTime cdcDateFin;
    private StepEnum cdcPas;
    /**
     * Ascending dates of the series; stays null when a range constructor returns early, while
     * cdcPuissances below starts as an empty list.
     */
    private List<ZonedDateTime> cdcDates;

    private String libelle;
    private Boolean erreurBin;

    private Long crbId;

    /**
     * Values parallel to cdcDates; a null entry means no value and is stored as NaN in the binary
     * form.
     */
    private List<Double> cdcPuissances = new ArrayList<>();

    /**
     * Attached curve whose dates, step and binary data follow this series; mergeCdc, reduceCdc and
     * setStartEndDates dereference it without a null check, while changerPas updates its step only
     * when it is set.
     */
    private Curve curve;

    /**
     * Kept apart from the curve's own binary curve: mergeCdc writes encoded values to
     * curve.getBinaryCurve(), not to this field.
     */
    private BinaryCurve binaryCurve;

    public Cdc(){}

    /**
     * Uses the caller's lists as the series itself, without copying them. checkDiscontinuity must
     * run first because it sets cdcPas, which remplirCdc needs. With fewer than two dates it
     * throws before the size check.
     */
    public Cdc(List<ZonedDateTime> dates, List<Double> puissances){
        checkDiscontinuity(dates);
        if(dates.size() != puissances.size())
            throw new BusinessException("Dates and puissances lists should have the same size");
        // Sets the start, end and step and builds a zero-filled grid; the two lines below then
        // replace that grid with the given lists.
        remplirCdc(cdcPas, dates.get(0), dates.get(dates.size() - 1));
        cdcDates = dates;
        cdcPuissances = puissances;
    }

    private void checkDiscontinuity(List<ZonedDateTime> dates) {
        if(dates.size() < 2){
            throw new BusinessException("Not enough dates to determine step");
        }
        // The step is taken from the first gap alone. Every later gap must equal 60 / n minutes,
        // for example 30 for SemiHoraire, or one calendar day for Journalier.
        cdcPas = getStepEnum(dates.get(1), dates.get(0));
        int n = calculerNbPtsParHeure(cdcPas);
        for(int i = 1; i < dates.size(); i++){
            boolean ecartInvalide = cdcPas == StepEnum.Journalier
                    ? !dates.get(i-1).plusDays(1).isEqual(dates.get(i))
                    : ChronoUnit.MINUTES.between(dates.get(i-1), dates.get(i)) != 60 / n;
            if(ecartInvalide){
                throw new BusinessException("Discontinuity in dates for the period " + dates.get(0).toLocalDate() + " to " + dates.get(dates.size() - 1).toLocalDate());
            }
        }
    }

    /**
     * Decodes the curve's binary data into one value per 8 bytes, with NaN becoming null.
     */
    public Cdc(Curve curve){
        this(curve, convertBytesToDoubles(curve.getBinaryCurve().getData()));
    }

    /**
     * Dates are rebuilt from the curve's start, end and step rather than read from it; the value
     * list is used as given, and its length is not checked against the dates.
     */
    public Cdc(Curve curve, List<Double> puissances){
        remplirCdc(curve.getStep(), curve.getStartDate(), curve.getEndDate());
        this.curve = curve;
        cdcPuissances = puissances;
    }

    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        // A reversed range leaves the object unfilled, with null dates. A single instant is
        // accepted only for a daily step, which gives one point.
        if (debut.isAfter(fin) || (debut.equals(fin) && pas != StepEnum.Journalier)) {
            return;
        }
        remplirCdc(pas, debut, fin);
    }
    public Cdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        // Same range rule as above, but each point gets defaultValue, which may be null; reduceCdc
        // relies on that by passing null through extendCdc.
        if (debut.isAfter(fin) || (debut.equals(fin) && pas != StepEnum.Journalier)) {
            return;
        }
        remplirCdc(pas, debut, fin, defaultValue);
    }

    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {
        remplirCdc(pas, debut, fin, 0D);
    }

    /**
     * Pads the series to cover the union of its own range and [debut, fin] without losing data. A
     * filler series on the same step over the union is merged with overwrite off, so existing
     * non-null values survive and only missing points take defaultValue. Example: hourly 01:00 to
     * 03:00 extended to 00:00 to 02:00 with null gains a null point at 00:00 and keeps the rest.
     */
    public void extendCdc(ZonedDateTime debut, ZonedDateTime fin, Double defaultValue){
        // Takes the earlier of the two starts; on equality the current start is kept, and the end
        // below is chosen the same way.
        ZonedDateTime startDate = cdcDateDebut.isBefore(debut) || cdcDateDebut.equals(debut) ? cdcDateDebut : debut;
        ZonedDateTime endDate = cdcDateFin.isAfter(fin) || cdcDateFin.equals(fin) ? cdcDateFin : fin;
        Cdc defaultValueCdc = new Cdc(cdcPas, startDate, endDate, defaultValue);
        mergeCdc(defaultValueCdc, false);
    }

    /**
     * Narrows the series to the points between start and end inclusive. It first extends with null
     * values, so a range reaching outside the series still finds indices, then slices both lists
     * at the same indices.
     */
    public void reduceCdc(ZonedDateTime start, ZonedDateTime end){
        extendCdc(start, end, null);
        int startIndex = getReducedStartDateIndex(start);
        int endIndex = getReducedEndDateIndex(end);
        // subList returns views, so both lists stay backed by the lists built during the merge.
        cdcDates = cdcDates.subList(startIndex, endIndex + 1);
        cdcPuissances = cdcPuissances.subList(startIndex, endIndex + 1);
        // setStartEndDates can only widen the curve's range, so the lines after it set the
        // narrowed bounds directly on this object and on the curve.
        setStartEndDates();
        this.cdcDateDebut = cdcDates.get(0);
        this.cdcDateFin = cdcDates.get(cdcDates.size() - 1);
        this.curve.setStartDate(this.cdcDateDebut);
        this.curve.setEndDate(this.cdcDateFin);
    }

    /**
     * Index of the first date not before start, scanning forward, so it is the lower bound of the
     * slice; throws when every date is before start.
     */
    public int getReducedStartDateIndex(ZonedDateTime start){
        for (int i = 0; i < cdcDates.size(); i++){
            if(cdcDates.get(i).isAfter(start) || cdcDates.get(i).isEqual(start)){
                return i;
            }
        }
        throw new BusinessException("Start date not found in the CDC");
    }

    /**
     * Index of the last date not after end, scanning backward; throws when every date is after
     * end.
     */
    public int getReducedEndDateIndex(ZonedDateTime end){
        for (int i = cdcDates.size() - 1; i >= 0; i--){
            if(cdcDates.get(i).isBefore(end) || cdcDates.get(i).isEqual(end)){
                return i;
            }
        }
        throw new BusinessException("End date not found in the CDC");
    }


    /**
     * Builds the date grid and nbPoints copies of defaultValue; when nbPoints is zero or less
     * nothing changes. Any exception, including a BusinessException, is rethrown wrapped in a new
     * BusinessException.
     */
    private void remplirCdc(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin, Double defaultValue) {
        try {
            int nbPoints = calculerNbPoints(pas, debut, fin);
            if (nbPoints > 0) {
                cdcDates = new ArrayList<>();
                cdcPuissances = new ArrayList<>();
                this.cdcDateDebut = debut;
                this.cdcDateFin = fin;
                this.cdcPas = pas;
                // Depends on the bounds and step set just above.
                reconstruireDates();
                List<Double> puissances = cdcPuissances;
                for (int i = 0; i < nbPoints; i++) {
                    puissances.add(defaultValue);
                }
            }
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Maps a step to its duration; a step without a case here gives null.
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
                break;
        }
        return interval;
    }

    /**
     * Points per hour, used elsewhere as 60 / n minutes between points; a step without a case
     * gives 0, which makes that division throw ArithmeticException.
     */
    public int calculerNbPtsParHeure(StepEnum pas) {
        int n = 0;
        switch (pas) {
            case Horaire:
            case Journalier: // 1 par jour, on vérifie quand même les décalages sur la suite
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
     * Regenerates cdcDates from cdcDateDebut up to cdcDateFin inclusive, leaving cdcPuissances
     * untouched. Example: SemiHoraire from 00:00 to 01:00 gives 00:00, 00:30 and 01:00. If
     * cdcDateFin is off the grid, the last date is the last grid point before it.
     */
    public void reconstruireDates() {

        StepEnum pas = cdcPas;
        int n = calculerNbPtsParHeure(pas);

        ZonedDateTime dateCourante = cdcDateDebut;
        cdcDates = new ArrayList<>();

        while (dateCourante.isBefore(cdcDateFin) || dateCourante.isEqual(cdcDateFin)) {
            cdcDates.add(dateCourante);
            // plusDays keeps the local time of day, so one daily step across a clock change lasts
            // 23 or 25 hours; plusMinutes counts elapsed time, so an hourly day with a clock
            // change gets 23 or 25 points.
            dateCourante = pas == StepEnum.Journalier ? dateCourante.plusDays(1) : dateCourante.plusMinutes(60 / n);
        }
    }




    /**
     * Counts the points of a grid from debut to fin inclusive; division is the number of points
     * per day for the step.
     */
    public int calculerNbPoints(StepEnum pas, ZonedDateTime debut, ZonedDateTime fin) {

        int division = 0;
        int i = 0;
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
            case QuinzeMinutes:
                division = 96;
                break;
            case Journalier:
                // number of days
                long daysBetween = ChronoUnit.DAYS.between(debut, fin);
                int nbPoints = Math.round(daysBetween + 1);
                return nbPoints;
                
        }
        int nbPoints;
        try {
            ZonedDateTime dateDebut = Optional.ofNullable(debut)
                    .orElseThrow(() -> new BusinessException("Date de début non renseignée pour générer une CDC"));
            ZonedDateTime dateFin = Optional.ofNullable(fin)
                    .orElseThrow(() -> new BusinessException("Date de fin non renseignée pour générer une CDC"));

            // Elapsed hours come from epoch seconds, so a clock change counts as real time.
            // Example: Horaire from 00:00 to 23:00 on a plain day gives 23 × 24 / 24 = 23, plus 1
            // = 24 points; DixMinutes over one hour gives 6 + 1 = 7.
            float hours = (dateFin.toEpochSecond() - dateDebut.toEpochSecond()) / 3600f;
            nbPoints = Math.round((hours * division) / 24) + 1;
        } catch (Exception e) {

            // Fallback count from the elapsed milliseconds expressed in days, then adjusted below
            // by division / 24 points for each unit of i.
            long differenceInMillis = ChronoUnit.MILLIS.between(debut, fin);
            double differenceInDays = differenceInMillis / (24 * 60 * 60 * 1000.0);
            nbPoints = (int) Math.round(differenceInDays * division) + 1;


            // On vérifie si la période contient un changement d'heure
            
            while (datecourante.isBefore(fin)) {
                // Each hourly step that lands on a matching March Sunday lowers i by one, and each
                // one on a matching October Sunday raises it.
                if (isChgtHeureMars(datecourante)) 
                {
                    // On perd une heure
                    i--;
                } else if (isChgtHeureOctobre(datecourante)) {
                    // On gagne une heure
                    i++;
                }
                datecourante = datecourante.plusHours(1);
            }
            // On ajuste le nombre de points selon les heures gagnées ou perdues
            nbPoints += i * (division / 24);
        }
        return nbPoints;
    }

    /**
     * True at any time of day on a Sunday from the 25th to the 31st of March, which is always the
     * last Sunday of March.
     */
    private boolean isChgtHeureMars(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 3 && date.getDayOfMonth() > 24;
    }

    /**
     * The same test for October: any time of day on its last Sunday.
     */
    private boolean isChgtHeureOctobre(ZonedDateTime date) {
        return date.getDayOfWeek().getValue() == 7 && date.getMonth().getValue() == 10 && date.getDayOfMonth() > 24;
    }

    private OffsetDateTime calculerDateDebutOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {

        date = date.minus(offset);
        if(isChgtHeureOctobre(date.plus(offset)))
        {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(2));
        }
        if(isChgtHeureMars(date.plus(offset)))
        {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        }
        return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
    }

    private OffsetDateTime calculerDateFinOffset(ZonedDateTime date, Duration offset, ZoneId timezone) {

        date = date.minus(offset);
        if(isChgtHeureOctobre(date.plus(offset)))
        {
            return OffsetDateTime.of(date.toLocalDateTime(), ZoneOffset.ofHours(1));
        }
        if(isChgtHeureMars(date.plus(offset)))
        {
            return OffsetDateTime.of(date.toLocalDateTime().minusMinutes(date.getMinute()).minus(offset), ZoneOffset.ofHours(1));
        }
        return OffsetDateTime.of(date.toLocalDateTime(), ZoneId.systemDefault().getRules().getOffset(date.toLocalDateTime()));
    }

    /**
     * Encodes each value as its 8 IEEE 754 bytes, lowest byte first, so n values give 8n bytes;
     * null is written as NaN. Example: 1.0, with bits 0x3FF0000000000000, becomes 00 00 00 00 00
     * 00 F0 3F.
     */
    public static byte[] convertDoublesToBytes(List<Double> values) {
        byte[] bytes = new byte[values.size() * 8];
        for (int i = 0; i < values.size(); i++) {
            Double currentValue = values.get(i);
            long value;
            if(currentValue != null) {
                value = Double.doubleToLongBits(currentValue);
            }else{
                value = Double.doubleToLongBits(Double.NaN);
            }
            for (int j = 0; j < 8; j++) {
                bytes[i * 8 + j] = (byte) ((value >> (j * 8)) & 0xFF);
            }
        }
        return bytes;
    }

    /**
     * Reverses convertDoublesToBytes, reading 8 bytes per value, lowest first. Every NaN comes
     * back as null, whether it stood for null or was stored as NaN. A length that is not a
     * multiple of 8 reads past the array on the last group.
     */
    public static List<Double> convertBytesToDoubles(byte[] bytes) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += 8) {
            long value = 0;
            for (int j = 0; j < 8; j++) {
                // Masking with 0xFF stops a negative byte from sign-extending over the higher bits
                // already assembled.
                value |= (long) (bytes[i + j] & 0xFF) << (j * 8);
            }
            double doubleValue = Double.longBitsToDouble(value);
            if(Double.isNaN(doubleValue)){
                values.add(null);
            }else {
                values.add(doubleValue);
            }

        }
        return values;
    }

    /**
     * Called with the later date first, so diff is positive for ascending dates.
     */
    private StepEnum getStepEnum(ZonedDateTime start, ZonedDateTime end) {
        // Both local date-times are read with the same current offset, so diff is the wall-clock
        // gap rather than the elapsed time. Example: local 01:30 and 03:00 across a spring clock
        // change measure 90 minutes.
        long diff = start.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli() - end.toLocalDateTime().toInstant(OffsetTime.now().getOffset()).toEpochMilli();
        // Only 60, 30, 10, 15 and 5 minutes and one day are recognised. Any other gap throws.
        if (diff == 1000 * 60 * 60) {
            return StepEnum.Horaire;
        } else if (diff == 1000 * 60 * 30) {
            return StepEnum.SemiHoraire;
        } else if (diff == 1000 * 60 * 10) {
            return StepEnum.DixMinutes;
        } else if (diff == 1000 * 60 * 15) {
            return StepEnum.QuinzeMinutes;
        } else if (diff == 1000 * 60 * 5) {
            return StepEnum.CinqMinutes;
        } else if (diff == 1000 * 60 * 60 * 24) {
            return StepEnum.Journalier;
        }
        throw new BusinessException("Invalid step");
    }

    /*
     * Transforme le pas le plus grand des deux en le plus petit
     */
    public static void unifyStep(Cdc cdc1, Cdc cdc2) {
        // Only the coarser series is converted, in place; when both durations are equal, cdc1 goes
        // through changerPas with the step it already has.
        StepEnum step1 = cdc1.getCdcPas();
        StepEnum step2 = cdc2.getCdcPas();
        if (step1.getDurationInMinutes() < step2.getDurationInMinutes()) {
            Cdc.changerPas(cdc2, step1);
        } else {
            Cdc.changerPas(cdc1, step2);
        }
    }

    /**
     * Converts a series in place to stepEnum and returns it. The counts are points per day: 1 for
     * Journalier, otherwise points per hour times 24, for example 24 for Horaire and 96 for
     * QuinzeMinutes.
     */
    public static Cdc changerPas(Cdc cdc, StepEnum stepEnum) {

        StepEnum oldStep = cdc.getCdcPas();
        int oldPNumber = oldStep == StepEnum.Journalier ? 1 : cdc.calculerNbPtsParHeure(oldStep) * 24;
        int newPNumber = stepEnum == StepEnum.Journalier ? 1 : cdc.calculerNbPtsParHeure(stepEnum) * 24;

        // The attached curve, when present, takes the new step as well, so the two stay in
        // agreement.
        if(cdc.getCurve() != null){
            cdc.getCurve().setStep(stepEnum);
        }

        cdc.setCdcPas(stepEnum);
        List<Double> puissances = cdc.getCdcPuissances();
        List<Double> newPuissances = new ArrayList<>();

        // Target count from the span: for example, 00:00 to 23:00 converted to SemiHoraire gives
        // 1380 / 30 + 1 = 47 points.
        long totalMinutes = ChronoUnit.MINUTES.between(cdc.getCdcDateDebut(), cdc.getCdcDateFin());
        int newPointCount = (int) ((totalMinutes / stepEnum.getDurationInMinutes()) + 1);

        // Going coarser averages each group of oldP / newP values over its non-null ones, and a
        // short final group over the values it has; an all-null group stays null. Example: 4
        // quarter-hour values become 1 hourly mean.
        if (newPNumber < oldPNumber) {
            // Integer division; for Horaire to Journalier the factor is 24 / 1 = 24.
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
                newPuissances.add(count == 0 ? null : sum / count);
            }
        } else if (newPNumber > oldPNumber) {
            // Going finer gives each new point the old value covering it. Example: Horaire to
            // DixMinutes gives 6 copies of each value.
            int nbNouveaux = puissances.size() * newPNumber / oldPNumber;
            for (int k = 0; k < nbNouveaux; k++) {
                // Index k × old / new picks the old value covering point k; for Horaire to
                // DixMinutes, k = 7 gives 7 × 24 / 144 = 1, the second hour.
                newPuissances.add(puissances.get(k * oldPNumber / newPNumber));
            }
        } else {
            newPuissances.addAll(puissances);
        }

        // Adjust the new list to match the calculated number of points
        if (newPuissances.size() > newPointCount) {
            // Trims to the span-based count; this is also a subList view.
            newPuissances = newPuissances.subList(0, newPointCount);
        } else if (newPuissances.size() < newPointCount) {
            // Pads by repeating the last old value until the count matches; an empty old list
            // throws here.
            while (newPuissances.size() < newPointCount) {
                newPuissances.add(puissances.get(puissances.size() - 1));
            }
        }

        // Store the new values and rebuild the dates for the new step
        cdc.setCdcPuissances(newPuissances);
        // Dates come from the unchanged start and end on the new step, so the value count and date
        // count agree when the span is a whole number of new steps.
        cdc.reconstruireDates();

        return cdc;
    }


    /**
     * Treats two series as joinable when their ranges overlap, or when one starts within the
     * smaller of the two steps after the other ends. Either series being empty counts as
     * continuous. Example: for a series ending at 10:00 with steps of 30 and 60 minutes, a start
     * at 10:30 passes and one at 11:00 fails.
     */
    public boolean datesAreContinuous(Cdc cdc) {
        if (this.cdcDates.isEmpty() || cdc.getCdcDates().isEmpty()) {
            return true;
        }

        ZonedDateTime startDate1 = this.cdcDates.get(0);
        ZonedDateTime endDate1 = this.cdcDates.get(this.cdcDates.size() - 1);
        ZonedDateTime startDate2 = cdc.getCdcDates().get(0);
        ZonedDateTime endDate2 = cdc.getCdcDates().get(cdc.getCdcDates().size() - 1);

        int minimumDuration = Math.min(cdcPas.getDurationInMinutes(), cdc.getCdcPas().getDurationInMinutes());
        Duration stepDuration = Duration.ofMinutes(minimumDuration);

        // The strict comparisons treat end-to-start touching as no overlap; the zero gap below
        // covers that case.
        boolean isOverlapping = endDate1.isAfter(startDate2) && startDate1.isBefore(endDate2);
        Duration gapAfter = Duration.between(endDate1, startDate2);
        Duration gapBefore = Duration.between(endDate2, startDate1);

        boolean isWithinStepAfter = !gapAfter.isNegative() && gapAfter.compareTo(stepDuration) <= 0;
        boolean isWithinStepBefore = !gapBefore.isNegative() && gapBefore.compareTo(stepDuration) <= 0;

        return isOverlapping || isWithinStepAfter || isWithinStepBefore;
    }

    /**
     * Overwriting merge: on a shared date the incoming value wins.
     */
    public void mergeCdc(Cdc cdc) {
        mergeCdc(cdc, true);
    }

    /**
     * Merges two ascending series into this one with a two-pointer walk. On a shared date one
     * point is kept, taking the incoming value unless overwrite is off and the existing value is
     * non-null. Example: existing 00:00, 01:00 = [1, 2] and incoming 01:00, 02:00 = [5, 6] give
     * [1, 5, 6], or [1, 2, 6] without overwrite.
     */
    public void mergeCdc(Cdc cdc, boolean overwrite) {
        List<Double> newCoeffs = cdc.getCdcPuissances();
        List<Double> existingCoeffs = this.cdcPuissances;
        List<ZonedDateTime> newDates = cdc.getCdcDates();
        List<ZonedDateTime> existingDates = this.cdcDates;

        // The curve's step id stands for this series' step here. On a mismatch, unifyStep may
        // convert either series in place, including the argument, and it replaces their lists, so
        // the four locals must be read again.
        if(!Objects.equals(this.curve.getStepId(), cdc.getCdcPas().getId())){
            unifyStep(this, cdc);
            newCoeffs = cdc.getCdcPuissances();
            existingCoeffs = this.cdcPuissances;
            newDates = cdc.getCdcDates();
            existingDates = this.cdcDates;
        }



        // Checked after unification, when both series share one step.
        if(!datesAreContinuous(cdc)){
            throw new BusinessException("Discontinuous dates detected.");
        }

        List<Double> mergedCoeffs = new ArrayList<>();
        List<ZonedDateTime> mergedDates = new ArrayList<>();

        int newIndex = 0;
        int existingIndex = 0;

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
                // Dates are equal, keep the existing coefficient only when not overwriting and it is set
                mergedDates.add(newDate);
                if(!overwrite && existingCoeffs.get(existingIndex) != null) {
                    mergedCoeffs.add(existingCoeffs.get(existingIndex));
                } else {
                    mergedCoeffs.add(newCoeffs.get(newIndex));
                }
                newIndex++;
                existingIndex++;
            }
        }

        // Add remaining dates and coefficients
        while (newIndex < newDates.size()) {
            mergedDates.add(newDates.get(newIndex));
            mergedCoeffs.add(newCoeffs.get(newIndex));
            newIndex++;
        }

        while (existingIndex < existingDates.size()) {
            mergedDates.add(existingDates.get(existingIndex));
            mergedCoeffs.add(existingCoeffs.get(existingIndex));
            existingIndex++;
        }

        // Update the values, the binary data and the start and end dates
        cdcDates = mergedDates;
        cdcPuissances = mergedCoeffs;
        // Keeps the curve's stored bytes in step with the merged values.
        this.curve.getBinaryCurve().setData(convertDoublesToBytes(mergedCoeffs));
        // Widens the bounds to cover the merged dates. reconstruireDates then replaces the merged
        // date list with the step grid over those bounds, which matches it when both inputs lie on
        // one grid.
        setStartEndDates();
        reconstruireDates();
        this.cdcPuissances = mergedCoeffs;
    }

    public void setStartEndDates() {
        setStartEndDates(cdcDates);
    }

    /**
     * Widens the curve's start and end to take in the first and last of dates, which must be
     * non-empty and ascending; it never narrows them. The object's own bounds are then copied from
     * the curve.
     */
    public void setStartEndDates(List<ZonedDateTime> dates){
        if(this.curve.getStartDate() != null)
            this.curve.setStartDate(dates.get(0).isBefore(this.curve.getStartDate()) ? dates.get(0) : this.curve.getStartDate());
        else
            this.curve.setStartDate(dates.get(0));

        if(this.curve.getEndDate() != null)
            this.curve.setEndDate(dates.get(dates.size()-1).isAfter(this.curve.getEndDate()) ? dates.get(dates.size()- 1): this.curve.getEndDate());
        else
            this.curve.setEndDate(dates.get(dates.size()-1));
        this.cdcDateDebut = this.curve.getStartDate();
        this.cdcDateFin = this.curve.getEndDate();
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

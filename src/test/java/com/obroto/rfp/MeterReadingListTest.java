/*
 * Tests MeterReadingList with BilledMeterReading objects whose dates are local midnights in Paris.
 * An HP and an HC reading over the same period must merge into one HPHC period, and the getEp
 * values must split each class between winter and summer days. addDailySplit must turn one
 * winter-class reading into one entry per day, with the value spread over the winter days only.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.cyberix.model.rfp.BilledMeterReading;
import org.junit.jupiter.api.Test;

class MeterReadingListTest {

    /**
     * Midnight in Europe/Paris, so each Date falls on the local calendar day the test names.
     */
    private static Date day(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.of("Europe/Paris")).toInstant());
    }

    private static BilledMeterReading bmr(String temporalClass, Date start, Date end, double measure) {
        BilledMeterReading bmr = new BilledMeterReading();
        bmr.setTemporalClass(temporalClass);
        bmr.setStartDate(start);
        bmr.setEndDate(end);
        bmr.setMeasure(measure);
        return bmr;
    }

    @Test
    void groupsReadingsByPeriodAndSplitsThemBySeason() {
        MeterReadingList readings = new MeterReadingList();
        readings.add(bmr("HP", day(2024, 3, 1), day(2024, 5, 1), 610));
        readings.add(bmr("HC", day(2024, 3, 1), day(2024, 5, 1), 122));

        // The two readings share start and end dates, so they form a single period.
        assertEquals(1, readings.getList().size());
        assertEquals("HPHC", readings.getTargetClass());
        MeterReading period = readings.getList().get(0);
        // 61 days: 31 in winter (March), 30 in summer (April)
        assertEquals(300.0, period.getEp("HPE", List.of()), 1e-9);
        // HCH takes HC's winter share: 122 / 61 = 2 a day, times 31 winter days = 62.
        assertEquals(62.0, period.getEp("HCH", List.of()), 1e-9);
        // BASE sums both classes: 610 + 122 = 732.
        assertEquals(732.0, period.getEp("BASE", List.of()), 1e-9);

        MeterReadingList daily = new MeterReadingList();
        daily.addDailySplit(bmr("HPH", day(2024, 3, 30), day(2024, 4, 2), 10));
        // winter class: its value is spread over the winter days only
        assertEquals(3, daily.getList().size());
        // 10 spread over the two March days gives 5 on each.
        assertEquals(5.0, daily.getList().get(0).getEp("HPH", List.of()), 1e-9);
        assertEquals(5.0, daily.getList().get(1).getEp("HPH", List.of()), 1e-9);
        // The April day gets no share of the winter class.
        assertEquals(0.0, daily.getList().get(2).getEp("HPH", List.of()), 1e-9);
        // The list's end date is the reading's end, not the start of its last day.
        assertEquals(day(2024, 4, 2).toInstant(), daily.getStartEndDates().get("end").toInstant());
    }
}
